/*
 * Tests MainActivity end to end against the per-test backend. Each test seeds users, items, likes
 * and saves with plain HTTP posts, launches the activity, and moves the main looper on through
 * waitFor until the list rows, toasts or dialogs it expects appear. The lists load in pages: rows
 * counts only item rows, leaving out a footer shown while a page loads, and row scrolls so the
 * adapter actually binds a position, which is how later pages get requested. Results are checked
 * both in the views and in server state read back through item and post.
 */
package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.RequestQueue;
import com.belvotia.app.item.app.AppController;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import marketplace.MarketplaceBackend;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: the news feed, likes, saves, saved items and My Desk (jobs 3 to 7). */
public class FeedTest extends ScreenTest {

    /**
     * The seller's user ID, kept for tests that act as the seller, such as liking an item as
     * someone other than the buyer.
     */
    private String seller;

    /** The seller posts count items, the newest with an image; this device signs in as a buyer. */
    private String buyerWithItems(int count) throws Exception {
        // Items are posted oldest first, so Bike count is the newest and the only one with an
        // image (i == count gets one image); a count of 0 posts nothing, which leaves the feed
        // empty.
        seller = registerUser("seller");
        for (int i = 1; i <= count; i++) {
            postItem(seller, "Bike " + i, "Harare", "Zimbabwe", i == count ? 1 : 0);
        }
        // The buyer is registered after the seller and signed in, so MainActivity loads the feed
        // as the buyer.
        String buyer = registerUser("buyer");
        signIn(buyer);
        return buyer;
    }

