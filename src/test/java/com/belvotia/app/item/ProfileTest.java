/*
 * Edits the profile's hotline, city and country through ProfileUpdate's dialogs. Each edit is
 * checked against the userProfile preferences, the backend's copy and what a fresh ProfileUpdate
 * shows. The update helper waits for the tagged control, fills the latest alert dialog and presses
 * OK; the country is chosen from a spinner instead. Short values and an unknown user leave the
 * preferences untouched.
 */
package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the profile's hotline, city and country. */
public class ProfileTest extends ScreenTest {

    /**
     * The same preferences file the app's screens write, fetched on each call so that waits see
     * later updates.
     */
    private static SharedPreferences profile() {
        return app().getSharedPreferences("userProfile", Context.MODE_PRIVATE);
    }

    private ProfileUpdate openProfile(String userID) {
        signIn(userID);
        tapOnDesk("My Profile");
        return follow(ProfileUpdate.class);
    }

    /** Taps the control tagged op, types value into the dialog's field (if any) and taps OK. */
    private static void update(ProfileUpdate screen, String op, int field, String value) throws Exception {
        // tagged waits for the control, since the screen may not show it yet.
        tagged(screen, op).performClick();
        AlertDialog dialog = dialog();
        // A null value presses OK without typing, leaving the dialog's field as it is.
        if (value != null) {
            ((TextView) dialog.findViewById(field)).setText(value);
        }
        dialog.findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void eachValueUpdatesThroughItsDialogAndShowsNextTime() throws Exception {
        String userID = registerUser("seller");
        ProfileUpdate screen = openProfile(userID);
        wifiOnly(); // a tablet without a mobile radio
        // The expected hotline below is the ten typed digits in US national format, matching the
        // country code set here.
        shadowOf(screen.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");

        update(screen, "edit_hotline", R.id.user_hotline_txt, "2025550123");
        waitFor(() -> profile().getBoolean("isMember", false)); // a hotline makes the user a member
        assertEquals("(202) 555-0123", profile().getString("userHotline", null));
        update(screen, "edit_city", R.id.user_city_txt, "Embu");
        waitFor(() -> "Embu".equals(profile().getString("userCity", null)));
        tagged(screen, "edit_country").performClick();
        // The country dialog holds a spinner rather than a text field, so update does not serve
        // it.
        Spinner countries = dialog().findViewById(R.id.user_country_select);
        countries.setSelection(1);
        // The spinner lays out its selected row later, so the check waits for that view before
        // reading "Kenya" from it.
        waitFor(() -> countries.getSelectedView() != null
                && "Kenya".equals(((TextView) countries.getSelectedView()).getText().toString()));
        dialog().findViewById(R.id.ok_button).performClick();
        waitFor(() -> "Kenya".equals(profile().getString("userCountry", null)));

        String itemID = postItem(userID, "Desk lamp", "Embu", "Kenya", 0);
        // The hotline the backend stored is attached to items the user posts.
        assertEquals("(202) 555-0123", item(itemID, userID).getString("hotline"));
        ProfileUpdate again = launch(ProfileUpdate.class, screen.getIntent());
        assertEquals("(202) 555-0123", text(again, R.id.hotline));
        assertEquals("Embu", text(again, R.id.city));
        assertEquals("Kenya", text(again, R.id.country));
    }

    @Test
    public void shortValuesAndAnUnknownUserChangeNothing() throws Exception {
        ProfileUpdate screen = openProfile(registerUser("seller"));
        // Nine digits are refused; the three-letter "Rio" below is refused too, while "Embu"
        // passes in the other test.
        update(screen, "edit_hotline", R.id.user_hotline_txt, "202555012");
        assertEquals(screen.getString(R.string.provide_whatsapp_line), ShadowToast.getTextOfLatestToast());
        update(screen, "edit_city", R.id.user_city_txt, "Rio");
        assertEquals("Provide details", ShadowToast.getTextOfLatestToast());

        // With an unknown user the server answers "User void", nothing is saved locally and the
        // user does not become a member.
        screen = openProfile("999"); // a user the server does not know
        update(screen, "edit_city", R.id.user_city_txt, "Harare");
        waitForToast("User void");
        assertNull(profile().getString("userCity", null));
        assertFalse(profile().getBoolean("isMember", false));
    }
}
