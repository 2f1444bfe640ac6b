/*
 * Launches SignUp and checks both outcomes. On success the device's agent ID and a userID are
 * saved, the ID matches what the backend returns for that agent, and MainActivity starts. With the
 * backend stopped, a failure message shows and nothing is saved or started.
 */
package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belvotia.app.item.data.SystemAdministrator;

import org.json.JSONObject;
import org.junit.Test;

public class SignUpTest extends AppTest {

    @Test
    public void signUpRegistersThisDeviceAndOpensMainActivity() throws Exception {
        SignUp signUp = launch(SignUp.class, new Intent());
        waitFor(signUp::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        String sid = SystemAdministrator.agentID(app());
        assertNotNull(sid);
        String userID = app().getSharedPreferences("userProfile", Context.MODE_PRIVATE).getString("userID", null);
        // The backend's agent.authentication.php must map this device's agent ID to the same
        // userID the app stored.
        assertEquals(userID, new JSONObject(post("user/agent.authentication.php", "sid", sid)).getString("myuserID"));
    }

    @Test
    public void failedRegistrationSaysSoAndStays() throws Exception {
        // Stopped before launch, so the registration SignUp starts by itself fails.
        backend.stop();
        SignUp signUp = launch(SignUp.class, new Intent());
        TextView status = signUp.findViewById(R.id.signup_text);
        String failure = signUp.getString(R.string.signup_fail_text);

        waitFor(() -> status.getText().toString().equals(failure));

        assertFalse(signUp.isFinishing());
        assertNull(nextStarted());
        assertNull(app().getSharedPreferences("userProfile", Context.MODE_PRIVATE).getString("userID", null));
    }
}
