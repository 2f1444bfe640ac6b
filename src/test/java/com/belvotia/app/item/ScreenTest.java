package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for walking the app's screens as a user does. */
abstract class ScreenTest extends AppTest {

    /** Launches the screen the app started last, checking which one it is. */
    static <T extends Activity> T follow(Class<T> screen) {
        Intent next = nextStarted();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    /** Opens MainActivity's My Desk tab and taps the entry with this text. */
    static void tapOnDesk(String entry) {
        MainActivity main = launch(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        deskEntry(main, entry).performClick();
    }

    /** The view in view that shows label. */
    static View labelled(View view, String label) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The My Desk control for label: its text, or the row around a text without a click listener. */
    static View deskEntry(MainActivity main, String label) {
        View target = labelled(main.findViewById(R.id.my_desk), label);
        return target.hasOnClickListeners() ? target : (View) target.getParent();
    }

    /** Waits until the screen holds a view with this tag and returns it. */
    static View tagged(Activity activity, String tag) throws InterruptedException {
        View[] view = new View[1];
        waitFor(() -> (view[0] = activity.getWindow().getDecorView().findViewWithTag(tag)) != null);
        return view[0];
    }

    /** Scrolls the list until one of its rows holds a view with this tag, and returns that view. */
    static View row(ListView list, String tag) throws InterruptedException {
        View[] view = new View[1];
        int[] next = {0};
        waitFor(() -> {
            view[0] = list.findViewWithTag(tag);
            if (view[0] == null && list.getCount() > 0) {
                list.setSelection(next[0]++ % list.getCount());
            }
            return view[0] != null;
        });
        return view[0];
    }

    static String text(Object activityOrView, int id) {
        View view = activityOrView instanceof Activity ? ((Activity) activityOrView).findViewById(id)
                : ((View) activityOrView).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static void waitForText(Activity activity, int id, String expected) throws InterruptedException {
        waitFor(() -> expected.equals(text(activity, id)));
    }

    static void waitForToast(String expected) throws InterruptedException {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** waitFor for checks that ask the backend. */
    static void waitUntil(Check check) throws InterruptedException {
        waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the screen's pickImage and answers the picker with one small JPEG per color. */
    static void pickImages(Activity activity, int... colors) {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.pickImage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent data = new Intent();
        for (int i = 0; i < colors.length; i++) {
            Uri uri = Uri.parse("content://media/external/images/media/" + (i + 1));
            byte[] jpeg = Base64.decode(jpegBase64(colors[i]), Base64.DEFAULT);
            shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
            if (colors.length == 1) {
                data.setData(uri);
            } else if (i == 0) {
                data.setClipData(ClipData.newRawUri(null, uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** The item as item.php gives it to userID. */
    JSONObject item(String itemID, String userID) throws Exception {
        JSONObject reply = new JSONObject(post("item.php", "itemID", itemID, "userID", userID));
        return reply.has("arr_item_data") ? reply.getJSONArray("arr_item_data").getJSONObject(0) : null;
    }
}
