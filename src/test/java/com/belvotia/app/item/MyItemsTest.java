/*
 * Walks the My Items screen as a signed-in user against the backend: only the owner's items are
 * listed, newest first, with view counts and prices. A second page of ten follows a scroll, and
 * only once. A row's edit button opens the item for update. A failed or empty first page shows a
 * note instead of the list.
 */
package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belvotia.app.item.data.MyItem;

import java.time.Duration;

import org.junit.Test;

/** Job 13: the user's own items. */
public class MyItemsTest extends ScreenTest {

    /**
     * Signs in, taps My Items on the desk and launches the screen that tap started, failing if it
     * is not MyItems.
     */
    private MyItems openMyItems(String userID) {
        signIn(userID);
        tapOnDesk("My Items");
        return follow(MyItems.class);
    }

    @Test
    public void ownItemsShowWithTheirViewsPageOnAndOpenForEdit() throws Exception {
        String owner = registerUser("owner"), other = registerUser("other");
        // Index 0 stays empty so that ids[i] belongs to "Lamp i"; the other user's Chair below
        // must not show in the owner's list.
        String[] ids = new String[22];
        for (int i = 1; i <= 21; i++) {
            ids[i] = postItem(owner, "Lamp " + i, "Harare", "Zimbabwe", 0);
        }
        postItem(other, "Chair", "Harare", "Zimbabwe", 0);
        item(ids[21], other);
        item(ids[21], other); // seen twice by another user
        MyItems screen = openMyItems(owner);
        ListView list = screen.findViewById(R.id.list_myitems);

        // Items come newest first in pages of ten, so Lamp 21 heads the first page.
        waitFor(() -> list.getCount() == 10);
        assertEquals("Lamp 21", text(list.getChildAt(0), R.id.title_txt));
        assertEquals("2", text(list.getChildAt(0), R.id.total_views_txt));
        assertEquals("$50", text(list.getChildAt(0), R.id.price_txt));

        for (int i = 0; i < 3; i++) { // a scroll to the last row goes on a while: page 2 follows, once
            list.setSelection(9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        waitFor(() -> list.getCount() >= 20);
        // The pause gives any repeated page-2 request from the extra scrolls time to land, so a
        // count of exactly 20 proves page 2 came once; row 19 then holds Lamp 2 (21 minus 19).
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getCount());
        assertEquals("Lamp 2", ((MyItem) list.getItemAtPosition(19)).getTitle());

        // Lamp 1 is not among the 20 rows loaded, so row keeps scrolling the list until its edit
        // button is laid out.
        row(list, "editButton_" + ids[1]).performClick();
        ItemUpdateActivity edit = follow(ItemUpdateActivity.class);
        waitForText(edit, R.id.title_txt, "Lamp 1");
    }

    @Test
    public void aFailedFirstPageSaysSo() throws Exception {
        signIn(registerUser("owner"));
        tapOnDesk("My Items");
        // Set after the desk has opened but before MyItems launches, so only the screen's own
        // first request goes to the unreachable address.
        System.setProperty("domain.url", "http://127.0.0.1:1/"); // the server is out of reach
        MyItems screen = follow(MyItems.class);

        waitForText(screen, R.id.note_txt, screen.getString(R.string.error_on_request));
    }

    @Test
    public void noItemsSaysSo() throws Exception {
        // Another user's item keeps the backend non-empty, so the note must come from the owner
        // having none.
        postItem(registerUser("other"), "Chair", "Harare", "Zimbabwe", 0);
        MyItems screen = openMyItems(registerUser("owner"));

        waitForText(screen, R.id.note_txt, screen.getString(R.string.no_items_note));
        assertEquals(View.GONE, screen.findViewById(R.id.list_myitems).getVisibility());
    }
}
