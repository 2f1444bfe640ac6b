/*
 * Posts items through NewItem and the older NewUserNewItem form as a member whose profile holds a
 * city and country, then reads the results back from the backend's myitems, newsfeed and item
 * endpoints. Each test signs in through signInMember, which also records the seller whose items
 * myItems fetches. The tests cover image counts and layouts, the form clearing after a post, each
 * validation message and its limits, posting without a mobile radio, and how the older form joins
 * currency and price.
 */
package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: post an item (NewItem, and the older NewUserNewItem). */
public class NewItemTest extends ScreenTest {

    /**
     * Set by signInMember and read by myItems, so a test must sign in before it asks the backend
     * for items.
     */
    private String seller;

    /** A member with a city and country in the profile, as ProfileUpdate stores them. */
    private void signInMember() throws Exception {
        seller = registerUser("seller");
        signIn(seller);
        // commit writes the profile synchronously, so the form opened next already sees membership
        // and the location that posts carry as "Harare, Zimbabwe".
        app().getSharedPreferences("userProfile", Context.MODE_PRIVATE).edit().putBoolean("isMember", true)
                .putString("userCity", "Harare").putString("userCountry", "Zimbabwe").commit();
    }

    /**
     * Opens NewItem from the desk as a member; follow fails if the tap started a different screen.
     */
    private NewItem openNewItem() throws Exception {
        signInMember();
        tapOnDesk("New Item");
        return follow(NewItem.class);
    }

    private static void fill(Activity form, String currency, String title, String price, String description) {
        ((EditText) form.findViewById(R.id.currency_txt)).setText(currency);
        ((EditText) form.findViewById(R.id.title_txt)).setText(title);
        ((EditText) form.findViewById(R.id.price_txt)).setText(price);
        ((EditText) form.findViewById(R.id.description_txt)).setText(description);
    }

    /**
     * The first page of the seller's items as myitems.php returns them; the single-post tests read
     * the item they just made at index 0.
     */
    private JSONArray myItems() throws Exception {
        return new JSONObject(post("myitems.php", "group_no", "0", "userID", seller)).getJSONArray("my_items_results");
    }

    @Test
    public void memberPostsAnItemWithItsImages() throws Exception {
        NewItem form = openNewItem();
        fill(form, "$", "Desk lamp", "120", "Brass, barely used");
        pickImages(form, Color.RED, Color.GREEN, Color.BLUE);
        // Three picked images switch the form to its three-image display; one image uses
        // single_image_display instead.
        assertEquals(View.VISIBLE, form.findViewById(R.id.triple_image_display).getVisibility());

        form.findViewById(R.id.submitButton).performClick();
        waitForToast(form.getString(R.string.item_posted));
        assertEquals("", text(form, R.id.title_txt));
        JSONObject mine = myItems().getJSONObject(0);
        assertEquals("Desk lamp", mine.getString("title"));
        assertEquals("120", mine.getString("price"));
        // The feed shows the same item with the location joined from the profile, and the price as
        // currency, a space, then the amount, while myitems returns the bare amount.
        JSONObject inFeed = new JSONObject(post("newsfeed.php", "group_no", "0", "userID", seller))
                .getJSONArray("news_feed_results").getJSONObject(0);
        assertEquals(mine.getString("itemID"), inFeed.getString("itemID"));
        assertEquals("Harare, Zimbabwe", inFeed.getString("location"));
        assertEquals("$ 120", inFeed.getString("price"));
        JSONObject item = item(mine.getString("itemID"), seller);
        assertEquals("Brass, barely used", item.getString("description"));
        assertEquals(3, item.getInt("totalImages"));
    }

    @Test
    public void aSinglePickedImageIsPostedAsTheMainImage() throws Exception {
        NewItem form = openNewItem();
        fill(form, "$", "Desk lamp", "120", "");
        pickImages(form, Color.RED);
        assertEquals(View.VISIBLE, form.findViewById(R.id.single_image_display).getVisibility());

        form.findViewById(R.id.submitButton).performClick();
        waitForToast(form.getString(R.string.item_posted));
        assertEquals(1, item(myItems().getJSONObject(0).getString("itemID"), seller).getInt("totalImages"));
    }

