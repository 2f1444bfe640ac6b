/*
 * Lets a user post an item for sale: they pick gallery images and fill in title, price, currency
 * and description, and everything goes out in one POST. onCreate wires the submit, pick-image and
 * clear buttons. onActivityResult decodes the picked images into bitmap1 to bitmap4 and chooses
 * one of four preview layouts by count. A submit first checks connectivity, then validateInput
 * copies and checks the fields, then SubmitNewItem queues a Volley request whose getParams encodes
 * the stored bitmaps as Base64 JPEG when the body is built. The user id, location and target URL
 * come from initialise_values, and a SUCCESS reply clears the images and the form.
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
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

public class NewUserNewItem extends AppCompatActivity {

    private EditText _title, _price, _desc, _locale;
    private LinearLayout buttonUpload;
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
    /**
     * Count of images read by the last pick. onActivityResult sets it to 0 before counting, and
     * resetImages sets it to 0, so the shown code never reads its initial null.
     */
    private Integer TOTAL_IMAGES;

    /**
     * Request keys for the four image slots; a slot with no bitmap is sent with the value
     * "no_image".
     */
    private final String KEY_IMAGE = "image", KEY_IMAGE2 = "image2", KEY_IMAGE3 = "image3", KEY_IMAGE4 = "image4";

    /**
     * The ITEM_ values and PRICE_CURRENCY are filled by validateInput, while USER_ID and the
     * LOCATION_ values come from preferences. NEW_ITEM_URL is built once in initialise_values.
     */
    private String CAPTION, ITEM_TITLE, ITEM_PRICE, ITEM_DESCRIPTION, ITEM_LOCATION, PROCESS_ERROR_MSG, SELLER_HOTLINE, PRICE_CURRENCY, USER_ID, LOCATION_CITY,
                   LOCATION_COUNTRY, NEW_ITEM_URL, URL_DOMAIN;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upload);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.hide();

        ImageView pickImage = findViewById(R.id.pickImage);
        TextView clearImages = findViewById(R.id.clearImages);
        LinearLayout submit = findViewById(R.id.submitButton);

        // Runs before any listener is set, so the user values and the URL are ready before the
        // first tap.
        initialise_values();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the checks or from building the request is printed instead of
                // ending the activity.
                try{
                    // When offline, a toast is shown and validation is skipped entirely.
                    if (!checkInternetConenction()) {
                        MessageToast("No internet connection");
                    }else{
                        if(validateInput()){
                            SubmitNewItem();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        pickImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(NewUserNewItem.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                    // Only the permission is requested on this tap; the picker does not open until
                    // a later tap finds the permission granted.
                    ActivityCompat.requestPermissions(NewUserNewItem.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }else{
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // EXTRA_ALLOW_MULTIPLE lets the picker return several images as ClipData.
                    // Request code 1 must match the check in onActivityResult.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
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

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action, then starts MainActivity and finishes this screen, so
        // up-navigation always lands on MainActivity.
        onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
        return true;
    }

    /**
     * Empties every preview layout and the upload slots, resets the count to 0 and hides the whole
     * preview area.
     */
    private void resetImages(){
        TOTAL_IMAGES = 0;
        // With all slots null, getParams sends "no_image" for all four keys on the next post.
        bitmap1 = bitmap2 = bitmap3 = bitmap4 = null;
        // Passing null to setImageBitmap empties each preview ImageView.
        setSingleImage(null);
        setDualImages(null, null);
        setTripleImages(null, null, null);
        setQuadImages(null, null, null, null);

        //Hide LinearLayout
        LinearLayout grandImgContainer = findViewById(R.id.grand_image_container);
        grandImgContainer.setVisibility(View.GONE);
    }

    /**
     * Clears title, price and description only; the currency and location fields keep their text.
     */
    private void resetForm(){
        EditText title = findViewById(R.id.title_txt);
        EditText price = findViewById(R.id.price_txt);
        EditText description = findViewById(R.id.description_txt);
        title.setText(null);
        price.setText(null);
        description.setText(null);
    }

    /**
     * Rules: title 2 to 150 characters, price at least 2 characters (so "5" is rejected and "50"
     * passes), description empty or 4 to 200 characters. Any failure shows a toast and blocks the
     * post. The fields are read into the ITEM_ values and PRICE_CURRENCY here, replacing the
     * placeholders set in initialise_values.
     */
    private boolean validateInput(){
        EditText title = findViewById(R.id.title_txt);
        EditText price = findViewById(R.id.price_txt);
        EditText description = findViewById(R.id.description_txt);
        _locale = findViewById(R.id.location_txt);
        EditText currency = findViewById(R.id.currency_txt);

        ITEM_TITLE = title.getText().toString();
        ITEM_PRICE = price.getText().toString();
        ITEM_DESCRIPTION = description.getText().toString();
        PRICE_CURRENCY = currency.getText().toString();
        ITEM_LOCATION ="";

        // An empty currency is filled with "$" in both the field and the variable, with a toast,
        // and this tap returns false; on the next tap the currency is non-empty and the other
        // checks run. Example: title "Bike", price "50" and an empty description pass; a
        // description of "ok" (2 characters) fails as unclear.
        if(PRICE_CURRENCY.length() < 1){PRICE_CURRENCY="$";currency.setText("$");MessageToast("Default currency set"); return false;
        }if(ITEM_TITLE.length() < 2){ MessageToast("Title required"); return false;
        }else if(ITEM_TITLE.length() > 150){ MessageToast("Title too long"); return false;
        }else if(ITEM_PRICE.length() < 2){ MessageToast("Price is required"); return false;
        }else if(ITEM_DESCRIPTION.length() > 200){ MessageToast("Description too long"); return false;
        }else if(ITEM_DESCRIPTION.length() > 0 && ITEM_DESCRIPTION.length() < 4){ MessageToast("Description not clear"); return false;
        }else{ return  true; }
    }

    private void SubmitNewItem(){
        //Show progressDialog
        final ProgressDialog loading = ProgressDialog.show(this, "", "Posting...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NEW_ITEM_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Dismiss loading
                        loading.dismiss();
                        try{
                            // The reply must be a JSON object with a string "response_code". A
                            // non-JSON body or a missing key lands in the catch and shows "Retry".
                            JSONObject json_response = new JSONObject(response);
                            String status = json_response.getString("response_code");

                            // Only an exact "SUCCESS" clears the images and the form; any other
                            // code keeps them so the user can resend.
                            if(status.equals("SUCCESS")){
                                resetImages();
                                resetForm();
                                MessageToast("Item Posted!", 1);
                            }else{
                                MessageToast("Retry", 1);
                            }
                        }catch(Exception e){
                            MessageToast("Retry", 1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //Dismiss progress dialog
                        loading.dismiss();
                        // Branches are tested in order and the first matching type wins. An error
                        // matching none of them dismisses the dialog without a toast.
                        if (volleyError instanceof NetworkError) {
                            MessageToast("Network Issue",1);
                        }else if (volleyError instanceof ServerError) {
                            MessageToast("Host Issue",1);
                        }else if (volleyError instanceof AuthFailureError) {
                            MessageToast("Connection Failure",1);
                        }else if (volleyError instanceof ParseError) {
                            MessageToast("Network Issue",1);
                        }else if (volleyError instanceof NoConnectionError) {
                            MessageToast("Connection Issue",1);
                        }else if (volleyError instanceof TimeoutError) {
                            MessageToast("Host Timeout Issue",1);
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Convert Bitmap to String
                String img = (getStringImage(bitmap1) == null) ? "no_image" : getStringImage(bitmap1);
                String img2 = (getStringImage(bitmap2) == null) ? "no_image" : getStringImage(bitmap2);
                String img3 = (getStringImage(bitmap3) == null) ? "no_image" : getStringImage(bitmap3);
                String img4 = (getStringImage(bitmap4) == null) ? "no_image" : getStringImage(bitmap4);

                //Map (Key, Value) of Hashtable
                Map<String, String> params = new Hashtable<String, String>();
                params.put(KEY_IMAGE, img);
                params.put(KEY_IMAGE2, img2);
                params.put(KEY_IMAGE3, img3);
                params.put(KEY_IMAGE4, img4);

                //Add other values
                params.put("userID", USER_ID);
                params.put("title", ITEM_TITLE);
                params.put("price", ITEM_PRICE);
                params.put("currency", PRICE_CURRENCY);
                params.put("description", ITEM_DESCRIPTION);
                params.put("localeCity", LOCATION_CITY);
                params.put("localeCountry", LOCATION_COUNTRY);

                //return Hashtable map
                return params;
            }
        };
        //Add string request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above gives each attempt a 30-second timeout, with Volley's default
        // retry count and backoff, because one body can carry up to four full-quality images.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    //Function to convert bitmap to string
    public String getStringImage(Bitmap bitmapImage){
        // Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which wraps lines.
        // Base64 grows the data by about a third, so 300 KB of JPEG becomes roughly 400 KB of
        // text.
        String img_bytes = null;
        try{
            ByteArrayOutputStream byteArrayOutputStreamObject = new ByteArrayOutputStream();
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamObject);
            byte[] imageByteArray = byteArrayOutputStreamObject.toByteArray();

            img_bytes = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
        }catch(NullPointerException npe){
            // A null bitmap makes compress throw NullPointerException, which is caught here, so a
            // missing image returns null instead of failing the request.
            img_bytes = null;
        }
        return img_bytes;
    }

    /**
     * A CONNECTING state already counts as online; every other state returns false.
     */
    private boolean checkInternetConenction() {
        ConnectivityManager conMgr =  ( ConnectivityManager ) getSystemService ( getBaseContext().CONNECTIVITY_SERVICE );
        // devices without a mobile or wifi radio report no info for that network type
        android.net.NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        android.net.NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        android.net.NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState () : null;
        android.net.NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState () : null;
        // ARE WE CONNECTED TO THE NET
        if ( mobileState == android.net.NetworkInfo.State.CONNECTED

                || mobileState == android.net.NetworkInfo.State.CONNECTING

                || wifiState == android.net.NetworkInfo.State.CONNECTING

                || wifiState == android.net.NetworkInfo.State.CONNECTED ) {
            return true;
        } else if ( mobileState == android.net.NetworkInfo.State.DISCONNECTED

                || wifiState == android.net.NetworkInfo.State.DISCONNECTED  ) {
            return false;
        }
        return false;
    }

    private void MessageToast(String msg, int x){
        // A value of 1 gives a short toast and any other value gives a long one; every call to
        // this overload in this class passes 1.
        if(x == 1){
            Toast.makeText(NewUserNewItem.this, msg, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(NewUserNewItem.this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the user's id, city and country from the private "userProfile" preferences; each one is
     * null if absent.
     */
    private void initialise_values(){
        setTitle ("New Item");
        SharedPreferences settings = getSharedPreferences("userProfile", MODE_PRIVATE);
        USER_ID = settings.getString("userID",null);
        LOCATION_CITY = settings.getString("userCity",null);
        LOCATION_COUNTRY = settings.getString("userCountry",null);
        SELLER_HOTLINE = settings.getString("userHotline",null);

        // Placeholders only; validateInput overwrites title, price, description and currency
        // before every post.
        ITEM_TITLE = "title";
        ITEM_PRICE = "0.00";
        ITEM_DESCRIPTION = "its good";
        PRICE_CURRENCY="$";

        SystemAdministrator SA = new SystemAdministrator();
        URL_DOMAIN = SA.DomainURL();
        // The path is joined directly to the domain string, with no separator added here.
        NEW_ITEM_URL = URL_DOMAIN + "library/process.new.item.php";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code changes nothing, so the previous selection and
        // previews stay.
        if(requestCode == 1 && resultCode == RESULT_OK){
            //Layout Containers
            RelativeLayout rl1 = findViewById(R.id.single_image_display);
            RelativeLayout rl2 = findViewById(R.id.dual_image_display);
            RelativeLayout rl3 = findViewById(R.id.triple_image_display);
            RelativeLayout rl4 = findViewById(R.id.quad_image_display);

            Bitmap bitmap;
            Uri imageUri = null;
            List<Bitmap> grand_images = new ArrayList<>();
            ClipData clipData = data.getClipData();
            // Each pick replaces the previous selection rather than adding to it.
            TOTAL_IMAGES = 0;

            //Container for all image previews
            LinearLayout grandImgContainer = findViewById(R.id.grand_image_container);

            //Decode the images selected from the gallery
            if (clipData != null) {
                for (int p = 0; p < clipData.getItemCount(); p++) {
                    ClipData.Item item = clipData.getItemAt(p);
                    Uri uri = item.getUri();
                    imageUri = uri;
                    // Try-with-resources closes each stream. An IOException skips that item
                    // without counting it, so TOTAL_IMAGES counts only the streams that opened.
                    try (InputStream imageStream = getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(imageStream);
                        grand_images.add(bitmap);
                        TOTAL_IMAGES++;
                    }catch (IOException ioe){
                        ioe.printStackTrace();
                    }
                }
            }else{
                // With no ClipData, the single picked image arrives as the intent's data Uri.
                imageUri = data.getData();
                try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    grand_images.add(bitmap);
                    TOTAL_IMAGES = 1;
                }catch (IOException ioe){
                    ioe.printStackTrace();
                }
            }
            // With nothing read, every preview is cleared and the container is hidden further
            // down.
            if(TOTAL_IMAGES < 1){
                setSingleImage(null);
                setDualImages(null, null);
                setTripleImages(null, null, null);
                setQuadImages(null, null, null, null);
            }else if(TOTAL_IMAGES == 1){
                setSingleImage(grand_images.get(0));
                rl1.setVisibility(View.VISIBLE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.GONE);
                rl4.setVisibility(View.GONE);

                try{
                    // The upload bitmap is loaded again from the Uri through MediaStore rather
                    // than taken from grand_images. If that throws, bitmap1 to bitmap4 keep their
                    // previous values. imageUri here is the only item read, even when it came
                    // through ClipData.
                    bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                    bitmap2 = null;
                    bitmap3 = null;
                    bitmap4 = null;
                }catch (IOException e){e.printStackTrace();}
            }else if(TOTAL_IMAGES == 2){
                setDualImages(grand_images.get(0), grand_images.get(1));
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.VISIBLE);
                rl3.setVisibility(View.GONE);
                rl4.setVisibility(View.GONE);

                bitmap1 = grand_images.get(0);
                bitmap2 = grand_images.get(1);
                bitmap3 = null;
                bitmap4 = null;
            }else if(TOTAL_IMAGES == 3){
                setTripleImages(grand_images.get(0), grand_images.get(1), grand_images.get(2));
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.VISIBLE);
                rl4.setVisibility(View.GONE);

                bitmap1 = grand_images.get(0);
                bitmap2 = grand_images.get(1);
                bitmap3 = grand_images.get(2);
                bitmap4 = null;
            }else if(TOTAL_IMAGES > 3){
                setQuadImages(grand_images.get(0), grand_images.get(1), grand_images.get(2), grand_images.get(3));
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.GONE);
                rl4.setVisibility(View.VISIBLE);

                bitmap1 = grand_images.get(0);
                bitmap2 = grand_images.get(1);
                bitmap3 = grand_images.get(2);
                bitmap4 = grand_images.get(3);
            }
            // The outer container is shown only when at least one image was read; the chosen inner
            // layout was made visible above.
            if(TOTAL_IMAGES > 0){
                grandImgContainer.setVisibility(View.VISIBLE);
            }else{
                grandImgContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null bitmap clears the view; resetImages and the zero-image case rely on this.
     */
    private void setSingleImage(Bitmap btmp){
        ImageView iv = findViewById(R.id.single_iv);
        iv.setImageBitmap(btmp);
    }

    private void setDualImages(Bitmap b1, Bitmap b2){
        ImageView iv1 = findViewById(R.id.dual_1);
        ImageView iv2 = findViewById(R.id.dual_2);

        iv1.setImageBitmap(b1);
        iv2.setImageBitmap(b2);
    }

    private void setTripleImages(Bitmap b1, Bitmap b2, Bitmap b3){
        ImageView iv1 = findViewById(R.id.triple_img_1);
        ImageView iv2 = findViewById(R.id.triple_img_2);
        ImageView iv3 = findViewById(R.id.triple_img_3);

        iv1.setImageBitmap(b1);
        iv2.setImageBitmap(b2);
        iv3.setImageBitmap(b3);
    }

    private void setQuadImages(Bitmap b1, Bitmap b2, Bitmap b3, Bitmap b4){
        ImageView iv1 = findViewById(R.id.quad_1mg1);
        ImageView iv2 = findViewById(R.id.quad_1mg2);
        ImageView iv3 = findViewById(R.id.quad_1mg3);
        ImageView iv4 = findViewById(R.id.quad_1mg4);

        iv1.setImageBitmap(b1);
        iv2.setImageBitmap(b2);
        iv3.setImageBitmap(b3);
        iv4.setImageBitmap(b4);
    }
    /**
     * Uses the application context and always shows a short toast, unlike the two-argument
     * overload.
     */
    private void MessageToast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
