/*
 * Tests the item details, item update and image update screens, reaching each one the way a user
 * does, from a news feed row. openFromFeed launches MainActivity only once per test and reuses it,
 * so only the first user passed is signed in. Each test seeds its data with HTTP posts, drives the
 * screens with clicks and dialogs, waits on views or toasts, and then checks the stored item
 * through item or the list endpoints. Several tests delete the item on the server while a screen
 * is open to check how a refused request is handled.
 */
package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 10: view an item, edit it, replace its images. */
public class ItemTest extends ScreenTest {

    /**
     * Set by the first openFromFeed in a test; later calls reuse it and ignore their userID.
     */
    private MainActivity feed;

    /** Signs userID in and opens the item from its row in the news feed. */
    private Item openFromFeed(String userID, String itemID) throws Exception {
        if (feed == null) {
            signIn(userID);
            feed = launch(MainActivity.class, new Intent());
        }
        // The row is found by its tag, container_ followed by the item ID, and clicking it starts
        // the Item screen.
        row(feed.findViewById(R.id.list_newsfeed), "container_" + itemID).performClick();
        Item item = follow(Item.class);
        // formContainer becomes visible once the item details have loaded.
        waitFor(() -> item.findViewById(R.id.formContainer).getVisibility() == View.VISIBLE);
        return item;
    }

    /** The owner opens the item and taps its Update button. */
    private ItemUpdateActivity openForUpdate(String owner, String itemID) throws Exception {
        Item item = openFromFeed(owner, itemID);
        item.findViewById(R.id.update_item_btn).performClick();
        // Tapping Update closes the Item screen as it opens the update screen.
        assertTrue(item.isFinishing());
        ItemUpdateActivity screen = follow(ItemUpdateActivity.class);
        waitFor(() -> screen.findViewById(R.id.formContainer).getVisibility() == View.VISIBLE);
        return screen;
    }

    private UpdateItemImages openImageUpdate(String owner, String itemID) throws Exception {
        openForUpdate(owner, itemID).findViewById(R.id.pickImage).performClick();
        return follow(UpdateItemImages.class);
    }

    /** Taps the control tagged op, checks the dialog's pre-filled value, types value and submits. */
    private static void edit(ItemUpdateActivity screen, String op, int field, String before, String value) throws Exception {
        tagged(screen, op).performClick();
        EditText input = dialog().findViewById(field);
        // Each edit dialog opens already filled with the current value.
        assertEquals(before, input.getText().toString());
        input.setText(value);
        dialog().findViewById(R.id.submit_comment_btn).performClick();
    }

    @Test
    public void buyerSeesTheItemLikesSavesAndMessagesTheSeller() throws Exception {
        String seller = registerUser("seller");
        // Stores the seller's hotline number, which the message link below uses.
        post("user/process.user.update.php", "userID", seller, "userDetail", "+263771234567", "opCode", "UPDATE_HOTLINE");
        String itemID = postItem(seller, "Desk lamp", "Harare", "Zimbabwe", 1);
        String buyer = registerUser("buyer");
        Item item = openFromFeed(buyer, itemID);

        assertEquals("Desk lamp", text(item, R.id.title_txt));
        assertEquals("$ 50", text(item, R.id.price_txt));
        assertEquals("Harare, Zimbabwe", text(item, R.id.location_txt));
        assertEquals("A Desk lamp in good shape", text(item, R.id.description_txt));
        FeedImageView image = item.findViewById(R.id.single_image_display);
        assertEquals(View.VISIBLE, image.getVisibility());
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // A buyer does not see the owner's update controls.
        assertEquals(View.GONE, item.findViewById(R.id.update_button_container).getVisibility());

        item.findViewById(R.id.likeBtn).performClick();
        // Polls the stored like count, read as the seller, until the buyer's like arrives.
        waitUntil(() -> item(itemID, seller).getInt("totalLikes") == 1);
        item.findViewById(R.id.save_btn).performClick();
        waitForToast("Saved");
        assertTrue(item(itemID, buyer).getBoolean("userSavedThis"));

        // the first message shows the safety dialog, then the WhatsApp link
        item.findViewById(R.id.message_btn).performClick();
        // The first tap on message shows the safety dialog and starts nothing.
        assertNull(nextStarted());
        dialog().findViewById(R.id.ok_button).performClick();
        String link = "https://api.whatsapp.com/send?phone=+263771234567";
        assertEquals(link, nextStarted().getDataString());

        // once warned, the link opens at once
        AlertDialog warning = dialog();
        // A new Item screen with the same intent shows that the warning is remembered across
        // screens.
        Item again = launch(Item.class, item.getIntent());
        waitFor(() -> again.findViewById(R.id.formContainer).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.message_btn).performClick();
        assertEquals(link, nextStarted().getDataString());
        // The newest dialog is still the first warning, so none was shown this time.
        assertSame(warning, dialog()); // no second warning
    }

