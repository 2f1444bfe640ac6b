/*
 * Shows one listed item fetched from the server, lets the signed-in user edit its title,
 * description or price, opens a separate screen for its images, and deletes it. onCreate wires the
 * buttons and reads the item id from the intent and the user id from shared preferences, and
 * initializeVariable builds the endpoint URLs. Only then does GetItem post to the item endpoint,
 * fill the text views, pick an image display from totalImages and swap the placeholder for the
 * form. An edit runs UpdateModal, then RequestUpdate, then SetPreview once the server answers
 * SUCCESS, and the TITLE, DESC and PRICE fields keep the values the dialog pre-fills. A delete
 * runs ConfirmDeleteModal, then RequestDelete, and closes the screen on success.
 */
package com.belvotia.app.item;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUpdateActivity extends AppCompatActivity {
    private static final String TAG = ItemUpdateActivity.class.getSimpleName();
    /**
     * _formContainer is assigned only in ScreenPreference, and _deleteButton in
     * SetUpActionButtons; removePlaceHolders looks the form container up again by id instead of
     * using this field.
     */
    private LinearLayout _formContainer, _deleteButton;

    public Handler mHandler;

    /**
     * Shared image loader from the application-wide controller, passed to FeedImageView so single
     * images load through the same cache and queue as other requests.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Endpoint URLs stay null until initializeVariable appends each script name to the domain
     * returned by SystemAdministrator.
     */
    private String ITEM_URL, URL_ITEM_UPDATE, URL_ITEM_DELETE, URL_DOMAIN;
    /**
     * ITEM_ID comes from the intent extras and USER_ID from preferences. TITLE, DESC and PRICE
     * hold the last values the server confirmed, written by GetItem and SetPreview and read by
     * UpdateModal to pre-fill the edit field.
     */
    private String ITEM_ID, USER_ID, TITLE, DESC, PRICE, LOCATION;

    /**
     * Found only in GetItem's success path, so they are null until the first item response has
     * been parsed.
     */
    private TextView _title, _price, _description;

    /**
     * Boxed and null until GetItem parses totalImages; comparisons such as TOTAL_IMAGES == 2 unbox
     * it, so they must not run before that assignment.
     */
    private Integer TOTAL_IMAGES;

    /**
     * initializeVariable must run before GetItem because it sets ITEM_URL, ITEM_ID and USER_ID.
     * The try only guards building and queueing the request, since the response and its failures
     * are handled later in the Volley listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.item_update_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar cannot be null here because the toolbar was just installed as the support
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton _hideAddButton = findViewById(R.id.fab);
        _hideAddButton.hide();

        setUpButtons();
        initializeVariable();
        SetUpActionButtons();


        // No request is sent without a mobile or Wi-Fi connection in progress or established; in
        // that case the placeholder stays on screen and only a toast appears.
        if (checkInternetConenction()) {
            try {
                GetItem();
            } catch (Exception e) {
                MessageToast("An error occurred, please retry");
            }

        } else {
            MessageToast("No internet connection");
        }
    }

    /**
     * The listener reads ITEM_ID when clicked, not when it is registered, so it sees the value
     * initializeVariable sets afterwards. The id is passed under the "itemID" key.
     */
    private void setUpButtons() {
        ImageView _pickImage = findViewById(R.id.pickImage);
        _pickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle updateImages = new Bundle();
                updateImages.putString("itemID", ITEM_ID);
                Intent updateImagesIntent = new Intent(ItemUpdateActivity.this, UpdateItemImages.class);
                updateImagesIntent.putExtras(updateImages);
                startActivity(updateImagesIntent);
            }
        });
    }

    /**
     * The delete button only opens a confirmation dialog; no request goes out until the user
     * confirms there.
     */
    private void SetUpActionButtons() {
        _deleteButton = findViewById(R.id.delete_item_btn);
        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDeleteModal();
            }
        });
    }

    /**
     * Builds slides from the image URLs according to TOTAL_IMAGES: 2 uses the first two, 3 uses
     * the first three, and any other count uses all four. GetItem calls this only when the count
     * is above 1, so a count of 5 still gives four slides.
     */
    private void setImageSlider(String _image1, String _image2, String _image3, String _image4) {
        ImageSlider imageSlider = findViewById(R.id.image_slider);
        List<SlideModel> imagesList = new ArrayList<>();

        if (TOTAL_IMAGES == 2) {
            imagesList.add(new SlideModel(_image1, null, ScaleTypes.CENTER_INSIDE));
            imagesList.add(new SlideModel(_image2, null, ScaleTypes.CENTER_INSIDE));
        } else if (TOTAL_IMAGES == 3) {
            imagesList.add(new SlideModel(_image1, null, ScaleTypes.CENTER_INSIDE));
            imagesList.add(new SlideModel(_image2, null, ScaleTypes.CENTER_INSIDE));
            imagesList.add(new SlideModel(_image3, null, ScaleTypes.CENTER_INSIDE));
        } else {
            imagesList.add(new SlideModel(_image1, null, ScaleTypes.CENTER_INSIDE));
            imagesList.add(new SlideModel(_image2, null, ScaleTypes.CENTER_INSIDE));
            imagesList.add(new SlideModel(_image3, null, ScaleTypes.CENTER_INSIDE));
            imagesList.add(new SlideModel(_image4, null, ScaleTypes.CENTER_INSIDE));
        }
        imageSlider.setVisibility(View.VISIBLE);
        imageSlider.setImageList(imagesList);
    }

    /**
     * Loads the URL through the shared ImageLoader and reveals the view. Both observer callbacks
     * are empty, so a failed load changes nothing else on screen.
     */
    private void setSingleImageDisplay(String _imageUrl) {
        FeedImageView imageDisplay = findViewById(R.id.single_image_display);
        imageDisplay.setImageUrl(_imageUrl, imageLoader);
        imageDisplay.setVisibility(View.VISIBLE);
        imageDisplay.setResponseObserver(new FeedImageView.ResponseObserver() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
            }
        });

    }

    /**
     * The toolbar's up arrow behaves exactly like the back button, closing this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Estimates the screen diagonal in inches from pixels and dpi. For example, 1080x2340 px at
     * 400 dpi on both axes gives 2.7 and 5.85 inches, a diagonal of about 6.44, which falls into
     * the last branch. Every branch sets the same layout, and a diagonal of exactly 8 also lands
     * in the last branch. Any exception is swallowed.
     */
    private void ScreenPreference() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // screen diagonal in inches
            float yInches = dm.heightPixels / dm.ydpi;
            float xInches = dm.widthPixels / dm.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
            if (diagonalInches >= 6.5 && diagonalInches < 8) {
                setContentView(R.layout.item);
            } else if (diagonalInches > 8) {

                setContentView(R.layout.item);
                _formContainer = findViewById(R.id.formContainer);
                LinearLayout.LayoutParams lyputContainer = (LinearLayout.LayoutParams) _formContainer.findViewById(R.id.formContainer).getLayoutParams();

            } else {
                setContentView(R.layout.item);

            }

            // Re-enables the up arrow after the content view has been replaced.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Posts itemID and userID as form fields. A missing key, an empty arr_item_data or a body that
     * is not JSON raises JSONException, which is only printed, so the placeholder stays visible.
     */
    private void GetItem() {
        StringRequest strReq = new StringRequest(Request.Method.POST, ITEM_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject item_details = new JSONObject(response);
                    final String responseMsg = item_details.getString("response_msg");

                    // Any response_msg other than SUCCESS leaves the placeholder in place and
                    // shows only a toast.
                    if (responseMsg.equals("SUCCESS")) {
                        //fetch item details
                        JSONArray userItems = item_details.getJSONArray("arr_item_data");
                        // Only the first element of the array is used; any further entries are
                        // ignored.
                        JSONObject itemDetails = (JSONObject) userItems.get(0);

                        //find views
                        _title = findViewById(R.id.title_txt);
                        _price = findViewById(R.id.price_txt);
                        _description = findViewById(R.id.description_txt);

                        TITLE = itemDetails.getString("title");
                        _title.setText(TITLE);
                        PRICE = itemDetails.getString("price");
                        _price.setText(PRICE);

                        DESC = itemDetails.getString("description");
                        _description.setText(DESC);

                        // org.json getInt accepts a JSON number or a numeric string and throws
                        // JSONException otherwise.
                        TOTAL_IMAGES = itemDetails.getInt("totalImages");

                        //images
                        String image1 = itemDetails.getString("image_1");
                        String image2 = itemDetails.getString("image_2");
                        String image3 = itemDetails.getString("image_3");
                        String image4 = itemDetails.getString("image_4");

                        //single image viewer
                        if (TOTAL_IMAGES == 1 && !image1.equals("no_image")) {
                            setSingleImageDisplay(image1);
                        } else if (TOTAL_IMAGES > 1) {
                            //slider
                            setImageSlider(image1, image2, image3, image4);
                        } else if (TOTAL_IMAGES < 1) {
                            RelativeLayout _messageCase = findViewById(R.id.no_image_note);
                            _messageCase.setVisibility(View.VISIBLE);
                        }

                        // Reached only after every field above parsed, so the form is revealed
                        // only when it holds complete data.
                        removePlaceHolders();

                    } else {
                        //unexpected occurrence
                        MessageToast("Could not get item details");
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //check error
                if (error instanceof NetworkError) {
                    MessageToast("Network Issue");
                    error.printStackTrace();
                } else if (error instanceof ServerError) {
                    MessageToast("Host Unreachable");
                } else if (error instanceof AuthFailureError) {
                    MessageToast("Connection Failure");
                } else if (error instanceof ParseError) {
                    MessageToast("Network Issue");
                } else if (error instanceof NoConnectionError) {
                    MessageToast("Connection Issue");
                } else if (error instanceof TimeoutError) {
                    MessageToast("Host Timeout");
                }
            }
        }) {

            // Sent as a form-encoded POST body; Volley calls this when the request is executed.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("itemID", ITEM_ID);
                params.put("userID", USER_ID);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_post");
    }

    /**
     * Re-encodes text as ISO-8859-1 bytes and decodes those bytes as UTF-8. For example, the two
     * characters "Ã©" (bytes C3 A9) become "é". Returns null if a charset is unsupported, and a
     * null argument throws.
     */
    public static String convertUTF8ToString(String s) {
        try {
            return new String(s.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The reverse mapping: "é" becomes the bytes C3 A9, which read as ISO-8859-1 give "Ã©".
     * Returns null if a charset is unsupported.
     */
    public static String convertStringToUTF8(String s) {
        try {
            return new String(s.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Posts the new value with its opCode. The "Content-Type" entry travels as an ordinary form
     * field in the body, because getParams builds body parameters, not headers.
     */
    private void RequestUpdate(String opCode, String _itemDetails) {
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_ITEM_UPDATE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject item_details = new JSONObject(response);
                    String responseCode = item_details.getString("response_code");
                    // The raw response body is shown before the toast that reports the outcome.
                    MessageToast(response.toString());

                    // The field on screen, and the value the dialog pre-fills, change only after
                    // the server confirms the update.
                    if (responseCode.equals("SUCCESS")) {
                        SetPreview(opCode, _itemDetails);
                        MessageToast("Updated!");
                    } else if (responseCode.equals("ERROR_USER_VOID")) {
                        MessageToast("User void");
                    } else {
                        MessageToast("Error in Process");
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageToast("Host unreachable");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("itemID", ITEM_ID);
                params.put("itemDetails", _itemDetails);
                params.put("opCode", opCode);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_post");
    }

    /**
     * The progress dialog is not cancelable, so it blocks the screen until one of the two
     * listeners dismisses it.
     */
    private void RequestDelete() {

        final ProgressDialog loading = ProgressDialog.show(this, "", "Processing delete...", false, false);

        StringRequest request = new StringRequest(Request.Method.POST, URL_ITEM_DELETE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageToast(response);
                // Dismissed before parsing, so a malformed response cannot leave the dialog stuck
                // on screen.
                loading.dismiss();
                try {
                    JSONObject item_info = new JSONObject(response);
                    String responseCode = item_info.getString("response_code");
                    if (responseCode.equals("SUCCESS")) {

                        MessageToast("Deleted!");
                        // Closing the activity returns the user to the previous screen, since the
                        // item no longer exists.
                        finish();
                    } else {
                        MessageToast("Error in Process");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MessageToast(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                MessageToast("Host unreachable");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("itemID", ITEM_ID);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "req_post");
    }

    /**
     * The clicked view's tag supplies the operation code, which should be edit_title, edit_desc or
     * edit_price. A view without a tag makes toString throw.
     */
    public void OpenupdateModal(View v) {
        String _thisOpCode = v.getTag().toString();
        UpdateModal(_thisOpCode);
    }

    // shows the updated value in the field matching the operation
    private void SetPreview(String op, String ops) {
        // The cached field is updated together with the view, so the next edit dialog pre-fills
        // the confirmed value. An unknown op only shows a toast, even though the server has
        // already accepted the update.
        switch (op) {
            case "edit_title":
                TextView _title = findViewById(R.id.title_txt);
                _title.setText(ops);
                TITLE = ops;
                break;
            case "edit_desc":
                TextView _description = findViewById(R.id.description_txt);
                _description.setText(ops);
                DESC = ops;
                break;
            case "edit_price":
                TextView _price = findViewById(R.id.price_txt);
                _price.setText(ops);
                PRICE = ops;
                break;
            default:
                MessageToast("Unable to Update");
                break;
        }
    }

    /**
     * Builds the edit dialog for one operation and reveals just the matching EditText, pre-filled
     * from the cached value. An unknown code leaves detailsToUpdate null, so submit only shows
     * "Details required". Submitting does not dismiss the dialog; only the close button does.
     */
    private void UpdateModal(String _thisOpCode) {
        AlertDialog.Builder modalBuilder = new AlertDialog.Builder(ItemUpdateActivity.this);
        LayoutInflater m_inflater = this.getLayoutInflater();
        @SuppressLint("InflateParams") View _modal = m_inflater.inflate(R.layout.item_update_dialog, null);

        EditText detailsToUpdate = null;
        LinearLayout submitButton = _modal.findViewById(R.id.submit_comment_btn);
        TextView buttonLabel = _modal.findViewById(R.id.submit_comment_label);

        switch (_thisOpCode) {
            case "edit_desc":
                modalBuilder.setTitle("Update Description");
                detailsToUpdate = _modal.findViewById(R.id.update_details_description_txt);
                detailsToUpdate.setText(DESC);
                detailsToUpdate.setVisibility(View.VISIBLE);
                break;
            case "edit_price":
                modalBuilder.setTitle("Update Price");
                detailsToUpdate = _modal.findViewById(R.id.update_details_price_txt);
                detailsToUpdate.setText(PRICE);
                detailsToUpdate.setVisibility(View.VISIBLE);
                break;

            case "edit_title":
                modalBuilder.setTitle("Update Title");
                detailsToUpdate = _modal.findViewById(R.id.item_details_title_txt);
                detailsToUpdate.setText(TITLE);
                detailsToUpdate.setVisibility(View.VISIBLE);
                break;
        }

        // A final copy is needed because the anonymous listener can capture only effectively final
        // locals, and detailsToUpdate is reassigned in the switch.
        final EditText details = detailsToUpdate;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (details != null) {

                    String detailsToReport = details.getText().toString();
                    detailsToReport.replace(" ", "%20");
                    //commit update on item
                    RequestUpdate(_thisOpCode, detailsToReport);
                } else {
                    MessageToast("Details required");
                }
            }
        });

        // Close only dismisses the dialog; no request is sent.
        modalBuilder.setNegativeButton("close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        modalBuilder.setView(_modal);
        AlertDialog reportIssueModal = modalBuilder.create();
        reportIssueModal.show();
    }

    private void ConfirmDeleteModal() {
        AlertDialog.Builder modalBuilder = new AlertDialog.Builder(ItemUpdateActivity.this);
        modalBuilder.setTitle("Confirm Delete");
        modalBuilder.setMessage("Do you want to delete this item?");
        modalBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        // The delete request is sent only from this confirm button, and the dialog's button
        // dismisses it automatically.
        modalBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RequestDelete();
            }
        });
        AlertDialog confirmAction = modalBuilder.create();
        confirmAction.show();
    }

    /**
     * With no extras, it opens MainActivity and finishes. With no stored userID, it opens SignUp
     * and finishes. Both checks run on their own, so both screens can be started.
     */
    private void initializeVariable() {
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();

        if (extra == null) {
            Intent proceed = new Intent(ItemUpdateActivity.this, MainActivity.class);
            startActivity(proceed);
            finish();

        } else {
            // Bundle.getString returns null when the key is absent, and that null would then be
            // sent in every request.
            ITEM_ID = extra.getString("itemID");

            //domain class
            SystemAdministrator admin = new SystemAdministrator();
            // The script names are appended with no separator in between, so the domain string
            // must already end with one.
            URL_DOMAIN = admin.DomainURL();
            ITEM_URL = URL_DOMAIN + "item.php";
            URL_ITEM_UPDATE = URL_DOMAIN + "process.item.update.php";
            URL_ITEM_DELETE = URL_DOMAIN + "process.item.delete.php";
        }

        //get preferences
        SharedPreferences sharedPref = getSharedPreferences("userProfile", Context.MODE_PRIVATE);
        // The "userProfile" preferences are expected to hold the signed-in user's id; if the key
        // is missing, null triggers the sign-up redirect below.
        USER_ID = sharedPref.getString("userID", null);

        if (USER_ID == null) {
            OpenWindow(SignUp.class);
            finish();

        }
    }

    /**
     * Only starts the target screen; callers decide whether to finish this one.
     */
    private void OpenWindow(Class target) {
        Intent open = new Intent(ItemUpdateActivity.this, target);
        startActivity(open);
    }

    /**
     * Uses the application context, so it can be called safely from the Volley callbacks.
     */
    private void MessageToast(String Message) {
        Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
    }

    //remove place holder
    private void removePlaceHolders() {
        // The form container stays hidden until item data has been shown, and the placeholder
        // fills the space until then.
        LinearLayout _placeHolderContent = findViewById(R.id.item_placeholder);
        LinearLayout _mainContent = findViewById(R.id.formContainer);

        _placeHolderContent.setVisibility(View.GONE);
        _mainContent.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true if either the mobile or the Wi-Fi network is connected or connecting. The
     * DISCONNECTED branch and the final return both give false, so any other state, or a missing
     * network type, also counts as offline.
     */
    private boolean checkInternetConenction() {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec
                = (ConnectivityManager) getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without a mobile or wifi radio report no info for that network type
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
        // Check for network connections
        if (mobileState ==
                android.net.NetworkInfo.State.CONNECTED ||
                mobileState ==
                        android.net.NetworkInfo.State.CONNECTING ||
                wifiState ==
                        android.net.NetworkInfo.State.CONNECTING ||
                wifiState ==
                        android.net.NetworkInfo.State.CONNECTED) {
            // if connected with internet
            return true;
        } else if (
                mobileState ==
                        android.net.NetworkInfo.State.DISCONNECTED ||
                        wifiState ==
                                android.net.NetworkInfo.State.DISCONNECTED) {
            return false;
        }
        return false;
    }

}
