package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.belvotia.app.item.data.MyItem;

import org.junit.Test;

/** Job 13: the user's own items. */
public class MyItemsTest extends ScreenTest {

    private MyItems openMyItems(String userID) {
        signIn(userID);
        tapOnDesk("My Items");
        return follow(MyItems.class);
    }

    @Test
    public void ownItemsShowWithTheirViewsPageOnAndOpenForEdit() throws Exception {
        String owner = registerUser("owner"), other = registerUser("other");
        String[] ids = new String[13];
        for (int i = 1; i <= 12; i++) {
            ids[i] = postItem(owner, "Lamp " + i, "Harare", "Zimbabwe", 0);
        }
        postItem(other, "Chair", "Harare", "Zimbabwe", 0);
        item(ids[12], other);
        item(ids[12], other); // seen twice by another user
        MyItems screen = openMyItems(owner);
        ListView list = screen.findViewById(R.id.list_myitems);

        waitFor(() -> list.getCount() == 10);
        assertEquals("Lamp 12", text(list.getChildAt(0), R.id.title_txt));
        assertEquals("2", text(list.getChildAt(0), R.id.total_views_txt));
        assertEquals("$50", text(list.getChildAt(0), R.id.price_txt));

        list.setSelection(9); // scroll to the last row: page 2 follows
        waitFor(() -> list.getCount() == 12);
        assertEquals("Lamp 1", ((MyItem) list.getItemAtPosition(11)).getTitle());

        row(list, "editButton_" + ids[1]).performClick();
        ItemUpdateActivity edit = follow(ItemUpdateActivity.class);
        waitForText(edit, R.id.title_txt, "Lamp 1");
    }

    @Test
    public void noItemsSaysSo() throws Exception {
        postItem(registerUser("other"), "Chair", "Harare", "Zimbabwe", 0);
        MyItems screen = openMyItems(registerUser("owner"));

        waitForText(screen, R.id.note_txt, screen.getString(R.string.no_items_note));
        assertEquals(View.GONE, screen.findViewById(R.id.list_myitems).getVisibility());
    }
}
