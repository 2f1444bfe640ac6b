/*
 * Shows one listed item fetched from the server and lets the viewer like it, save it, message its
 * hotline, or, as owner, open the update screen. onCreate picks a layout by screen diagonal, reads
 * the stored user ID, the warning flag and the itemID extra, and wires the buttons. If a network
 * is up, it then posts the item request, whose reply fills the texts, the like and save states,
 * the owner or viewer buttons and the images before the placeholder is hidden. Like and save post
 * userID and postID, mark their icon at once and disable the button, and undo both only on a
 * Volley error. The message button shows a safety dialog until its OK has stored a flag in the
 * userProfile preferences, then opens a WhatsApp chat with the item's hotline.
 */
package com.belvotia.app.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.SystemAdministrator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item extends AppCompatActivity {

    public Handler mHandler;

    private static final String TAG = Item.class.getSimpleName();

    /**
     * ITEM_ID, USER_ID and the three request URLs are set by initializeVariable. HOTLINE is set
     * only when GetItem gets a SUCCESS reply, and it stays null until then.
     */
    private String ITEM_ID,
            USER_ID,
            DEVICE_TYPE,
            ITEM_URL,
            URL_LIKE,
            URL_SAVE_ITEM,
            HOTLINE;

    /**
     * Set from the item reply before any image method runs; setImageSlider compares it by
     * unboxing, so it must not be null there.
     */
    private Integer TOTAL_IMAGES;

    /**
     * Read once from preferences in initializeVariable; the dialog's OK writes the preference but
     * leaves this field unchanged, so the stored value takes effect the next time this screen
     * starts.
     */
    private boolean USER_IS_WARNED;

    /**
     * Assigned in SetUpTheButtons and looked up again by the same IDs in GetItem, so both
     * assignments refer to the same views.
     */
    private RelativeLayout _likeButton,
            _saveButton,
            _whatsappButton,
            likesContainer;

    private TextView _totalLikes,
            _title,
            _price,
            _description,
            _location;

    private ImageView _likeIcon,
            _saveIcon;

    private LinearLayout _formContainer,
            _actionBtns;

    //create an ImageLoader
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    // widget
    private void setImageSlider(String image_1,
                                String image_2,
                                String image_3,
                                String image_4) {

        //get id from the slider
        ImageSlider imageSlider = findViewById(R.id.image_slider);

        //create list for slide model
        List<SlideModel> slideModels = new ArrayList<>();

        // TOTAL_IMAGES selects how many slides to build. For example, 2 gives slides for image_1
        // and image_2, and 3 adds image_3. Every other value, including 5 or more, takes the else
        // branch and always gets exactly four slides. GetItem calls this only when the count is
        // above 1.
        if(TOTAL_IMAGES == 2){
            slideModels.add(new SlideModel(image_1, null, ScaleTypes.CENTER_INSIDE));
            slideModels.add(new SlideModel(image_2, null, ScaleTypes.CENTER_INSIDE));
        }else if(TOTAL_IMAGES == 3){
            slideModels.add(new SlideModel(image_1, null, ScaleTypes.CENTER_INSIDE));
            slideModels.add(new SlideModel(image_2, null, ScaleTypes.CENTER_INSIDE));
            slideModels.add(new SlideModel(image_3, null, ScaleTypes.CENTER_INSIDE));
        }else {
            slideModels.add(new SlideModel(image_1, null, ScaleTypes.CENTER_INSIDE));
            slideModels.add(new SlideModel(image_2, null, ScaleTypes.CENTER_INSIDE));
            slideModels.add(new SlideModel(image_3, null, ScaleTypes.CENTER_INSIDE));
            slideModels.add(new SlideModel(image_4, null, ScaleTypes.CENTER_INSIDE));
        }

        //set image
        imageSlider.setVisibility(View.VISIBLE);
        // The slider starts hidden in the layout and is shown only after its list is set.
        imageSlider.setImageList(slideModels);
    }

    private void setSingleImageDisplay(String imageUrl) {
        // Loads the URL through the shared ImageLoader field that was created from the
        // AppController singleton when the activity was constructed.
        FeedImageView feedImageView = findViewById(R.id.single_image_display);
        feedImageView.setImageUrl(imageUrl,imageLoader);
        // Both callbacks are empty, so neither a finished load nor a failed load changes anything
        // else on the screen.
        feedImageView.setResponseObserver(new FeedImageView.ResponseObserver() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {

            }
        });
        feedImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between the owner's update control and the viewer's action table. Only the exact
     * string "owner" selects the update path, and any other value shows the action buttons.
     */
    private void activateButton(String type){
        RelativeLayout updateContainer = findViewById(R.id.update_button_container);
        TableLayout actionBtns = findViewById(R.id.action_buttons_table);
        if(type.equals("owner")){
            updateContainer.setVisibility(View.VISIBLE);
            Button updateBtn = findViewById(R.id.update_item_btn);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("itemID",ITEM_ID);
                    // The update screen receives the same itemID key that this screen reads from
                    // its own extras.
                    Intent intent = new Intent(Item.this, ItemUpdateActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                    // Closing this screen means that going back from the update screen skips the
                    // details as they were before the edit.
                    finish();
                }
            });
        } else {
            actionBtns.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Must run before any findViewById, because it calls setContentView. Any exception thrown
     * inside is caught and ignored.
     */
    private void ScreenPreference(){
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Diagonal in inches is the square root of (height / ydpi)² + (width / xdpi)². For
            // example, 2400 by 1080 pixels at 400 dpi gives 6 and 2.7 inches, and sqrt(36 + 7.29)
            // ≈ 6.58. The int-by-float division keeps the fraction.
            double x = Math.pow(dm.heightPixels/dm.ydpi,2);
            double y = Math.pow(dm.widthPixels/dm.xdpi,2);

            // compute screen size
            double screenInches = Math.sqrt(x+y);

            // Only diagonals from 6.5 up to, but not including, 8.0 get the tablet layout. Every
            // other size, 8.0 and above included, gets the phone layout, so the 6.58 example above
            // gets item_tablet.
            if(screenInches >= 6.5 && screenInches < 8.0) {
                /***************************************************** LAYOUT FOR TABLET *********************************************************/
                // connect to layout design for tablet
                setContentView(R.layout.item_tablet);
            } else {
                /***************************************************** LAYOUT FOR PHONE *********************************************************/
                // connect to layout design for phone
                setContentView(R.layout.item);
            }

            /******************************************************************************************************************************************************************************************************/

            //build toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * view is the heart icon, not the clickable container, so the icon is recoloured while the
     * container is disabled.
     */
    private void LikePost(View view){
        if(checkInternetConenction()){
            // initializeVariable sends users without a stored userID to sign-up, so this branch
            // only catches a missing ID.
            if(USER_ID != null){
                SubmitLikeRequest();
                // update heart
                view.setBackgroundResource(R.drawable.ic_favorite_solid_red_24);
                // The heart is filled and the button locked before the server answers. Only
                // SubmitLikeRequest's error listener restores both.
                _likeButton.setClickable(false);
            } else {
                MessageToast("User Void");
            }
        } else {
            MessageToast("No internet connection");
        }
    }

    /**
     * Follows the same steps as LikePost for the bookmark icon. The difference is that a missing
     * user ID also closes the screen.
     */
    private void saveItem(View view){
        if(checkInternetConenction()){
            if(USER_ID != null){
                SubmitSaveRequest();
                // update bookmark
                view.setBackgroundResource(R.drawable.ic_bookmark_primary_color_24);
                _saveButton.setClickable(false);
            } else {
                MessageToast("User Void");
                finish();
            }
        } else {
            MessageToast("No internet connection");
        }
    }

    /**
     * Posts userID and postID as form parameters to URL_LIKE. A reply is parsed as JSON and its
     * response_code is compared with SUCCESS.
     */
    private void SubmitLikeRequest(){

        StringRequest request = new StringRequest(Request.Method.POST, URL_LIKE , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    String resp_txt = jObj.getString("response_code");
                    // A reply other than SUCCESS shows two toasts but leaves the heart filled and
                    // the button disabled. A reply that is not valid JSON is ignored silently.
                    if(resp_txt.equals("SUCCESS")) {
                        // nothing to do
                    } else {
                        MessageToast("there was a problem");
                        MessageToast("Please retry");
                    }
                } catch (JSONException e) {
                    // NOTICE JSON ERROR
                }

            }}, new Response.ErrorListener() {
            // A failed like request undoes the heart, so it can be tapped again.
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageToast("there was a problem");
                _likeIcon.setBackgroundResource(R.drawable.ic_action_favorite_border);
                _likeButton.setClickable(true);
            }
        }) {
            // pass parameters
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so USER_ID and ITEM_ID are read
                // at send time, not at the time the request is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID",USER_ID);
                params.put("postID",ITEM_ID);
                return params;
            }};
        // All three requests in this class use the same tag when they are queued on the app-wide
        // AppController queue.
        AppController.getInstance().addToRequestQueue(request,"req_post");
    }

    /**
     * Posts the same two parameters to URL_SAVE_ITEM. Only a SUCCESS response_code shows a toast,
     * and any other reply leaves the bookmark filled without notice.
     */
    private void SubmitSaveRequest(){

        StringRequest request = new StringRequest(Request.Method.POST, URL_SAVE_ITEM , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    String resp_txt = jObj.getString("response_code");
                    if(resp_txt.equals("SUCCESS")) {
                        // item saved
                        MessageToast("Saved");
                    }
                } catch (JSONException e) {
                    // NOTICE JSON ERROR
                }

            }}, new Response.ErrorListener() {
            // A failed save request undoes the bookmark, so it can be tapped again.
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageToast("there was a problem");
                _saveIcon.setBackgroundResource(R.drawable.ic_outline_bookmark_border_black_24);
                _saveButton.setClickable(true);
            }
        }) {
            // pass parameters
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID",USER_ID);
                params.put("postID",ITEM_ID);
                return params;
            }};
        AppController.getInstance().addToRequestQueue(request,"req_post");
    }

    /**
     * Only the "&#39;" entity is turned back into an apostrophe. Other entities stay as received.
     */
    private String CleanString(String string){
        return string.replace("&#39;","'");
    }

    /**
     * Posts itemID and userID to ITEM_URL. A SUCCESS reply's first arr_item_data entry drives
     * every field on the screen. Any missing key, wrong type or empty array throws JSONException,
     * which stops the fill midway and leaves the placeholder visible.
     */
    private void GetItem(){

        StringRequest request = new StringRequest(Request.Method.POST, ITEM_URL , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Reads each character of the reply as an ISO-8859-1 byte and decodes those
                    // bytes as UTF-8. For example, the "é" that arrived as the two characters "Ã©"
                    // (bytes C3 A9) becomes "%C3%A9" and then decodes back to "é".
                    String decoded = URLDecoder.decode(URLEncoder.encode(response,"iso8859-1"),"UTF-8");
                    JSONObject jObj = new JSONObject(decoded);
                    String msg = jObj.getString("response_msg");

                    if(msg.equals("SUCCESS")) {
                        JSONArray feed = jObj.getJSONArray("arr_item_data");
                        // feed.get(0) on an empty array throws JSONException, which the catch
                        // below only prints.
                        JSONObject itemData = (JSONObject) feed.get(0);

                        // item widgets
                        _title = findViewById(R.id.title_txt);
                        _price = findViewById(R.id.price_txt);
                        _location = findViewById(R.id.location_txt);
                        _description = findViewById(R.id.description_txt);
                        _totalLikes = findViewById(R.id.total_likes_txt);
                        likesContainer = findViewById(R.id.total_likes_container);

                        // buttons
                        _likeButton = findViewById(R.id.likeBtn);
                        _likeIcon = findViewById(R.id.like_icon);
                        _saveButton = findViewById(R.id.save_btn);
                        _saveIcon = findViewById(R.id.bookmark_icon);

                        // Title, description and location go through CleanString. Price is shown
                        // exactly as received.
                        String title = itemData.getString("title");
                        title = CleanString(title);

                        String description = itemData.getString("description");
                        description = CleanString(description);

                        String location = itemData.getString("location");
                        location = CleanString(location);

                        // Only a count above zero shows the likes row. Zero or a negative count
                        // removes it from the layout with GONE.
                        int totalLikes = itemData.getInt("totalLikes");

                        _title.setText(title);
                        _price.setText(itemData.getString("price"));
                        _location.setText(location);
                        _description.setText(description);

                        if(totalLikes > 0){
                            likesContainer.setVisibility(View.VISIBLE);
                            _totalLikes.setText(String.valueOf(totalLikes));
                        } else {
                            likesContainer.setVisibility(View.GONE);
                        }

                        // get hotline code
                        HOTLINE = itemData.getString("hotline");

                        // if user does not own this item
                        if(!itemData.getBoolean("userIsOwner")){
                            // check if user liked this item
                            if(itemData.getBoolean("userLikesThis")){
                                // A like or save that the server already recorded is shown filled
                                // and locked, the same state LikePost and saveItem leave behind
                                // after a tap.
                                _likeButton.setClickable(false);
                                _likeIcon.setBackgroundResource(R.drawable.ic_favorite_solid_red_24);
                            } else {
                                _likeButton.setClickable(true);
                                _likeIcon.setBackgroundResource(R.drawable.ic_action_favorite_border);
                            }

                            // check if user saved the item
                            if(itemData.getBoolean("userSavedThis")){
                                _saveButton.setClickable(false);
                                _saveIcon.setBackgroundResource(R.drawable.ic_bookmark_primary_color_24);
                            } else {
                                _saveButton.setClickable(true);
                                _saveIcon.setBackgroundResource(R.drawable.ic_outline_bookmark_border_black_24);
                            }

                            // The viewer branch sets the like and save states first. The owner
                            // branch leaves those buttons as the layout defines them.
                            activateButton("user");
                        } else {
                            activateButton("owner");
                        }

                        // These five reads take place after the button state is set, so a missing
                        // image key throws only after the texts and buttons are already filled.
                        TOTAL_IMAGES = itemData.getInt("totalImages");
                        String image1 = itemData.getString("image_1");
                        String image2 = itemData.getString("image_2");
                        String image3 = itemData.getString("image_3");
                        String image4 = itemData.getString("image_4");

                        // check if there are no images
                        if(TOTAL_IMAGES == 1 && !image1.equals("no_image")){
                            // The single view is used only when the count is 1 and image_1 is not
                            // the "no_image" marker. A count of 1 with the marker, like a count of
                            // 0 or below, falls through to the no-image note.
                            setSingleImageDisplay(image1);
                        } else if(TOTAL_IMAGES > 1) {
                            setImageSlider(image1,image2,image3,image4);
                        } else {
                            // no image
                            RelativeLayout noImage = findViewById(R.id.no_image_note);
                            noImage.setVisibility(View.VISIBLE);
                        }

                        // remove placeholders
                        removePlaceHolders();

                    } else {
                        // The server returned a response_msg other than SUCCESS. The placeholder
                        // stays because removePlaceHolders is never reached.
                        MessageToast("Could not get item details");
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    // An encoding or JSON failure is only printed, so the user sees the
                    // placeholder with no toast.
                    e.printStackTrace();
                }

            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Log the error
                error.printStackTrace();

                // Maps Volley's error subclasses to toasts. NetworkError and ParseError share one
                // message, and any other VolleyError subclass shows no toast at all.
                if (error instanceof NetworkError) {

                    MessageToast("Network Issue");
                } else if (error instanceof ServerError) {

                    MessageToast("Host Unreachable");
                } else if (error instanceof AuthFailureError) {

                    MessageToast("Connection Failure");
                } else if (error instanceof ParseError) {

                    MessageToast("Network Issue");
                } else if (error instanceof TimeoutError) {

                    MessageToast("Host Timeout");
                }

            }
        }) {
            // pass parameters
            @Override
            protected Map<String, String> getParams() {
                // Volley's form encoding of these parameters cannot skip a null value, so both IDs
                // are expected to be set by initializeVariable before this request is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("itemID",ITEM_ID);
                params.put("userID",USER_ID);
                return params;
            }};
        AppController.getInstance().addToRequestQueue(request,"req_post");
    }

    private void SecurityWarningModal(){
        // create alert dialog
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Item.this);
        // define custom layout
        LayoutInflater inflater = getLayoutInflater();
        // The custom layout is inflated without a parent, and its OK control is looked up inside
        // dialogView, not in the activity.
        final View dialogView = inflater.inflate(R.layout.security_alert,null);

        // init. widgets
        final LinearLayout okButton = dialogView.findViewById(R.id.ok_button);

        // set the custom layout
        alertDialog.setTitle("Stay Safe");
        alertDialog.setIcon(R.drawable.ic_outline_security_100);
        alertDialog.setView(dialogView);
        // The dialog is created before the listener is attached, so the click handler can dismiss
        // this same instance.
        final AlertDialog dialog = alertDialog.create();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save user warning preference
                SharedPreferences prefs = getSharedPreferences("userProfile", MODE_PRIVATE);
                // Only the OK control stores the flag. Closing the dialog any other way stores
                // nothing, so the dialog shows again on the next tap.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("userIsWarned",true);
                // apply writes the preference in the background, and the messenger is opened
                // without waiting for the write to finish.
                editor.apply();

                // close the dialog
                dialog.dismiss();

                // open messenger
                OpenWhatappMessenger();
            }
        });
        dialog.show();
    }

    private void OpenWhatappMessenger(){

        // HOTLINE is appended as is. Before a SUCCESS reply it is still null, and Java string
        // concatenation then appends the text "null".
        String url = "https://api.whatsapp.com/send?phone="+HOTLINE;
        Intent i = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW lets whichever installed app claims this link open the chat, or the browser
        // if no app claims it.
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void SetUpTheButtons(){

        // define buttons
        _likeButton = findViewById(R.id.likeBtn);
        // The like and save listeners below pass the icon views, not the containers, to LikePost
        // and saveItem, which recolour the view they receive.
        _saveButton = findViewById(R.id.save_btn);
        _whatsappButton = findViewById(R.id.message_btn);

        // define button images
        _likeIcon = findViewById(R.id.like_icon);
        _saveIcon = findViewById(R.id.bookmark_icon);

        //------------------------------------------------ BUTTON CONTROl ------------------------------------------------------------------

        _likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LikePost(_likeIcon);
            }
        });

        _saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItem(_saveIcon);
            }
        });

        // The choice between the warning dialog and the messenger depends on the USER_IS_WARNED
        // field as it was read at startup.
        _whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if the user has been warned
                if(!USER_IS_WARNED){
                    // display warning modal
                    SecurityWarningModal();
                } else {
                    OpenWhatappMessenger();
                }
            }
        });
    }

    private void initializeVariable(){
        // variables from user credentials
        SharedPreferences preferences = getSharedPreferences("userProfile", Context.MODE_PRIVATE);
        // A null default marks a user who has no stored ID. That case is sent to sign-up below.
        USER_ID = preferences.getString("userID",null);
        USER_IS_WARNED = preferences.getBoolean("userIsWarned",false);

        // A missing extras bundle is checked first, so without it the screen goes to MainActivity
        // even when a user ID exists.
        Bundle args = getIntent().getExtras();

        if(args == null){
            Intent main = new Intent(Item.this, MainActivity.class);
            startActivity(main);
            finish();
        } else {

            // The item ID and the three URLs are set only in this branch, where both the extras
            // and the user ID are present.
            if(USER_ID == null){
                Intent main = new Intent(Item.this, SignUp.class);
                startActivity(main);
                finish();
            } else {
                //get data from prev. activity
                ITEM_ID = args.getString("itemID");

                // init. system admin.
                SystemAdministrator SA = new SystemAdministrator();
                // Each URL comes from SystemAdministrator.getHostScriptUrl, using the key item,
                // like or save.
                ITEM_URL = SA.getHostScriptUrl("item");
                URL_LIKE = SA.getHostScriptUrl("like");
                URL_SAVE_ITEM = SA.getHostScriptUrl("save");
            }

        }
    }

    private void OpenWindow(Class type){
        Intent remote = new Intent(Item.this, type);
        startActivity(remote);
    }

    private void MessageToast(String message){
        // The application context keeps the toast independent of this activity's window, so a
        // toast started just before finish still shows.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void removePlaceHolders(){
        // Called only after a SUCCESS reply has been fully applied, so every failure path leaves
        // the loader on screen.
        LinearLayout loader = findViewById(R.id.item_placeholder);
        LinearLayout formContainer = findViewById(R.id.formContainer);

        // remove loader and display form
        loader.setVisibility(View.GONE);
        formContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Mobile or Wi-Fi connected or still connecting counts as online, and any other network type
     * is not checked, so it yields false.
     */
    private boolean checkInternetConenction() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without a mobile or wifi radio report no info for that network type
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network type the device reports no info for gives a null state. Null never equals any
        // NetworkInfo.State, so that type counts as offline.
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;

        // Check for network connections
        if ( mobileState == NetworkInfo.State.CONNECTED ||
                mobileState == NetworkInfo.State.CONNECTING ||
                wifiState == NetworkInfo.State.CONNECTING ||
                wifiState == NetworkInfo.State.CONNECTED ) {

            // Checked before any DISCONNECTED test, so mobile DISCONNECTED with Wi-Fi CONNECTED
            // still returns true.
            return true;

        } else if ( mobileState == NetworkInfo.State.DISCONNECTED ||
                wifiState == NetworkInfo.State.DISCONNECTED  ) {

            return false;
        }
        // Any other state, for example SUSPENDED or UNKNOWN on both types, ends here as offline.
        return false;
    }

    // ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. The layout must exist before the toolbar and FAB lookups, and
        // initializeVariable must set ITEM_ID, USER_ID and the URLs before the buttons and GetItem
        // use them.
        super.onCreate(savedInstanceState);

        // create screen preference
        ScreenPreference();

        // @ build toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar returns the
        // bar that the next line configures.
        setSupportActionBar(toolbar);

        //build toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // hide FAB
        FloatingActionButton fab = findViewById(R.id.fab);
        // The shared layout includes a floating action button, and this screen keeps it hidden.
        fab.hide();

        // initialize variables
        initializeVariable();

        // control for buttons
        SetUpTheButtons();

        // Connectivity is checked once, at creation. Like and save tap handlers each check it
        // again.
        if(checkInternetConenction()){
            // load item
            try {
                // This catch covers only exceptions thrown while the request is built and queued.
                // Failures in the reply are handled inside GetItem's listeners.
                GetItem();
            } catch (Exception e) {
                MessageToast("An error occurred, please retry");
            }
        } else {
            MessageToast("No internet connection");
        }
    }
}
