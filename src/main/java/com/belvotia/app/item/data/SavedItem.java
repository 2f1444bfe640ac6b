package com.belvotia.app.item.data;

/**
 * An item the user saved. setTitle and setLocation decode &#39;, but the constructor stores both
 * unchanged.
 */
public class SavedItem {

    private String itemID;
    private String title;
    private String price;
    private String itemImage;
    private String location;

    public SavedItem(){ }

    public String getId() {
        return itemID;
    }

    public void setID(String itemID) {
        this.itemID = itemID;
    }

    public SavedItem(String itemID, String title, String price, String itemImage, String location) {
        this.itemID = itemID;
        this.title = title;
        this.price = price;
        this.itemImage = itemImage;
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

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

    public void setLocation(String location) {
        this.location = CleanString(location);
    }

    public String getLocation() {
        return location;
    }

    /**
     * Replaces each &#39; with an apostrophe. Null input throws NullPointerException, so these
     * setters need non-null text.
     */
    private String CleanString(String stringToCheck) {

        return stringToCheck.replace("&#39;", "'");
    }

}