    private static int rows(ListView list) {
        // Leaves out the loading footer: 10 items plus a footer give getCount 11 but rows 10;
        // before an adapter is set the result is 0.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list so that row position shows, and returns that row. */
    private static View row(ListView list, int position) {
        // Selecting the row and idling lets layout run, so the adapter binds this position;
        // binding near the end is what asks for the next page.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView keeps children only for visible rows, so the index is relative to the first
        // visible one: if that is 3, position 9 is child 6.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static MainActivity openMain() {
        return launch(MainActivity.class, new Intent());
    }

    @Test
    public void feedShowsItsRowsAndTheNextPageOnScrollingToTheEnd() throws Exception {
        // Twelve items fill a first page of 10, leaving 2 for the second.
        buyerWithItems(12);
        MainActivity main = openMain();
        ListView feed = main.findViewById(R.id.list_newsfeed);
        waitFor(() -> rows(feed) == 10);

        View newest = row(feed, 0);
        assertEquals("Bike 12", text(newest, R.id.title_txt));
        assertEquals("$ 50", text(newest, R.id.price_txt));
        assertEquals("Harare, Zimbabwe", text(newest, R.id.location_txt));
        ImageView photo = newest.findViewById(R.id.feed_item_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The photo arrives asynchronously through the image loader, so the test waits for a
        // drawable instead of checking at once.
        waitFor(() -> photo.getDrawable() != null);

        row(feed, 9); // the end of the first page asks for the next one
        waitFor(() -> rows(feed) == 12);
        // The oldest item ends up last, at position 11.
        assertEquals("Bike 1", text(row(feed, 11), R.id.title_txt));
    }

    @Test
    public void aFailedPageLeavesPagingWorkingAndIsAskedForAgain() throws Exception {
        buyerWithItems(12);
        MainActivity main = openMain();
        ListView feed = main.findViewById(R.id.list_newsfeed);
        waitFor(() -> rows(feed) == 10);
        // The port is kept so the restarted backend answers at the same URL that the app was given
        // in setup.
        int port = new URL(backend.url()).getPort();

        // With the backend down, the request for the second page fails.
        backend.stop();
        row(feed, 9); // the next page's request fails
        row(feed, 0);
        // Scrolling back and waiting for isLoading to clear and the footer to disappear checks
        // that the failure did not leave the list stuck in a loading state.
        waitFor(() -> !main.isLoading && feed.getFooterViewsCount() == 0);

        backend = MarketplaceBackend.start(port);
        buyerWithItems(12); // the same users and items again
        // Reaching the end again must send a fresh request for the same page, which now succeeds.
        row(feed, 9);
        waitFor(() -> rows(feed) == 12);
        assertEquals("Bike 1", text(row(feed, 11), R.id.title_txt));
    }

    @Test
    public void aPageStaysWithItsListWhenTheTabChangesMeanwhile() throws Exception {
        String buyer = buyerWithItems(12);
        // Saves item 1, the oldest, which later shows as Bike 1 in the saved list.
        post("process.save.post.php", "userID", buyer, "postID", "1");
        MainActivity main = openMain();
        ListView feed = main.findViewById(R.id.list_newsfeed);
        ListView saved = main.findViewById(R.id.list_saved_items);
        waitFor(() -> rows(feed) == 10);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        List<String> queued = new CopyOnWriteArrayList<>();
        // Records every queued URL, so the test knows when the page request has actually been
        // queued.
        queue.addRequestEventListener((request, event) -> queued.add(request.getUrl()));
        queue.stop(); // holds the next page until the tab has changed
        row(feed, 9); // asks for the next page
        // group_no counts pages from 0, so group_no=1 is the second feed page; once it is queued,
        // the tab switches to saved items while that request is still held.
        waitFor(() -> queued.stream().anyMatch(url -> url.contains("group_no=1")));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        queue.start();
        // The late page must go into the feed (12 rows), not into the saved list, which keeps its
        // 1 row and no leftover footer.
        waitFor(() -> rows(feed) == 12 && rows(saved) == 1);
        assertEquals("Bike 1", text(row(saved, 0), R.id.title_txt));
        assertEquals(0, saved.getFooterViewsCount());
    }

    @Test
    public void aRecycledRowHidesTheLikesBarOfAnItemWithoutLikes() throws Exception {
        buyerWithItems(2);
        post("process.like.post.php", "userID", seller, "postID", "2");
        ListView feed = openMain().findViewById(R.id.list_newsfeed);
        waitFor(() -> rows(feed) == 2);

        // Item 2 (Bike 2, the newest) is at position 0 and has the seller's like, so its likes bar
        // is shown.
        View liked = feed.getAdapter().getView(0, null, feed);
        assertEquals(View.VISIBLE, liked.findViewById(R.id.like_statistics).getVisibility());
        // Passing the liked row as convertView makes the adapter reuse it, so the adapter itself
        // must hide the bar for the item without likes.
        View recycled = feed.getAdapter().getView(1, liked, feed);
        assertEquals("Bike 1", text(recycled, R.id.title_txt));
        assertEquals(View.GONE, recycled.findViewById(R.id.like_statistics).getVisibility());
    }

    @Test
    public void likeAndSaveFromAFeedRowReachTheServer() throws Exception {
        String buyer = buyerWithItems(1);
        MainActivity main = openMain();
        ListView feed = main.findViewById(R.id.list_newsfeed);
        waitFor(() -> rows(feed) == 1);
        View row = row(feed, 0);
        // The container's tag has the item ID after an underscore; splitting on _ and taking index
        // 1 turns x_7 into 7.
        String itemID = ((String) row.findViewById(R.id.news_feed_container).getTag()).split("_")[1];

        row.findViewById(R.id.likeBtn).performClick();
        row.findViewById(R.id.save_btn).performClick();
        // The save toast shows that the replies have come back before the server state is read.
        waitForToast("Saved");

        JSONObject item = item(itemID, buyer);
        assertEquals(1, item.getInt("totalLikes"));
        assertTrue(item.getBoolean("userLikesThis"));
        assertTrue(item.getBoolean("userSavedThis"));
        // a new load shows the row liked and saved
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(0).select();
        waitFor(() -> rows(feed) == 1);
        // After the reload, both buttons of a liked and saved item are no longer clickable.
        assertFalse(row(feed, 0).findViewById(R.id.likeBtn).isClickable());
        assertFalse(row(feed, 0).findViewById(R.id.save_btn).isClickable());
    }

    @Test
    public void savedItemsPageAndUnsaveAsksThenReloads() throws Exception {
        String buyer = buyerWithItems(11);
        // Saves items 1 to 11, so the saved list needs two pages.
        for (int id = 1; id <= 11; id++) {
            post("process.save.post.php", "userID", buyer, "postID", String.valueOf(id));
        }
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ListView saved = main.findViewById(R.id.list_saved_items);
        tabs.getTabAt(1).select();
        waitFor(() -> rows(saved) == 10);
        // The saved list shows the newest item first.
        assertEquals("Bike 11", text(row(saved, 0), R.id.title_txt));

        // Reaching row 9 asks for the second page of saved items, which holds the eleventh item.
        row(saved, 9);
        waitFor(() -> rows(saved) == 11);
        assertEquals("Bike 1", text(row(saved, 10), R.id.title_txt));

        row(saved, 0).findViewById(R.id.unsave_btn).performClick();
        // The unsave button opens a confirmation first, and only the positive button removes the
        // item.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Item Removed");
        waitFor(() -> rows(saved) == 10);
        // After the reload, Bike 11 is gone and Bike 10 is at the top.
        assertEquals("Bike 10", text(row(saved, 0), R.id.title_txt));
    }

    @Test
    public void fabFollowsTheTab() throws Exception {
        // With 0 items only the two users exist, which is enough for the tab checks.
        buyerWithItems(0);
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        FloatingActionButton fab = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // On the saved tab the floating button opens SearchActivity.
        tabs.getTabAt(1).select();
        fab.performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        tabs.getTabAt(2).select();
        // Idling lets the button's hide finish before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fab.isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_desk).getVisibility());
    }

    @Test
    public void myDeskOpensEachScreenForAMember() throws Exception {
        buyerWithItems(0);
        // The isMember flag in userProfile is what lets the new-item button open NewItem; compare
        // the non-member test below.
        app().getSharedPreferences("userProfile", Context.MODE_PRIVATE).edit().putBoolean("isMember", true).commit();
        MainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();

        main.findViewById(R.id.photo_status_update_btn).performClick();
        Intent newItem = nextStarted();
        assertEquals(NewItem.class.getName(), newItem.getComponent().getClassName());
        assertNotNull(newItem.getStringExtra("userID"));
        main.findViewById(R.id.my_profile_btn).performClick();
        assertEquals(ProfileUpdate.class.getName(), nextStarted().getComponent().getClassName());
        // Parallel arrays: the entry at index i must open the class at the same index, and
        // Location and Hotline opens ProfileUpdate as well.
        String[] screens = {"My Items", "Search", "Location and Hotline"};
        Class<?>[] opened = {MyItems.class, SearchActivity.class, ProfileUpdate.class};
        for (int i = 0; i < screens.length; i++) {
            deskEntry(main, screens[i]).performClick();
            assertEquals(opened[i].getName(), nextStarted().getComponent().getClassName());
        }

        deskEntry(main, "Invite a Friend").performClick();
        // The Share control is found by its label in the dialog's view tree.
        labelled(dialog().getWindow().getDecorView(), "Share").performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.invite_text)));

