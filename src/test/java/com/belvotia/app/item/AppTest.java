package com.belvotia.app.item;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.belvotia.app.item.app.AppController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import marketplace.MarketplaceBackend;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Runs each test against a new backend stand-in on 127.0.0.1, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MarketplaceBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MarketplaceBackend.start(0);
        System.setProperty("domain.url", backend.url());
    }

    @After
    public void stopBackend() {
        AppController.getInstance().getRequestQueue().stop();
        backend.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds; 10 s at
     * most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Posts form fields (name, value, ...) to the backend, as a second device would. */
    protected String post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Registers a device at the backend and returns its user ID. */
    protected String registerUser(String sid) throws Exception {
        return new JSONObject(post("user/agent.registration.php", "sid", sid)).getString("myuserID");
    }

    /** A small JPEG as the app sends images: Base64 with wrapped lines. */
    protected static String jpegBase64(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Posts an item for userID with the given number of images, as another device would; returns its ID. */
    protected String postItem(String userID, String title, String city, String country, int images) throws Exception {
        String[] fields = {"userID", userID, "title", title, "price", "50", "currency", "$",
                "description", "A " + title + " in good shape", "localeCity", city, "localeCountry", country,
                "image", "no_image", "image2", "no_image", "image3", "no_image", "image4", "no_image"};
        for (int i = 0; i < images; i++) {
            fields[15 + 2 * i] = jpegBase64(0xFF0000FF + i * 0x4000);
        }
        return new JSONObject(post("library/process.new.item.php", fields)).getString("newItemID");
    }

    /** Stores userID as this device's signed-in user. */
    protected static void signIn(String userID) {
        app().getSharedPreferences("userProfile", Context.MODE_PRIVATE).edit().putString("userID", userID).commit();
    }

    /** Makes this device one without a mobile radio, such as a tablet, online over Wi-Fi. */
    protected static void wifiOnly() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent.setClass(app(), activity)).setup().get();
    }

    /** The next activity that the app started, as its intent. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
