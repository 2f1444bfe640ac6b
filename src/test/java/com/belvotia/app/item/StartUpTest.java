/*
 * Starts StartUpActivity from the launcher intent under Robolectric and checks which screen each
 * outcome opens. Every case first goes through launchStartUp, which asserts that the update check
 * opens MainActivity with UPDATE_REQUIRED and finishes the start screen. A tap on the status text
 * then opens MainActivity without a message code for a registered device, and SignUp when there is
 * no installation file or the ID is unregistered. With the backend stopped, the tap shows the
 * failure text and opens nothing.
 */
package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belvotia.app.item.data.SystemAdministrator;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTest {

    /** Starts the app from its launcher activity; the update check opens MainActivity first. */
    private StartUpActivity launchStartUp() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // This guards that the manifest's launcher entry is StartUpActivity, so every case starts
        // where a user would.
        assertEquals(StartUpActivity.class.getName(), launcher.getComponent().getClassName());
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, launcher).setup().get();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("UPDATE_REQUIRED", next.getStringExtra("MESSAGE_CODE"));
        assertTrue(startUp.isFinishing());
        return startUp;
    }

    /**
     * Writes the installation file under the app's files directory and returns the agent ID that
     * SystemAdministrator gives for the app; a case that expects SignUp with no installation file
     * launches without calling this.
     */
    private static String installDevice() throws Exception {
        SystemAdministrator.writeInstallationFile(new File(app().getFilesDir(), "INSTALLATION"));
        return SystemAdministrator.agentID(app());
    }

    /** Taps the status text and waits for the next screen. */
    private static Intent tapStatusText(StartUpActivity startUp) throws Exception {
        startUp.findViewById(R.id.startup_text).performClick();
        // The one-element array lets the lambda keep the intent it polled, because a lambda can
        // only assign through such a holder and not to a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void launcherRunsTheUpdateCheckAndOpensMainActivityWithItsMessageCode() {
        launchStartUp();
    }

    @Test
    public void tapOnTheStatusTextSignsARegisteredDeviceIn() throws Exception {
        String userID = registerUser(installDevice());
        StartUpActivity startUp = launchStartUp();

        Intent next = tapStatusText(startUp);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A sign-in carries no message code, unlike the start that the update check opens.
        assertNull(next.getStringExtra("MESSAGE_CODE"));
        // The signed-in user's ID is expected under userID in the userProfile preferences.
        assertEquals(userID, app().getSharedPreferences("userProfile", Context.MODE_PRIVATE).getString("userID", null));
    }

    @Test
    public void deviceWithoutARegistrationGoesToSignUp() throws Exception {
        StartUpActivity startUp = launchStartUp();
        // no installation file: SignUp opens without a request
        assertEquals(SignUp.class.getName(), tapStatusText(startUp).getComponent().getClassName());

        installDevice(); // an ID the backend has never registered
        startUp = launchStartUp();
        assertEquals(SignUp.class.getName(), tapStatusText(startUp).getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsTheFailureText() throws Exception {
        installDevice();
        // Stopping the backend before launch makes the sign-in request fail, so the screen should
        // stay and show the failure text.
        backend.stop();
        StartUpActivity startUp = launchStartUp();
        TextView status = startUp.findViewById(R.id.startup_text);
        String failure = startUp.getString(R.string.initializing_fail_text);

        status.performClick();
        waitFor(() -> status.getText().toString().equals(failure));

        // A failed sign-in must not open any screen.
        assertNull(nextStarted());
    }
}
