/*
 * Searches items by keyword from SearchActivity's menu and checks the results list against items
 * posted to the backend. It covers the notices, paging in tens, the reset when the keyword
 * changes, and rows that open the item. It also covers keywords of one letter or with no match.
 */
package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;

public class SearchTest extends ScreenTest {

    private SearchActivity openSearch() throws Exception {
        signIn(registerUser("buyer"));
        tapOnDesk("Search");
        return follow(SearchActivity.class);
    }

    /**
     * Submits the keyword through the menu's SearchView; passing true fires the submit as if the
     * user pressed search.
     */
    private static void search(SearchActivity screen, String keyword) {
        SearchView searchView = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.item_search).getActionView();
        searchView.setQuery(keyword, true);
    }

    @Test
    public void searchShowsResultsPagesOnAndARowOpensTheItem() throws Exception {
        String seller = registerUser("seller");
        for (int i = 1; i <= 12; i++) {
            postItem(seller, "Lamp " + i, "Harare", "Zimbabwe", 0);
        }
        String chair = postItem(seller, "Chair", "Harare", "Zimbabwe", 0);
        SearchActivity screen = openSearch();
        ListView list = screen.findViewById(R.id.myseach_lv);

        // Lower-case "lamp" matches the titles "Lamp 1" to "Lamp 12", and the notice already reads
        // "Searching..." right after submitting.
        search(screen, "lamp");
        assertEquals("Searching...", text(screen, R.id.notice_txt));
        waitFor(() -> list.getCount() == 10);
        // Results come newest first, with the price as currency, a space and the amount, and the
        // location as city and country.
        assertEquals("Lamp 12", text(list.getChildAt(0), R.id.title_txt));
        assertEquals("$ 50", text(list.getChildAt(0), R.id.price_txt));
        assertEquals("Harare, Zimbabwe", text(list.getChildAt(0), R.id.item_location_txt));

        list.setSelection(9); // scroll to the last row: page 2 follows
        waitFor(() -> list.getCount() == 12);
        // Position 11 holds the last of the 12 lamps, the first one posted.
        assertEquals("Lamp 1", ((com.belvotia.app.item.data.ItemSearch) list.getItemAtPosition(11)).getItemTitle());

        search(screen, "chair"); // a new keyword starts again from its first page
        // One row, not 13, shows that the chair search replaced the lamp results instead of adding
        // to them.
        waitFor(() -> list.getCount() == 1);
        tagged(screen, "container_" + chair).performClick();
        Item item = follow(Item.class);
        waitForText(item, R.id.title_txt, "Chair");
    }

    @Test
    public void searchWorksOnADeviceWithoutAMobileRadio() throws Exception {
        postItem(registerUser("seller"), "Lamp", "Harare", "Zimbabwe", 0);
        SearchActivity screen = openSearch();
        wifiOnly();
        search(screen, "lamp");
        ListView list = screen.findViewById(R.id.myseach_lv);
        waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void noResultsNamesTheKeywordAndOneLetterIsNotSearched() throws Exception {
        postItem(registerUser("seller"), "Lamp", "Harare", "Zimbabwe", 0);
        SearchActivity screen = openSearch();
        View notice = screen.findViewById(R.id.notice_container);

        search(screen, "l");
        // A single letter is not searched, so no notice appears.
        assertEquals(View.GONE, notice.getVisibility());

        search(screen, "sofa");
        // The notice repeats the keyword in capitals and takes the place of the hidden list.
        waitForText(screen, R.id.notice_txt, "No results found for SOFA");
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.myseach_lv).getVisibility());
    }
}
