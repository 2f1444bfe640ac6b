/*
 * Registers this installation with the server and then opens the main screen. onCreate runs one
 * attempt, and each tap on the status text runs another. Each attempt makes sure an installation
 * ID exists and posts it as the form field sid. A SUCCESS reply stores myuserID under userID in
 * the userProfile preferences, opens MainActivity and closes this screen. A file error, a network
 * error, unparsable JSON or any other response code shows the failure text and leaves the screen
 * open for a retry.
 */
package com.belvotia.app.item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.SystemAdministrator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device as a new user, stores the user's ID and opens MainActivity.
 */
public class SignUp extends AppCompatActivity {

    /**
     * Holds both the in-progress text and the failure text, and is also the retry button.
     */
    private TextView _signUpText;
    /**
     * Set in RegisterAgent before the request is queued, and read later when Volley calls
     * getParams to build the body; a retry overwrites it.
     */
    private String sID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        _signUpText = findViewById(R.id.signup_text);
        // Tapping the status text retries after a failed registration.
        _signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterAgent();
            }
        });
        RegisterAgent();
    }

    /**
     * Writes this device's installation ID if there is none yet, then registers it.
     */
    private void RegisterAgent() {
        // Each attempt first puts back the in-progress text, so a retry after a failure visibly
        // starts again.
        _signUpText.setText(getResources().getString(R.string.signup_text));
        try {
            // The installation file is written only when no agent ID can be read, and the ID is
            // read again afterwards, so sID comes from the same call whether the file is new or
            // old.
            if (SystemAdministrator.agentID(this) == null) {
                SystemAdministrator.writeInstallationFile(new File(getFilesDir(), "INSTALLATION"));
            }
            sID = SystemAdministrator.agentID(this);
        } catch (IOException e) {
            _signUpText.setText(getResources().getString(R.string.signup_fail_text));
            return;
        }

        // The endpoint is the shared domain URL plus a fixed path, and the form fields come from
        // getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new SystemAdministrator().DomainURL() + "user/agent.registration.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Only the exact code SUCCESS counts. A missing key throws JSONException and,
                    // like any other code, falls through to the failure text.
                    if (jsonObj.getString("response_code").equals("SUCCESS")) {
                        SharedPreferences userProfile = getSharedPreferences("userProfile", Context.MODE_PRIVATE);
                        // apply writes to disk in the background, but the value is already in
                        // memory when MainActivity starts and reads the preferences.
                        userProfile.edit().putString("userID", jsonObj.getString("myuserID")).apply();
                        startActivity(new Intent(SignUp.this, MainActivity.class));
                        // finish keeps the user from going back to this screen, and return skips
                        // the failure text below.
                        finish();
                        return;
                    }
                } catch (JSONException ignored) {
                }
                _signUpText.setText(getResources().getString(R.string.signup_fail_text));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _signUpText.setText(getResources().getString(R.string.signup_fail_text));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The single form field sent with the POST; its value is whatever RegisterAgent
                // last stored in sID.
                params.put("sid", sID);
                return params;
            }
        };
        // The tag lets callers cancel this request by tag on the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_post");
    }
}
