/*
 * Lets a signed-in user post a new listing with up to four photos. onCreate picks a handset or
 * tablet layout from the physical screen size, loads the user ID, city, country and endpoint URLs,
 * and wires the pick, clear and submit buttons. Picked images are decoded in onActivityResult into
 * four bitmap slots, and their count is kept in TOTAL_IMAGES. Submitting validates the form and
 * posts the details. Only after the server returns the new item ID does it upload the main image
 * and then the others, each request started from the previous response, and the form and previews
 * are reset after whichever step is last.
 */
package com.belvotia.app.item;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.SystemAdministrator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that keeps all state of one posting in fields, because the Volley listeners and
 * getParams overrides read them after the method that queued the request has returned.
 */
public class NewItem extends AppCompatActivity {

    /**
     * Endpoint URLs, all built in initialise_values by appending a path to the domain string, so
     * none are set until that call in onCreate has run.
     */
    private String URL_DOMAIN, NEW_ITEM_URL, URL_UPDATE_ITEM_IMAGES;
    private String URL_UPDATE_ITEM_IMAGE_MAIN, URL_UPDATE_ITEM_IMAGE_EXTRAS;
    /**
     * Form values copied from the EditTexts by validateInput just before a submit;
     * initialise_values and resetForm overwrite them in between.
     */
    private String ITEM_TITLE, ITEM_PRICE, ITEM_DESCRIPTION, ITEM_LOCATION;
    /**
     * USER_ID, LOCATION_CITY and LOCATION_COUNTRY come from the "userProfile" preferences;
     * NEW_ITEM_ID is filled only from a SUCCESS reply to the item post and is sent with every
     * image request that follows.
     */
    private String USER_ID, LOCATION_COUNTRY,LOCATION_CITY,NEW_ITEM_ID, SELLER_HOTLINE;
    /**
     * USER_DEVICE is "tablet" or "handset" after setScreenPreferences and decides which layout
     * onCreate inflates.
     */
    private String USER_DEVICE,PRICE_CURRENCY,CAPTION;
    /**
     * Number of images in the last pick, set in onActivityResult and zeroed by resetImages; the
     * submit chain uses 0, 1 and more than 1 to choose how far it goes.
     */
    private Integer TOTAL_IMAGES = 0;
    /**
     * Both flags are written only in the response handlers: set true when the server confirms the
     * item, with proceed cleared again when the main image upload is not accepted.
     */
    private boolean proceed,itemIsCreated;

    private EditText _title,_price,_desc,_locale;
    /**
     * Image slots filled in pick order by onActivityResult; an unused slot is null, and
     * getStringImage turns a null slot into null so the upload code sends "no_image" for it.
     */
    private Bitmap firstImage,secondImage,thirdImage,fourthImage;
    /**
     * Form field names the image endpoints expect for the first to fourth image.
     */
    private final String KEY_IMAGE = "image", KEY_IMAGE2 = "image2", KEY_IMAGE3 = "image3", KEY_IMAGE4 = "image4";
    private LinearLayout buttonUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since the layout choice below reads the USER_DEVICE
        // value it sets.
        setScreenPreferences();
        if (USER_DEVICE.equals("tablet")){
            setContentView(R.layout.activity_new_item_tablet);
        }else  setContentView(R.layout.activity_new_item);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is routed through onSupportNavigateUp, which behaves like the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.hide();

        // Starts each activity instance with no item posted; only a SUCCESS reply from the item
        // endpoint sets this true.
        itemIsCreated = false;

        final ImageView imageViewPick = findViewById(R.id.pickImage);
        final TextView clearImages = findViewById(R.id.clearImages);
        final LinearLayout submitButton = findViewById(R.id.submitButton);