    @Test
    public void imagesShowInTheSliderAndTheOwnerGetsTheUpdateButton() throws Exception {
        String owner = registerUser("owner");
        String[] ids = new String[5];
        // Items with 0, 2, 3 and 4 images are stored at ids[images]; index 1 stays unused.
        for (int images : new int[] {0, 2, 3, 4}) {
            ids[images] = postItem(owner, images + " images", "Harare", "Zimbabwe", images);
        }
        // This item is deleted on the server after the feed has listed it.
        String gone = postItem(owner, "Sold", "Harare", "Zimbabwe", 0);
        for (int images : new int[] {0, 2, 3, 4}) {
            Item item = openFromFeed(owner, ids[images]);
            ViewGroup slider = item.findViewById(R.id.image_slider);
            if (images == 0) {
                assertEquals(View.VISIBLE, item.findViewById(R.id.no_image_note).getVisibility());
            } else {
                assertEquals(View.VISIBLE, slider.getVisibility());
                // The slider's first child holds one view for each image.
                assertEquals(images, ((ViewGroup) slider.getChildAt(0)).getChildCount());
            }
            assertEquals(View.VISIBLE, item.findViewById(R.id.update_button_container).getVisibility());
            // The owner gets the update controls instead of the buyer's action buttons.
            assertEquals(View.GONE, item.findViewById(R.id.action_buttons_table).getVisibility());
        }

        // an item deleted after the feed loaded
        post("process.item.delete.php", "itemID", gone);
        // The row is still in the already loaded feed, but the item no longer exists on the
        // server.
        row(feed.findViewById(R.id.list_newsfeed), "container_" + gone).performClick();
        Item item = follow(Item.class);
        waitForToast("Could not get item details");
        // The details screen shows its placeholder together with the error toast.
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_placeholder).getVisibility());
    }

    @Test
    public void ownerEditsTitleDescriptionAndPriceAndOpensTheImageUpdate() throws Exception {
        String owner = registerUser("owner");
        String itemID = postItem(owner, "Desk lamp", "Harare", "Zimbabwe", 1);
        wifiOnly(); // a tablet without a mobile radio
        ItemUpdateActivity screen = openForUpdate(owner, itemID);

        edit(screen, "edit_title", R.id.item_details_title_txt, "Desk lamp", "Brass desk lamp");
        waitForText(screen, R.id.title_txt, "Brass desk lamp");
        edit(screen, "edit_desc", R.id.update_details_description_txt, "A Desk lamp in good shape", "Barely used");
        waitForText(screen, R.id.description_txt, "Barely used");
        // The price is edited as the shown text, currency, space and amount, and is stored exactly
        // as typed.
        edit(screen, "edit_price", R.id.update_details_price_txt, "$ 50", "$ 75");
        waitForText(screen, R.id.price_txt, "$ 75");
        JSONObject stored = item(itemID, owner);
        assertEquals("Brass desk lamp", stored.getString("title"));
        assertEquals("Barely used", stored.getString("description"));
        assertEquals("$ 75", stored.getString("price"));

        screen.findViewById(R.id.pickImage).performClick();
        // The image update screen receives the item ID as an extra.
        assertEquals(itemID, follow(UpdateItemImages.class).getIntent().getStringExtra("itemID"));
    }

    @Test
    public void deleteAsksFirstAndTakesTheItemOffTheLists() throws Exception {
        String owner = registerUser("owner");
        String itemID = postItem(owner, "Desk lamp", "Harare", "Zimbabwe", 1);
        ItemUpdateActivity screen = openForUpdate(owner, itemID);

        screen.findViewById(R.id.delete_item_btn).performClick();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling leaves both the screen and the stored item in place.
        assertFalse(screen.isFinishing());
        assertNotNull(item(itemID, owner));

        screen.findViewById(R.id.delete_item_btn).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
        assertNull(item(itemID, owner));
        // The item is also gone from the first page (group_no 0) of both the owner's items and the
        // news feed.
        assertFalse(post("myitems.php", "group_no", "0", "userID", owner).contains("Desk lamp"));
        assertFalse(post("newsfeed.php", "group_no", "0", "userID", owner).contains("Desk lamp"));
    }

    @Test
    public void changesToAnItemDeletedMeanwhileAreRefused() throws Exception {
        String owner = registerUser("owner");
        String itemID = postItem(owner, "Desk lamp", "Harare", "Zimbabwe", 1);
        ItemUpdateActivity screen = openForUpdate(owner, itemID);
        // The item is deleted on the server while its update screen is still open.
        post("process.item.delete.php", "itemID", itemID);

        edit(screen, "edit_title", R.id.item_details_title_txt, "Desk lamp", "Brass desk lamp");
        waitForToast("Error in Process");
        // A refused edit leaves the old title shown.
        assertEquals("Desk lamp", text(screen, R.id.title_txt));

        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.delete_item_btn).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2); // the reply, then the verdict
        assertEquals("Error in Process", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void ownerReplacesTheImagesOneByOne() throws Exception {
        String owner = registerUser("owner");
        String itemID = postItem(owner, "Desk lamp", "Harare", "Zimbabwe", 1);
        // The current first image is kept so the test can show that it was replaced.
        String oldImage = item(itemID, owner).getString("image_1");
        UpdateItemImages screen = openImageUpdate(owner, itemID);
        wifiOnly(); // a tablet without a mobile radio

        screen.findViewById(R.id.pickImage).performClick(); // asks for the storage permission first
        // The permission request appears as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        pickImages(screen, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.BLACK); // four slots: the first four go
        // Four picked images switch the screen to its four-image display.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.quad_image_display).getVisibility());

        screen.findViewById(R.id.submitButton).performClick();
        // Right after submit, the progress shows the first of four uploads, before any reply.
        assertEquals("Uploading(1/4)...", text(screen, R.id.upload_progress));
        waitForText(screen, R.id.upload_progress, screen.getString(R.string.upload_complete));
        JSONObject stored = item(itemID, owner);
        assertEquals(4, stored.getInt("totalImages"));
        // The first stored image differs from the one before, so the upload replaced it and did
        // not just add to it.
        assertNotEquals(oldImage, stored.getString("image_1"));
    }

    @Test
    public void uploadWantsAnImageAndStopsWhenTheServerRefusesOne() throws Exception {
        String owner = registerUser("owner");
        String itemID = postItem(owner, "Desk lamp", "Harare", "Zimbabwe", 1);
        UpdateItemImages screen = openImageUpdate(owner, itemID);

        // Submitting with nothing picked shows a toast and leaves the progress area hidden.
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("Select Image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_container).getVisibility());

        pickImages(screen, Color.RED, Color.GREEN);
        // Deleting the item first makes the server refuse the upload.
        post("process.item.delete.php", "itemID", itemID);
        screen.findViewById(R.id.submitButton).performClick();
        waitForToast("Error");
        // After the refusal the upload does not report completion, the progress area is hidden and
        // the form is shown again.
        assertNotEquals(screen.getString(R.string.upload_complete), text(screen, R.id.upload_progress));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_upload_frm).getVisibility());
    }
}
