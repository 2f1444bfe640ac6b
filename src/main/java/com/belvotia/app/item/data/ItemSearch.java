package com.belvotia.app.item.data;

/**
 * Search result row. Only setItemTitle and setLocation decode &#39;. Values passed to the
 * constructor are kept exactly as given.
 */
public class ItemSearch {

    private String itemID;
    private String itemTitle;
    private String itemPrice;
    private String itemImage;
    private String location;

    public ItemSearch(){ }

    public String getId() {
        return itemID;
    }

    public void setID(String itemID) {
        this.itemID = itemID;
    }


    public ItemSearch(
            String itemID,
            String itemTitle,
            String itemPrice,
            String itemImage,
            String location) {


        this.itemID = itemID;
        this.itemTitle = itemTitle;
        this.itemPrice = itemPrice;
        this.itemImage = itemImage;
        this.location = location;
    }


    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String title) {
        itemTitle = CleanString(title);
    }


    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }


    public String getImage() {
        return itemImage;
    }

    public void setImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = CleanString(location);
    }


    /**
     * Turns every &#39; into an apostrophe, so "Tom&#39;s bike" becomes "Tom's bike". Null input
     * throws NullPointerException.
     */
    private String CleanString(String stringToCheck) {

        return stringToCheck.replace("&#39;", "'");
    }
}