        // Runs after the layout is set and before any click can fire, so the URLs and user fields
        // exist by the time a submit queues a request.
        initialise_values();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //validate the form and post the item when a connection is available
                try {
                    // A missing connection is reported without touching the form; validation only
                    // runs once a connection is found, and any exception from either step is
                    // printed rather than shown.
                    if (!checkInternetConenction()){
                        MessageToast(getResources().getString(R.string.message_no_internet));
                    }else if (validateInput()){
                        SubmitNewItem();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        imageViewPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker only when storage read access is already granted; otherwise it
                // requests it under code 100 and the user has to tap again after granting.
                if (ActivityCompat.checkSelfPermission(NewItem.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Lets the picker return several images, which arrive as ClipData rather than
                    // a single data URI; onActivityResult handles both shapes.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setType("image/*");
                    // Request code 1 is the only code onActivityResult acts on.
                    startActivityForResult(intent,1);
                } else {
                    ActivityCompat.requestPermissions(NewItem.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            }
        });

        clearImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetImages();
            }
        });
    }

    /**
     * Works out the diagonal in inches from pixel counts divided by the density per axis, then
     * applies Pythagoras. For 1080x1920 pixels at 420 dpi that is 2.57 and 4.57 inches, a diagonal
     * of about 5.25, so "handset"; 1600x2560 at 320 dpi gives 5 and 8 inches, about 9.43, so
     * "tablet".
     */
    private void setScreenPreferences(){

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // widthPixels is an int and xdpi a float, so the division is done in floating point
            // and fractions of an inch are kept.
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);

            // 6.5 inches is the cut-off; a diagonal of exactly 6.5 counts as a tablet.
            if (screenInches >= 6.5){
                USER_DEVICE = "tablet";
            }else {
                USER_DEVICE= "handset";
            }
        }catch (Exception ignored){
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true reports the up navigation as handled after the back action has run.
        onBackPressed();
        return true;
    }

    //reset images

    private void resetImages(){
        TOTAL_IMAGES = 0;

        setSingleImage(null);

        setDualImages(null, null);

        setTripleImages(null, null, null);

        setQuadImages(null, null, null, null);
        LinearLayout layout_main = findViewById(R.id.grand_image_container);
        layout_main.setVisibility(View.GONE);
    }

    /**
     * Clears the stored values and the title, price and description boxes after a successful post;
     * the currency and location boxes keep their text.
     */
    private void resetForm(){
        ITEM_TITLE = null;
        ITEM_PRICE = null;
        ITEM_DESCRIPTION = null;
        ITEM_LOCATION = null;

        EditText _title_txt = findViewById(R.id.title_txt);
        EditText _price_txt = findViewById(R.id.price_txt);
        EditText _description_txt = findViewById(R.id.description_txt);

        _title_txt.setText(null);
        _price_txt.setText(null);
        _description_txt.setText(null);
    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first rule that fails,
     * returning true only when every rule passes. An empty currency is filled with "$" but still
     * returns false, so the user must tap submit again. Title must be 2 to 150 characters and
     * price non-empty; a description may be empty or 4 to 300 characters, so a 2-character
     * description is refused while an empty one passes.
     */
    private boolean validateInput(){
        EditText _title = findViewById(R.id.title_txt);
        EditText _price = findViewById(R.id.price_txt);
        EditText _desc = findViewById(R.id.description_txt);
        _locale = findViewById(R.id.location_txt);
        EditText _currency = findViewById(R.id.currency_txt);

        ITEM_TITLE = _title.getText().toString();
        ITEM_PRICE = _price.getText().toString();
        ITEM_DESCRIPTION = _desc.getText().toString();
        PRICE_CURRENCY = _currency.getText().toString();
        // Location is always sent as an empty value here; the request itself sends city and
        // country from the stored profile instead.
        ITEM_LOCATION = "";

        boolean test = false;
        if (PRICE_CURRENCY.length() < 1){
            PRICE_CURRENCY = "$";
            _currency.setText("$");
            MessageToast(getResources().getString(R.string.default_currency_set));
        }else if (ITEM_TITLE.length()< 2){
            MessageToast(getResources().getString(R.string.title_requred_required));
        }else if (ITEM_TITLE.length()> 150){
            MessageToast(getResources().getString(R.string.title_too_long));
        }else if (ITEM_PRICE.length() < 1){
            MessageToast(getResources().getString(R.string.price_required));
        }else if (ITEM_DESCRIPTION.length() > 300){
            MessageToast(getResources().getString(R.string.descr_too_long));
        }else if (ITEM_DESCRIPTION.length() > 0 && ITEM_DESCRIPTION.length() < 4){
            MessageToast(getResources().getString(R.string.descr_not_clear));
        }else {test = true;}

        return test;
    }

    /**
     * First step of the posting chain: queues the item details behind a modal progress dialog, and
     * on success hands over to the image uploads using the ID the server returns.
     */
    private void SubmitNewItem(){

        // The dialog cannot be cancelled by the user, so every path in both listeners has to
        // dismiss it, which each one does as its first step.
        final ProgressDialog loading = ProgressDialog.show(this,"","Posting Item details...",false,false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, NEW_ITEM_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        loading.dismiss();
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a response_code of "SUCCESS" continues. A body that is not JSON
                            // or lacks these keys is caught below and asks for a retry.
                            if (jsonObject.getString("response_code").equals("SUCCESS")){
                                NEW_ITEM_ID = jsonObject.getString("newItemID");
                                itemIsCreated = true;
                                proceed = true;

                                // Image uploads need the NEW_ITEM_ID returned just above, so they
                                // can only start from this point. The chain runs as: main image,
                                // then the extras if more than one image was picked, then the form
                                // is reset. With no image picked, the form is reset here.
                                if (TOTAL_IMAGES > 0){
                                    UpdateItemImageMain();
                                }else {
                                    resetForm();
                                    resetImages();
                                    MessageToast(getResources().getString(R.string.item_posted));
                                }
                            }else {
                                // A reply that is valid JSON but not SUCCESS leaves NEW_ITEM_ID
                                // and the form unchanged, so submitting again posts the same
                                // details afresh.
                                MessageToast("Retry",1);
                            }
                        }catch (Exception e){
                            MessageToast("Retry",1);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        error.printStackTrace();
                        if(error instanceof NetworkError){
                            MessageToast("Network Issue",1);
                        } else if(error instanceof ServerError){
                            MessageToast("Host Issue",1);
                        } else if(error instanceof AuthFailureError){
                            MessageToast("Connection Failure",1);
                        } else if(error instanceof ParseError){
                            MessageToast("Network Issue",1);
                        } else if(error instanceof NoConnectionError){
                            MessageToast("Connection Issue",1);
                        } else if(error instanceof TimeoutError){
                            MessageToast("Host Timeout Issue",1);
                        }
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new Hashtable<>();
                params.put("userID", USER_ID);
                params.put("title", ITEM_TITLE);
                params.put("price", ITEM_PRICE);
                params.put("currency", PRICE_CURRENCY);
                params.put("description", ITEM_DESCRIPTION);
                params.put("localeCity", LOCATION_CITY);
                params.put("localeCountry", LOCATION_COUNTRY);
                return  params;
            }

        };
        // Allows 30 seconds for the first attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the app-wide Volley queue held by AppController; the listeners run
        // later on the main thread.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Uploads one image to the single-image endpoint: loop selects the slot, 0 to 3 for first to
     * fourth, and 0 also marks it as the main image. It has no progress dialog and does not
     * continue any chain; its only result is a toast.
     */
    private void SubmitImage(final Integer loop){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_UPDATE_ITEM_IMAGES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        if(response.equals("UPLOAD_SUCCESS")) {
                            MessageToast("Image " + String.valueOf(loop) + " Uploaded");
                        }else {
                            MessageToast("Error",1);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error instanceof NetworkError){
                            MessageToast("Network Issue",1);
                        } else if(error instanceof ServerError){
                            MessageToast("Host Issue",1);
                        } else if(error instanceof AuthFailureError){
                            MessageToast("Connection Failure",1);
                        } else if(error instanceof ParseError){
                            MessageToast("Network Issue",1);
                        } else if(error instanceof NoConnectionError){
                            MessageToast("Connection Issue",1);
                        } else if(error instanceof TimeoutError){
                            MessageToast("Host Timeout Issue",1);
                        }
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){

                String encodedImage = null;
                String mainImage = "no";

                // For a loop value outside 0 to 3 encodedImage stays null, and putting a null into
                // the Hashtable below throws.
                if (loop == 0){
                    mainImage = "yes";
                    // getStringImage is null only for an empty slot, and then the server receives
                    // the "no_image" marker instead of image data.
                    encodedImage = getStringImage(firstImage) != null ? getStringImage(firstImage) : "no_image";
                }else if (loop == 1){
                    encodedImage = getStringImage(secondImage) != null ? getStringImage(secondImage) : "no_image";

                }else if (loop == 2){
                    encodedImage = getStringImage(thirdImage) != null ? getStringImage(thirdImage) : "no_image";
                }else if (loop == 3){
                    encodedImage = getStringImage(fourthImage) != null ? getStringImage(fourthImage) : "no_image";
                }

                Map<String,String> params = new Hashtable<>();
                params.put(KEY_IMAGE, encodedImage);
                params.put("isMainImage",mainImage);
                params.put("itemID",NEW_ITEM_ID);
                return  params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Second step of the chain, run only once NEW_ITEM_ID is set: sends the first image with the
     * item ID, then either starts the extras upload or finishes by resetting the form and
     * previews.
     */
    private void UpdateItemImageMain(){

        final ProgressDialog loading = ProgressDialog.show(this,null,"Posting  Item image(s)...",false,false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_UPDATE_ITEM_IMAGE_MAIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        loading.dismiss();
                        // The reply is compared as raw text, so any other body, including
                        // whitespace around UPLOAD_SUCCESS, counts as a refusal.
                        if(response.equals("UPLOAD_SUCCESS")) {

                            // With exactly one image the chain ends here; two to four images go on
                            // to the extras request. For example, a pick of 3 sends image 1 here
                            // and images 2 and 3 in the next request.
                            if (TOTAL_IMAGES > 1){
                                UpdateItemImageExtras();
                            }else {
                                resetForm();
                                resetImages();
                                MessageToast(getResources().getString(R.string.item_posted));
                            }
                        }else {
                            // A refusal leaves the form and previews in place and shows no
                            // message.
                            proceed = false;
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        error.printStackTrace();
                        if(error instanceof NetworkError){
                            MessageToast("Network Issue",1);
                        } else if(error instanceof ServerError){
                            MessageToast("Host Issue",1);
                        } else if(error instanceof AuthFailureError){
                            MessageToast("Connection Failure",1);
                        } else if(error instanceof ParseError){
                            MessageToast("Network Issue",1);
                        } else if(error instanceof NoConnectionError){
                            MessageToast("Connection Issue",1);
                        } else if(error instanceof TimeoutError){
                            MessageToast("Host Timeout Issue",1);
                        }
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                // The first slot is filled whenever TOTAL_IMAGES is above 0, so "no_image" is sent
                // here only if that bitmap is null.
                String encodedImage = getStringImage(firstImage) == null ? "no_image" : getStringImage(firstImage);

                Map<String,String> params = new Hashtable<>();
                params.put("itemID",NEW_ITEM_ID);
                params.put("image",encodedImage);

                return  params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Last step of the chain: sends the second to fourth images in one request, then resets the
     * previews and form once the server answers UPLOAD_SUCCESS.
     */
    private void UpdateItemImageExtras(){

        final ProgressDialog loading = ProgressDialog.show(this,null,"Posting Extra Images...",false,false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_UPDATE_ITEM_IMAGE_EXTRAS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // Either outcome dismisses the dialog; only success clears the picked
                        // images and form, so after "Retry" the user still has them on screen.
                        if(response.equals("UPLOAD_SUCCESS")) {
                            loading.dismiss();
                            resetImages();
                            resetForm();
                            MessageToast(getResources().getString(R.string.item_posted),1);
                        }else {
                            loading.dismiss();
                            MessageToast("Retry",1);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        error.printStackTrace();
                        if(error instanceof NetworkError){
                            MessageToast("Network Issue",1);
                        } else if(error instanceof ServerError){
                            MessageToast("Host Issue",1);
                        } else if(error instanceof AuthFailureError){
                            MessageToast("Connection Failure",1);
                        } else if(error instanceof ParseError){
                            MessageToast("Network Issue",1);
                        } else if(error instanceof NoConnectionError){
                            MessageToast("Connection Issue",1);
                        } else if(error instanceof TimeoutError){
                            MessageToast("Host Timeout Issue",1);
                        }
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                // Empty slots go as "no_image", so with two images picked, image2 carries data and
                // image3 and image4 both carry the marker.
                String encodedImage2 = getStringImage(secondImage) == null ? "no_image" : getStringImage(secondImage);
                String encodedImage3 = getStringImage(thirdImage) == null ? "no_image" : getStringImage(thirdImage);
                String encodedImage4 = getStringImage(fourthImage) == null ? "no_image" : getStringImage(fourthImage);


                Map<String,String> params = new Hashtable<>();
                params.put("itemID",NEW_ITEM_ID);
                params.put(KEY_IMAGE2, encodedImage2);
                params.put(KEY_IMAGE3, encodedImage3);
                params.put(KEY_IMAGE4, encodedImage4);
                return  params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and returns it as Base64 text; Base64.DEFAULT
     * breaks the output into lines. A null bitmap throws on compress, which is caught so the
     * method returns null.
     */
    public String getStringImage(Bitmap imageVal) {
        try {
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            imageVal.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
            byte[] imageInByte = imageStream.toByteArray();
            return Base64.encodeToString(imageInByte, Base64.DEFAULT);
        }catch (NullPointerException ignored){}

        return null;
    }

    /**
     * Asks the ConnectivityManager for the mobile and Wi-Fi states separately and treats either
     * one being connected or connecting as online; it does not test whether the internet can
     * actually be reached.
     */
    private boolean checkInternetConenction(){
        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getBaseContext().getSystemService(getBaseContext().CONNECTIVITY_SERVICE);

        // Check for network connections
        boolean con = false;
        // devices without a mobile or wifi radio report no info for that network type
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Either lookup can be null, in which case its state is null and matches none of the
        // comparisons below.
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
        // Returns true when mobile or Wi-Fi is connected or connecting. Every other state
        // leaves the result false.
        if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING || wifiState == NetworkInfo.State.CONNECTING || wifiState == NetworkInfo.State.CONNECTED)
        {
            // connected with internet
            con = true;

        }else if (mobileState == NetworkInfo.State.DISCONNECTED || wifiState == NetworkInfo.State.DISCONNECTED)
        {
            con= false;

        }

        // False unless the first branch ran.
        return con;
    }

    /**
     * An i of 1 gives a short toast; any other value gives a long one.
     */
    private void MessageToast(String message,int i){
        if (i == 1){
            Toast.makeText(NewItem.this, message, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(NewItem.this,message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the screen title, loads the stored profile fields and builds the endpoint URLs from the
     * domain string.
     */
    private void initialise_values(){
        setTitle("New Item");

        SharedPreferences sp = getSharedPreferences("userProfile",MODE_PRIVATE);
        // Each value is null when the profile preference has not been saved.
        USER_ID = sp.getString("userID",null);
        LOCATION_CITY = sp.getString("userCity",null);
        LOCATION_COUNTRY = sp.getString("userCountry",null);
        SELLER_HOTLINE = sp.getString("userHotline",null);

        // Placeholder values only; validateInput overwrites all four from the form before any
        // request is queued.
        ITEM_TITLE = "title";
        ITEM_PRICE = "0.00";
        ITEM_DESCRIPTION = "its good";
        PRICE_CURRENCY = "$";

        URL_DOMAIN = new SystemAdministrator().DomainURL();
        // Paths are appended directly, so the domain string must supply the separating slash.
        NEW_ITEM_URL = URL_DOMAIN+"library/process.new.item.php";
        URL_UPDATE_ITEM_IMAGES = URL_DOMAIN+"library/process.update.item.image.php";
        URL_UPDATE_ITEM_IMAGE_MAIN = URL_DOMAIN+"library/process_update_item_image_main.php";
        URL_UPDATE_ITEM_IMAGE_EXTRAS = URL_DOMAIN+"library/process_update_item_image_extra.php";
    }

//pick image
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code changes nothing, so earlier picked images and
        // previews are kept.
        if (requestCode == 1 && resultCode == RESULT_OK){
            //store actual picture into bitmap and convert to base64 string later

            RelativeLayout singleImageLayout = findViewById(R.id.single_image_display);
            RelativeLayout dualImageLayout = findViewById(R.id.dual_image_display);
            RelativeLayout tripleImageLayout = findViewById(R.id.triple_image_display);
            RelativeLayout quadImageLayout = findViewById(R.id.quad_image_display);

            Bitmap imageVal;
            List<Bitmap> images = new ArrayList<>();
            Uri currImageURI = null;
            ClipData clipData = data.getClipData();
            // Zeroed before decoding so a new pick replaces the earlier one rather than adding to
            // it.
            TOTAL_IMAGES = 0;

            LinearLayout layout_main = findViewById(R.id.grand_image_container);
            // A multiple-selection result arrives as ClipData; a single-image result carries its
            // URI in getData instead.
            if(clipData != null) {
                for (int j = 0; j < clipData.getItemCount();j++){

                    currImageURI = clipData.getItemAt(j).getUri();
                    // An image whose stream cannot be opened is skipped and not counted, so three
                    // picks with one failure give TOTAL_IMAGES of 2 and the dual grid.
                    try (InputStream imageStream = getContentResolver().openInputStream(currImageURI)) {
                        imageVal = BitmapFactory.decodeStream(imageStream);
                        images.add(imageVal);

                        TOTAL_IMAGES = TOTAL_IMAGES + 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                currImageURI = data.getData();
                try (InputStream imageStream = getContentResolver().openInputStream(currImageURI)) {
                    imageVal = BitmapFactory.decodeStream(imageStream);
                    images.add(imageVal);
                    TOTAL_IMAGES = 1;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Exactly one of the four grids is made visible per count. With more than four picked
            // only the first four are shown and stored, while TOTAL_IMAGES keeps the full count,
            // for example 6.
            if (TOTAL_IMAGES < 1){
                setSingleImage(null);
                setDualImages(null, null);
                setTripleImages(null, null, null);
                setQuadImages(null, null, null, null);
            }else if (TOTAL_IMAGES == 1){
                setSingleImage(images.get(0));
                singleImageLayout.setVisibility(View.VISIBLE);
                dualImageLayout.setVisibility(View.GONE);
                tripleImageLayout.setVisibility(View.GONE);
                quadImageLayout.setVisibility(View.GONE);

                try {
                    // For a single image the upload slot is decoded again from the URI through
                    // MediaStore, separately from the bitmap used for the preview.
                    firstImage = MediaStore.Images.Media.getBitmap(getContentResolver(), currImageURI);
                    secondImage = null;
                    thirdImage = null;
                    fourthImage = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (TOTAL_IMAGES == 2){
                setDualImages(images.get(0), images.get(1));

                singleImageLayout.setVisibility(View.GONE);
                dualImageLayout.setVisibility(View.VISIBLE);
                tripleImageLayout.setVisibility(View.GONE);
                quadImageLayout.setVisibility(View.GONE);

                firstImage = images.get(0);
                secondImage = images.get(1);
                thirdImage = null;
                fourthImage = null;
            }else if (TOTAL_IMAGES == 3){
                setTripleImages(images.get(0), images.get(1), images.get(2));

                singleImageLayout.setVisibility(View.GONE);
                dualImageLayout.setVisibility(View.GONE);
                tripleImageLayout.setVisibility(View.VISIBLE);
                quadImageLayout.setVisibility(View.GONE);

                firstImage = images.get(0);
                secondImage = images.get(1);
                thirdImage = images.get(2);
                fourthImage = null;
            }else if (TOTAL_IMAGES > 3){
                setQuadImages(images.get(0), images.get(1), images.get(2), images.get(3));

                singleImageLayout.setVisibility(View.GONE);
                dualImageLayout.setVisibility(View.GONE);
                tripleImageLayout.setVisibility(View.GONE);
                quadImageLayout.setVisibility(View.VISIBLE);

                firstImage = images.get(0);
                secondImage = images.get(1);
                thirdImage = images.get(2);
                fourthImage = images.get(3);
            }

            // The outer container is shown only when at least one image was decoded.
            if (TOTAL_IMAGES > 0){
                layout_main.setVisibility(View.VISIBLE);
            }else layout_main.setVisibility(View.GONE);
        }
    }

    /**
     * Passing null clears the view; resetImages and an empty pick rely on this.
     */
    private void setSingleImage(Bitmap imageVal){
        ImageView single_iv = findViewById(R.id.single_iv);
        single_iv.setImageBitmap(imageVal);
    }

    private void setDualImages(Bitmap imageVal1, Bitmap imageVal2 ){
        ImageView first_iv = findViewById(R.id.dual_1);
        ImageView second_iv = findViewById(R.id.dual_2);

        first_iv.setImageBitmap(imageVal1);
        second_iv.setImageBitmap(imageVal2);
    }

    private void setTripleImages(Bitmap imageVal1, Bitmap imageVal2, Bitmap imageVal3 ){
        ImageView first_iv = findViewById(R.id.triple_img_1);
        ImageView second_iv = findViewById(R.id.triple_img_2);
        ImageView third_iv = findViewById(R.id.triple_img_3);

        first_iv.setImageBitmap(imageVal1);
        second_iv.setImageBitmap(imageVal2);
        third_iv.setImageBitmap(imageVal3);
    }

    /**
     * Fills the four-image grid in slot order; null arguments blank the views.
     */
    private void setQuadImages(Bitmap imageVal1, Bitmap imageVal2, Bitmap imageVal3, Bitmap imageVal4 ){
        ImageView first_iv = findViewById(R.id.quad_1mg1);
        ImageView second_iv = findViewById(R.id.quad_1mg2);
        ImageView third_iv = findViewById(R.id.quad_1mg3);
        ImageView fourth_iv = findViewById(R.id.quad_1mg4);

        first_iv.setImageBitmap(imageVal1);
        second_iv.setImageBitmap(imageVal2);
        third_iv.setImageBitmap(imageVal3);
        fourth_iv.setImageBitmap(imageVal4);
    }


    /**
     * Always a short toast, built on the application context rather than the activity.
     */
    private void MessageToast(String messageVal){
        Toast.makeText(getApplicationContext(),messageVal,Toast.LENGTH_SHORT).show();
    }
}