        // Registers an activity for the messaging package with an https VIEW filter, so the help
        // line intent can resolve to that package.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(whatsapp, links);
        deskEntry(main, "Help Line").performClick();
        Intent help = nextStarted();
        // The help line intent is limited to that package and opens a send link with a phone
        // number.
        assertEquals("com.whatsapp", help.getPackage());
        assertTrue(help.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    @Test
    public void dataModeSwitchIsStoredAndTheNextLoadShowsNoImages() throws Exception {
        buyerWithItems(1);
        MainActivity main = openMain();
        ListView feed = main.findViewById(R.id.list_newsfeed);
        TabLayout tabs = main.findViewById(R.id.tabs);
        waitFor(() -> rows(feed) == 1);
        assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.feed_item_photo).getVisibility());

        tabs.getTabAt(2).select();
        deskEntry(main, "Data Mode").performClick();
        SwitchCompat dataMode = dialog().findViewById(R.id.data_mode_swt);
        // With no preference stored, the switch starts off.
        assertFalse(dataMode.isChecked());
        dataMode.performClick();
        assertEquals("Data mode is ON", ShadowToast.getTextOfLatestToast());
        // The switch stores the string on under dataMode in the userPreference file.
        assertEquals("on", app().getSharedPreferences("userPreference", Context.MODE_PRIVATE).getString("dataMode", null));

        tabs.getTabAt(0).select();
        waitFor(() -> rows(feed) == 1);
        // After the reload, data mode hides the photo view even though the item has an image.
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.feed_item_photo).getVisibility());
    }

    @Test
    public void notesForAnEmptyFeedAndForNoNetwork() throws Exception {
        buyerWithItems(0);
        openMain();
        // An empty feed is reported with a toast, not an empty-list view.
        waitForToast(app().getString(R.string.no_items_note));

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Both mobile and Wi-Fi are reported as disconnected before a second MainActivity is
        // launched.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity offline = openMain();
        // Offline, the screen shows the loading note with the no-internet message.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.loading_note).getVisibility());
        assertEquals(app().getString(R.string.message_no_internet),
                text(offline, R.id.note_txt));
    }

    @Test
    public void nonMemberGetsTheRequirementsDialogInsteadOfNewItem() throws Exception {
        buyerWithItems(0);
        MainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();

        // The buyer in this test is not a member, because isMember was never stored.
        main.findViewById(R.id.photo_status_update_btn).performClick();

        AlertDialog requirements = dialog();
        assertTrue(requirements.isShowing());
        // Instead of starting NewItem, the app shows the requirements dialog, and its OK button
        // closes it.
        assertNull(nextStarted());
        requirements.findViewById(R.id.ok_button).performClick();
        assertFalse(requirements.isShowing());
    }
}
