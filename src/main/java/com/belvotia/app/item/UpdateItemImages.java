package com.belvotia.app.item;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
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

/**
 * Lets the user pick up to four images for one item and uploads them one request at a time to the
 * image URL, the first one marked as the main image.
 */
public class UpdateItemImages extends AppCompatActivity {

    /*** Actionbar Components ***/
    private LinearLayout submitButton;
    /**
     * *** Text ***
     */
    private String IMAGE_UPDATE_URL = null;
    /** ** Imiage Objects */
    private final String KEY_IMAGE = "image";
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
    private Integer TOTAL_IMAGES = 0;
    /*** Item details ***/
    private String ITEM_ID = null;
    RelativeLayout _progressContainer;
    private ProgressDialog _progressDialog;
    private LinearLayout _imageUploadFrm;
    private TextView _progress;
    private String URL_DOMAIN;
    private String PROCESS_ERROR_MSG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_image_update);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //add back button at home screen
        /** @noinspection ConstantConditions*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.hide();

        _progressContainer = findViewById(R.id.progress_container);
        _imageUploadFrm = findViewById(R.id.image_upload_frm);
        _progress = findViewById(R.id.upload_progress);

        // Get the ImageView and set the bitmap
        ImageView imgV = findViewById(R.id.pickImage);
        TextView clearImageView = findViewById(R.id.clearImages);
        submitButton = findViewById(R.id.submitButton);

        initialise_values();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    /*** check internet connection first ***/
                    if(!checkInternetConenction()){
                        MessageToast("No internet connection");
                    }else{

                        // A count of zero means nothing usable was picked, so no request is sent.
                        if (TOTAL_IMAGES > 0) {

                            //start process

                            Integer imageLooper = 1;
                            //Loop image submission
                            String Progressvalue = "Uploading("+imageLooper+"/"+TOTAL_IMAGES+")...";
                            UploadInProgress(true, Progressvalue);
                            SubmitImage(imageLooper);

                        } else {
                            MessageToast("Select Image");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //Upload image from picker
        imgV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (ActivityCompat.checkSelfPermission(UpdateItemImages.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UpdateItemImages.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);
                    // Returns after asking for permission, so the picker opens only on a later tap
                    // once access is granted.
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Allowing multiple selection makes the picker return ClipData. Request code 1
                // must match the check in onActivityResult.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        });

        //Clear Images
        clearImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetImages();
            }
        });
    }


    private void UploadInProgress(boolean inProcess, String tracker){
        //set progress text
        _progress.setText(tracker);
        // The text is set even when hiding the progress view, and a null tracker clears it.
        if(inProcess){
            _imageUploadFrm.setVisibility(View.GONE);
            _progressContainer.setVisibility(View.VISIBLE);
        }else{
            _progressContainer.setVisibility(View.GONE);
            _imageUploadFrm.setVisibility(View.VISIBLE);
        }
    }



    //back button action method
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /*** Image Handling ***/

    //Reset and multiple displays
    private void resetImages(){
        TOTAL_IMAGES = 0;
        setSingleImage(null);
        setDualImages(null, null);
        setTripleImages(null, null, null);
        setQuadImages(null, null, null, null);
        // The bitmap fields are kept, but a TOTAL_IMAGES of 0 blocks submit until a new pick
        // replaces them.
        LinearLayout no_image_tag = findViewById(R.id.grand_image_container);no_image_tag.setVisibility(View.GONE);
    }



    /**
     * loop is 1-based and selects which bitmap slot is sent. Each call queues exactly one request,
     * and the next call is made only from the success listener.
     */
    private void SubmitImage(final Integer loop){

        /*** Start process ***/
        StringRequest stringRequest = new StringRequest(Request.Method.POST, IMAGE_UPDATE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Give response message

                        String Progressvalue = "Uploading("+loop+"/"+TOTAL_IMAGES+")...";
                        UploadInProgress(true, Progressvalue);
                        if(response.equals("UPLOAD_SUCCESS")){
                            //check if image count is completed
                            if(loop < TOTAL_IMAGES){
                                //proceed with loop value
                                SubmitImage(loop + 1);
                            }else{
                                //Reset upload form & clear image cach & inform user upload is completed...
                                resetImages();
                                //used to track progress to show complition
                                // The progress view stays visible with the completion text, and
                                // the form stays hidden after a full upload.
                                UploadInProgress(true, getResources().getString(R.string.upload_complete));
                            }
                        }else{
                            // Any other response body stops the chain, so no further images are
                            // sent, and the form comes back for another try.
                            MessageToast("Error",1);
                            UploadInProgress(false, null);
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String message = null;
                        if (volleyError instanceof NetworkError) {
                            message = "Network Issue";
                        } else if (volleyError instanceof ServerError) {
                            message = "Host Issue";
                        } else if (volleyError instanceof AuthFailureError) {
                            message = "Connection Failure";
                        } else if (volleyError instanceof ParseError) {
                            message = "Network Issue";
                        } else if (volleyError instanceof NoConnectionError) {
                            message = "Connection Issue";
                        } else if (volleyError instanceof TimeoutError) {
                            message = "Host Timeout Issue";
                        }

                        //display error message then reset process
                        if (message != null) {
                            MessageToast(message, 1);
                        }

                        // Every error restores the form. A toast appears only for the listed error
                        // types.
                        UploadInProgress(false, null);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                //initiate data parameter declaration
                String isMainImage = "no";
                //loop images
                String encodedImage = "no_image";

                // When a slot's bitmap is null, getStringImage returns null and "no_image" is sent
                // instead. Only loop 1 sets isMainImage to "yes".
                if(loop == 1){
                    //pass first image from parsed image array
                    if(getStringImage(bitmap1) != null){
                        encodedImage = getStringImage(bitmap1);
                    }

                    isMainImage = "yes";

                }else if (loop == 2){
                    //pass second image from parsed image array
                    if(getStringImage(bitmap2) != null){
                        encodedImage = getStringImage(bitmap2);
                    }

                }else if (loop == 3){
                    //pass third image from parsed image array
                    if(getStringImage(bitmap3) != null){
                        encodedImage = getStringImage(bitmap3);
                    }

                }else if (loop == 4){
                    //pass fourth image from parsed image array
                    if(getStringImage(bitmap4) != null){
                        encodedImage = getStringImage(bitmap4);
                    }

                }else{
                    //void - no images
                    encodedImage = null;
                }

                //Create parameters
                Map<String, String> params = new Hashtable<>();
                //Adding parameters
                params.put(KEY_IMAGE, encodedImage);
                params.put("isMainImage", isMainImage);
                params.put("itemID", ITEM_ID);
                //return parameters
                return params;
            }
        };

        // 30000 ms timeout with Volley's default retry count and backoff multiplier (one retry,
        // 1.0), so the retry also waits 30000 ms, up to about 60 s per image.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }









    public String getStringImage(Bitmap bmp){
        //if image is not null then pass else block &
        // skip image upload process while passing array number
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100 is near lossless but large. Base64.DEFAULT also inserts line
            // breaks into the encoded text.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            return Base64.encodeToString(imageBytes, Base64.DEFAULT);

        }catch (NullPointerException e) {
            return null;
        }



    }



    /**
     * The the internet connection status
     * @return connection status
     */
    private boolean checkInternetConenction() {
        boolean internetStatus = false;
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTING state also counts as online, and when no branch matches the result stays
        // false.
        // devices without a mobile or wifi radio report no info for that network type
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
        if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING || wifiState == NetworkInfo.State.CONNECTING || wifiState == NetworkInfo.State.CONNECTED) {
            internetStatus = true;
        } else if (mobileState == NetworkInfo.State.DISCONNECTED || wifiState == NetworkInfo.State.DISCONNECTED) {
            internetStatus = false;
        }
        return internetStatus;
    }


    /**
     *
     * @param message - message to be displayed
     * @param impact - the length of message to be displayed
     * 1 = Short duration
     * otherwise = Long duration
     */
    private void MessageToast(String message, int impact){
        // An impact of 1 gives a short toast, and any other value gives a long one.
        if(impact == 1){
            //short duration
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }else{
            //long duration
            Toast.makeText(this, message,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * initialise Values
     */
    private void initialise_values(){
        //Set activity title
        setTitle("Update Image");
        //retrieve bundle item
        Bundle extras = getIntent().getExtras();
        // finish() does not end this method, so the URL setup below still runs when no item ID is
        // passed.
        ITEM_ID = extras.getString("itemID",null);
        //Close activity if item ID is empty/null
        if(ITEM_ID == null){
            // close this activity if no item id is found
            finish();
        }

        //load domain url
        SystemAdministrator system = new SystemAdministrator();
        URL_DOMAIN = system.DomainURL();
        IMAGE_UPDATE_URL = URL_DOMAIN +"library/process.image.php";

    }




    /** ** Image display settings and processing ***/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        /**Activity Results for Gallery uploads**/
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //get the main relative layout
            RelativeLayout singleImageDisplay = findViewById(R.id.single_image_display);
            RelativeLayout dualImageDisplay = findViewById(R.id.dual_image_display);
            RelativeLayout tripleImageDisplay = findViewById(R.id.triple_image_display);
            RelativeLayout quadImageDisplay = findViewById(R.id.quad_image_display);

            //Get the selected images from the Intent object
            List<Bitmap> imagesList = new ArrayList<>();
            ClipData clipData = data.getClipData();
            Uri actual_uri;
            // The count is reset before reading the new selection, so a pick that yields no images
            // leaves zero and blocks submission.
            TOTAL_IMAGES = 0; //reset values to zero

            //Get the item quantity images layout
            LinearLayout no_image_tag = findViewById(R.id.grand_image_container);

            if (clipData != null) {
                // Multiple images were selected
                actual_uri = null;
                // Images whose stream cannot be opened are skipped and not counted, so later
                // images move up into the lower slots. Only the first four fill the four slots.
                for (int i = 0; i < clipData.getItemCount() && TOTAL_IMAGES < 4; i++) {
                    //Get the selected image(s) uri
                    actual_uri = clipData.getItemAt(i).getUri();

                    //Convert an Uri value to a bitmap image
                    try (InputStream imageStream = getContentResolver().openInputStream(actual_uri)) {

                        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                        /** ** Add the Bitmap to array List ** **/
                        imagesList.add(bitmap);
                        TOTAL_IMAGES = TOTAL_IMAGES + 1;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            } else {
                /**A single image was selected**/
                //Load uri image as a bit map
                actual_uri = data.getData();

                //Convert an Uri value to a bitmap image
                try (InputStream imageStream = getContentResolver().openInputStream(actual_uri)) {

                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                    /** ** Add the Bitmap to array List ** **/
                    imagesList.add(bitmap);
                    TOTAL_IMAGES = 1;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // pass image/s to imageviews
            // Update the entire head view
            if (TOTAL_IMAGES < 1) {
                //Reset images
                setSingleImage(null);
                setDualImages(null, null);
                setTripleImages(null, null, null);
                setQuadImages(null, null, null, null);
            } else if (TOTAL_IMAGES == 1) {
                setSingleImage(imagesList.get(0));

                //display single image indicator
                singleImageDisplay.setVisibility(View.VISIBLE);
                dualImageDisplay.setVisibility(View.GONE);
                tripleImageDisplay.setVisibility(View.GONE);
                quadImageDisplay.setVisibility(View.GONE);

                //Load uri image as a bit map
                // kept as the main image if actual_uri, the last one picked, cannot be reloaded
                bitmap1 = imagesList.get(0);
                try {
                    //load images
                    bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), actual_uri);
                    bitmap2 = null;
                    bitmap3 = null;
                    bitmap4 = null;

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (TOTAL_IMAGES == 2) {
                setDualImages(imagesList.get(0), imagesList.get(1));

                //display dual images indicator
                singleImageDisplay.setVisibility(View.GONE);
                dualImageDisplay.setVisibility(View.VISIBLE);
                tripleImageDisplay.setVisibility(View.GONE);
                quadImageDisplay.setVisibility(View.GONE);

                //keep images for upload
                bitmap1 = imagesList.get(0);
                bitmap2 = imagesList.get(1);
                bitmap3 = null;
                bitmap4 = null;


            } else if (TOTAL_IMAGES == 3) {
                setTripleImages(imagesList.get(0), imagesList.get(1), imagesList.get(2));

                //display triple images indicator
                singleImageDisplay.setVisibility(View.GONE);
                dualImageDisplay.setVisibility(View.GONE);
                tripleImageDisplay.setVisibility(View.VISIBLE);
                quadImageDisplay.setVisibility(View.GONE);

                //keep images for upload
                bitmap1 = imagesList.get(0);
                bitmap2 = imagesList.get(1);
                bitmap3 = imagesList.get(2);
                bitmap4 = null;


            } else if (TOTAL_IMAGES > 3) {
                setQuadImages(imagesList.get(0), imagesList.get(1), imagesList.get(2), imagesList.get(3));

                //display all 4 images indicator
                singleImageDisplay.setVisibility(View.GONE);
                dualImageDisplay.setVisibility(View.GONE);
                tripleImageDisplay.setVisibility(View.GONE);
                quadImageDisplay.setVisibility(View.VISIBLE);

                //keep images for upload
                bitmap1 = imagesList.get(0);
                bitmap2 = imagesList.get(1);
                bitmap3 = imagesList.get(2);
                bitmap4 = imagesList.get(3);


            }

            //Show number of image indicator
            if (TOTAL_IMAGES > 0) {
                no_image_tag.setVisibility(View.VISIBLE);
            } else {
                no_image_tag.setVisibility(View.GONE);
            }


        }


    }








    private void setSingleImage(Bitmap bitmap){
        //1 image imageview
        ImageView iv_1 = findViewById(R.id.single_iv);

        //Set an image within the the "imageview"
        iv_1.setImageBitmap(bitmap);
    }

    private void setDualImages(Bitmap bmap1, Bitmap bmap2){
        //Set imageviews
        ImageView iv_1 = findViewById(R.id.dual_1);
        ImageView iv_2 = findViewById(R.id.dual_2);

        //Set an image within the the individual "imageviews"
        iv_1.setImageBitmap(bmap1);
        iv_2.setImageBitmap(bmap2);
    }

    private void setTripleImages(Bitmap bmap1, Bitmap bmap2, Bitmap bmap3){
        //Set imageviews
        ImageView iv_1 = findViewById(R.id.triple_img_1);
        ImageView iv_2 = findViewById(R.id.triple_img_2);
        ImageView iv_3 = findViewById(R.id.triple_img_3);

        //Set an image within the the individual "imageviews"
        iv_1.setImageBitmap(bmap1);
        iv_2.setImageBitmap(bmap2);
        iv_3.setImageBitmap(bmap3);
    }

    private void setQuadImages(Bitmap bmap1, Bitmap bmap2, Bitmap bmap3, Bitmap bmap4 ){
        //Set imageviews
        ImageView iv_1 = findViewById(R.id.quad_1mg1);
        ImageView iv_2 = findViewById(R.id.quad_1mg2);
        ImageView iv_3 = findViewById(R.id.quad_1mg3);
        ImageView iv_4 = findViewById(R.id.quad_1mg4);

        //Set an image within the the individual "imageviews"
        iv_1.setImageBitmap(bmap1);
        iv_2.setImageBitmap(bmap2);
        iv_3.setImageBitmap(bmap3);
        iv_4.setImageBitmap(bmap4);
    }


    /**
     * Displays messages using Toast for easy access and usability
     * @param message - message to be displayed
     */
    private void MessageToast(String message){
        Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
    }





}