    @Test
    public void theFormNamesWhatIsWrongAndPostsNothingUntilItPasses() throws Exception {
        NewItem form = openNewItem();
        // An empty currency is not an error: the click fills in "$" and says so with a toast, and
        // this click posts nothing either, as the zero count below confirms.
        fill(form, "", "Desk lamp", "120", "");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(form.getString(R.string.default_currency_set), ShadowToast.getTextOfLatestToast());
        assertEquals("$", text(form, R.id.currency_txt));

        String longTitle = "t".repeat(151), longDescription = "d".repeat(301);
        // Each case changes one field of a valid form: a one-letter title, a title of 151
        // characters, no price, a description of 301 characters, and the three-letter description
        // "abc"; each must raise its own toast.
        Object[][] cases = {
                {"$", "D", "120", "", R.string.title_requred_required},
                {"$", longTitle, "120", "", R.string.title_too_long},
                {"$", "Desk lamp", "", "", R.string.price_required},
                {"$", "Desk lamp", "120", longDescription, R.string.descr_too_long},
                {"$", "Desk lamp", "120", "abc", R.string.descr_not_clear},
        };
        for (Object[] c : cases) {
            fill(form, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            form.findViewById(R.id.submitButton).performClick();
            assertEquals(form.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, myItems().length());

        // the limits themselves pass
        fill(form, "$", "t".repeat(150), "1", "d".repeat(300));
        form.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> myItems().length() == 1);
        // The second submit waits until the dialog the first post opened has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A two-letter title and a four-letter description are accepted, unlike "D" and "abc"
        // above.
        fill(form, "$", "Tv", "1", "Good");
        form.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> myItems().length() == 2);
    }

    @Test
    public void anItemWithoutImagesIsPostedOnceAndTheFormClears() throws Exception {
        NewItem form = openNewItem();
        fill(form, "$", "Desk lamp", "120", "");
        form.findViewById(R.id.submitButton).performClick();
        waitForToast(form.getString(R.string.item_posted));
        assertEquals("", text(form, R.id.title_txt));
        assertEquals(1, myItems().length());
    }

    @Test
    public void aDeviceWithoutAMobileRadioPostsFromBothForms() throws Exception {
        NewItem form = openNewItem();
        // wifiOnly comes after the form is open, so the post itself runs on a device without a
        // mobile radio.
        wifiOnly();
        fill(form, "$", "Desk lamp", "120", "");
        form.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> myItems().length() == 1);

        // The older form is launched directly with an empty Intent and reuses the signed-in
        // member's profile.
        NewUserNewItem older = launch(NewUserNewItem.class, new Intent());
        fill(older, "$", "Tv", "50", "");
        older.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> myItems().length() == 2);
    }

    @Test
    public void theOlderFormSendsTheTypedCurrency() throws Exception {
        signInMember();
        NewUserNewItem form = launch(NewUserNewItem.class, new Intent());
        fill(form, "R", "Desk lamp", "50", "");
        form.findViewById(R.id.submitButton).performClick();
        waitForToast("Item Posted!");
        // The typed currency "R" and the price "50" are stored joined as "R 50".
        assertEquals("R 50", item(myItems().getJSONObject(0).getString("itemID"), seller).getString("price"));
    }

    @Test
    public void theOlderFormSendsNoClearedImagesWithTheNextItem() throws Exception {
        signInMember();
        NewUserNewItem form = launch(NewUserNewItem.class, new Intent());
        pickImages(form, Color.RED, Color.GREEN);
        // Clearing after picking two images must leave nothing to upload, so the item records zero
        // images.
        form.findViewById(R.id.clearImages).performClick();
        fill(form, "$", "Desk lamp", "50", "");
        form.findViewById(R.id.submitButton).performClick();
        waitForToast("Item Posted!");
        assertEquals(0, item(myItems().getJSONObject(0).getString("itemID"), seller).getInt("totalImages"));
    }

    @Test
    public void theOlderFormPostsTheItemAndItsImagesInOneRequest() throws Exception {
        signInMember();
        NewUserNewItem form = launch(NewUserNewItem.class, new Intent());
        fill(form, "$", "Desk lamp", "5", "");
        form.findViewById(R.id.submitButton).performClick();
        // A one-digit price is refused with this toast; the next fill replaces every field before
        // the real post.
        assertEquals("Price is required", ShadowToast.getTextOfLatestToast());

        fill(form, "$", "Desk lamp", "50", "Brass");
        pickImages(form, Color.RED, Color.GREEN);
        form.findViewById(R.id.submitButton).performClick();
        waitForToast("Item Posted!");
        assertEquals("", text(form, R.id.title_txt));
        JSONObject item = item(myItems().getJSONObject(0).getString("itemID"), seller);
        assertEquals("Desk lamp", item.getString("title"));
        // The location comes from the profile city and country written in signInMember, not from
        // the form.
        assertEquals("Harare, Zimbabwe", item.getString("location"));
        assertEquals(2, item.getInt("totalImages"));
    }
}
