/*
 * Holds one feed item as a plain data bean: id, title, price, image, location, seller contact
 * line, the current user's like and save flags, and a like count. A caller fills it either through
 * the all-fields constructor or through the no-argument constructor followed by setters. Every
 * setter stores its argument exactly as given, with no checks or conversion. The id, image and
 * other values are only read back through the getters, so nothing here derives one field from
 * another.
 */
package com.belvotia.app.item.data;

public class FeedItem {

    private String itemID;
    private String title;
    private String price;
    private String itemImage;
    private String location;
    private String sellerContactLine;
    /**
     * Boxed, so this stays null until set; unboxing an unset flag, for example in an if, throws
     * NullPointerException.
     */
    private Boolean userLikesThis;
    private Boolean userSavedThis;
    /**
     * Also null until set, and never changed by this class, so a like or unlike must be reflected
     * by the caller through setTotalLikes.
     */
    private Integer totalLikes;

    /**
     * Leaves every field null, so all the getters return null until the matching setter runs.
     */
    public FeedItem(){ }

    public String getId() {
        return itemID;
    }

    public void setID(String itemID) {
        this.itemID = itemID;
    }

    /**
     * Neither this constructor nor the setters replace &#39;, unlike ItemSearch, MyItem and
     * SavedItem. Titles and locations keep the raw entity.
     */
    public FeedItem(String itemID,
                    String title,
                    String price,
                    String itemImage,
                    String location,
                    String sellerContactLine,
                    Boolean userLikesThis,
                    Boolean userSavedThis,
                    Integer totalLikes) {

        this.itemID = itemID;
        this.title = title;
        this.price = price;
        this.itemImage = itemImage;
        this.location = location;
        this.sellerContactLine = sellerContactLine;
        this.userLikesThis = userLikesThis;
        this.userSavedThis = userSavedThis;
        this.totalLikes = totalLikes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * getImage and setImage read and write the itemImage field.
     */
    public String getImage() {
        return itemImage;
    }

    public void setImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public Integer getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(Integer totalLikes) {
        this.totalLikes = totalLikes;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setSellerContactLine(String sellerContactLine) {
        this.sellerContactLine = sellerContactLine;
    }

    public String getSellerContactLine() {
        return sellerContactLine;
    }

    public void setUserLikesThis(Boolean userLikesThis) {
        this.userLikesThis = userLikesThis;
    }

    public Boolean getUserLikesThis() {
        return userLikesThis;
    }

    public void setUserSavedThis(Boolean userSavedThis) {
        this.userSavedThis = userSavedThis;
    }

    public Boolean getUserSavedThis() {
        return userSavedThis;
    }
}
