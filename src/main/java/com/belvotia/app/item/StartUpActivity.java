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
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup screen that either shows the update message or reads the stored agent ID and
 * authenticates it, then moves on to MainActivity or SignUp.
 */
public class StartUpActivity extends AppCompatActivity {

    private static final String INSTALLATION = "INSTALLATION";
    private TextView _initializationText;
    private static String sID = null;
    private String URL_AUTHENTICATION;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);

        /** Widgets **/
        _initializationText = findViewById(R.id.startup_text);
        /** Set Text **/
        _initializationText.setText(getResources().getString(R.string.initializing_text));
        /** Widget **/
        _initializationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the status text retries the whole flow, for example after a failed
                // request has shown initializing_fail_text.
                Ininitalize();
            }
        });

        SystemAdministrator system = new SystemAdministrator();
        URL_AUTHENTICATION = system.DomainURL() + "user/agent.authentication.php";
        /** Check for Updates **/
        if(NewUpdateAvailable()){
            /*** Open new screen displaying an ***
             * ***update message or application has ***
             * ****expired***/
            OpenMessageWindow("UPDATE_REQUIRED");
            // Closing here removes this screen from the back stack, and because Ininitalize is
            // skipped no authentication request is sent while an update is required.
            finish();
        }else{
            Ininitalize();
        }


    }

    /**
    * The "Ininitalize" method reads the stored agent ID and authenticates it.
     * Else new user/agent sign up is opened.
    **/
    private void Ininitalize(){
        _initializationText.setText(getResources().getString(R.string.initializing_text));
        /** Authenticate Agent **/
        sID = agentID(getApplicationContext());
        // A null ID means the installation file does not exist, so the device is treated as
        // unregistered.
        if(sID != null){
            //Initiate authentication process
            AuthenticateAgent();
        }else{
            //Open Register Activity
            StartActivity(SignUp.class);
            finish();
        }
    }


    /**
     * AuthenticateAgent() - initiate agent authentication...
     * The "agent" is the android device
    * */
    private void AuthenticateAgent(){
        // Tag used to cancel the request
        String tag_string_req = "req_post";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_AUTHENTICATION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    /*** Pass return data to object ***/
                    JSONObject jsonObj = new JSONObject(response);
                    Intent intent;
                    String responseCode = jsonObj.getString("response_code");

                    // Only the exact code "SUCCESS" opens MainActivity, and any other code goes to
                    // SignUp. A missing key throws JSONException, which leaves this screen showing
                    // the failure text.
                    if(responseCode.equals("SUCCESS")){
                        String myuserID = jsonObj.getString("myuserID");

                        SharedPreferences userProfile = getSharedPreferences("userProfile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor save = userProfile.edit();
                        // apply() writes asynchronously, and the stored userID is keyed "userID"
                        // in the private "userProfile" preferences.
                        save.putString("userID", myuserID);
                        save.apply();
                        /*** process has passed - open main activity ***/
                        intent = new Intent(StartUpActivity.this, MainActivity.class);

                    }else{
                        /*** process has failed ***/
                        intent = new Intent(StartUpActivity.this, SignUp.class);
                    }
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    _initializationText.setText(getResources().getString(R.string.initializing_fail_text));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _initializationText.setText(getResources().getString(R.string.initializing_fail_text));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                /*** Posting parameters to authentication url ***/
                Map<String, String> post_value = new HashMap<>();
                // Reads the static sID when Volley builds the body, so it sends the value set by
                // the latest Ininitalize call.
                post_value.put("sid", sID);
                return post_value;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    /**
     * Reads the agent ID stored in the installation file.
     * Returns null if the file does not exist.
     */
    private synchronized static String agentID(Context context) {
        String sID = null;
        //agent file...
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (installation.exists()) // return device id if it exists
                sID = readInstallationFile(installation);
        } catch (Exception e) {
            // Any read error is rethrown unchecked, so an unreadable file stops startup instead of
            // leading to sign-up.
            throw new RuntimeException(e);
        }
        return sID;
    }


    /** Returns an String
     *
     * @param installation - INSTALLATION
     * @return - returns an String
     * @throws IOException - returns an error
     */
    private static String readInstallationFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // The whole file is returned as-is in the default charset with no trimming, so any
        // trailing newline is sent as part of the ID.
        return new String(bytes);
    }



    /**
     * Opens the main activity with the given message code.
     */
    private void OpenMessageWindow(String messageCode){
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_CODE", messageCode);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * This method is used to open a new activity
     */
    private void StartActivity(Class openClass){
        Intent intent = new Intent(this, openClass);
        startActivity(intent);
    }



    private boolean NewUpdateAvailable(){
        //An update is required once the current date is past the fixed date
        /**Java.SimpleDateFormat was used to format the date in dd/MM/yyyy**/
        //check date
        boolean validation;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        /**Parse parses text from a string to produce the date.**/
        Date dateFormat = null;
        try {
            dateFormat = sdf.parse("01/06/2022");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();

        // Returns true only strictly after the fixed date, compared against the device clock. The
        // pattern is day first, so the string must stay in dd/MM/yyyy order.
        validation = currentDate.after(dateFormat);
        return validation;
    }
}
