/*
 * Holds one listing that belongs to the user: id, title, price, image and a view count. Every
 * setter stores its value unchanged, except setTitle, which runs it through CleanString first.
 * After the no-argument constructor every field is null until it is set.
 */
package com.belvotia.app.item.data;

public class MyItem {

    private String itemID;
    private String title;
    private String price;
    private String itemImage;
    /**
     * Kept as text and never parsed, so any string, for example "12" or "", is stored as is.
     */
    private String totalViews;

    public MyItem(){ }

    public String getId() {
        return itemID;
    }

    public void setID(String itemID) {
        this.itemID = itemID;
    }

    /**
     * Stores the title unchanged. Only setTitle decodes &#39;.
     */
    public MyItem(String itemID,
                  String title,
                  String price,
                  String itemImage,
                  String totalViews) {

        this.itemID = itemID;
        this.title = title;
        this.price = price;
        this.itemImage = itemImage;
        this.totalViews = totalViews;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Calling this with null throws through CleanString, while the constructor accepts a null
     * title.
     */
    public void setTitle(String title) {
        this.title = CleanString(title);
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return itemImage;
    }

    public void setImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalViews() {
        return totalViews;
    }

    /**
     * Replaces each &#39; with an apostrophe. A null title throws NullPointerException.
     */
    private String CleanString(String stringToCheck) {

        return stringToCheck.replace("&#39;", "'");
    }
}
