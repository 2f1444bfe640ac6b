package com.belvotia.app.item;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.SystemAdministrator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows the stored hotline, city and country and sends one edited field at a time to
 * the profile update endpoint. Shown values come from the "userProfile" preferences.
 */
public class ProfileUpdate extends AppCompatActivity {
	private String URL_DOMAIN,URL_PROFILE_UPDATE, USER_ID, USER_HOTLINE, USER_CITY, USER_COUNTRY, PHONE_UPDATE_VERIFICATION_CODE, we_are_updating_code;
	private LinearLayout hotlineUpdateBtn,cityUpdateBtn,countryUpdateBtn;
	private ProgressDialog pDialog;
	private TextView _myHotline,_myCity,_myCountry;
	private EditText _hotline,_city;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_update);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.hide();

		pDialog = new ProgressDialog(this);
		// display wait progress widget
		pDialog.setCancelable(false);

		// Must run before the userID check and before the text views are filled, because it loads
		// USER_ID and the three displayed fields.
		setValues();

		// With no stored userID the sign-up screen opens and this activity finishes. finish() does
		// not return early, so the view setup below still runs.
		if(USER_ID == null){
			StartActivity(SignUp.class);
			finish();
		}

		// Page Values
		_myCity = findViewById(R.id.city);
		_myCountry = findViewById(R.id.country);
		_myHotline = findViewById(R.id.hotline);
		// A key that was never saved gives null here, which leaves the view empty.
		_myCity.setText(USER_CITY);
		_myHotline.setText(USER_HOTLINE);
		_myCountry.setText(USER_COUNTRY);

	}


	/**
	 * Builds the dialog for one field. updateGuide is "edit_hotline", "edit_city" or
	 * "edit_country". Any other value hides every input, and OK then only shows "Request
	 * Inhibited".
	 */
	private void UpdateModal(String updateGuide){
		final AlertDialog.Builder updateBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.update_modal, null);
		final LinearLayout okButton = dialogView.findViewById(R.id.ok_button);
		final TextView hotline_txt = dialogView.findViewById(R.id.user_hotline_txt);
		final TextView cityTxt = dialogView.findViewById(R.id.user_city_txt);
		final Spinner country_txt = dialogView.findViewById(R.id.user_country_select);
		final TextView btnLable = dialogView.findViewById(R.id.updateButtonLabel);

		updateBuilder.setTitle("Update");
		// Kept on the instance because the OK click listener reads it later.
		this.we_are_updating_code = updateGuide;

		if(we_are_updating_code.equals("edit_hotline")){
			hotline_txt.setVisibility(View.VISIBLE);
		}
		else 	if(we_are_updating_code.equals("edit_city")){
			cityTxt.setVisibility(View.VISIBLE);
		}
		else 	if(we_are_updating_code.equals("edit_country")){
			country_txt.setVisibility(View.VISIBLE);
		}
		else{
			hotline_txt.setVisibility(View.GONE);
			cityTxt.setVisibility(View.GONE);
			country_txt.setVisibility(View.GONE);
		}
		updateBuilder.setView(dialogView);
		final AlertDialog updateModal = updateBuilder.create();
		/**
		 * Process Update request
		 *
		 * */
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ensure we have an internet connection and no update is running
				if(InternetConenction() && !UPDATE_IN_PROGRESS){
					okButton.setClickable(false);
					btnLable.setText("Updating...");
					UPDATE_IN_PROGRESS = true;

					if(we_are_updating_code.equals("edit_hotline")) {
						USER_HOTLINE =  hotline_txt.getText().toString();
						// Ensure that hotline is long enough
						if(USER_HOTLINE.length() > 9){
							// Good to go!
							USER_HOTLINE = formatHotline(USER_HOTLINE);
							// send Update request
							RequestUpdate("UPDATE_HOTLINE",USER_HOTLINE);
						}
						else {
							// Display Error Message
							String REQUIRED_HOTLINE =  getResources().getString(R.string.provide_whatsapp_line);
							MessageToast(REQUIRED_HOTLINE);
						}
					}
					else if(we_are_updating_code.equals("edit_city")) {
						USER_CITY =  cityTxt.getText().toString();
						// A city needs at least 4 characters, e.g. "Lima" passes and "Rio" is
						// rejected.
						if(USER_CITY.length() > 3){
							RequestUpdate("UPDATE_CITY",USER_CITY);
						}
						else {
							// Display Error Message
							String REQUIRED_CITY =  "Provide details";
							MessageToast(REQUIRED_CITY);
						}
					}
					else if(we_are_updating_code.equals("edit_country")) {
						// The country sent is the text of the spinner's selected row view, not an
						// index.
						TextView textView = (TextView) country_txt.getSelectedView();
						USER_COUNTRY = textView.getText().toString();
						RequestUpdate("UPDATE_COUNTRY",USER_COUNTRY);
					}
					else {
						String REQUEST_VOIDED =  "Request Inhibited";
						MessageToast(REQUEST_VOIDED);
					}
					UPDATE_IN_PROGRESS = false;

					okButton.setClickable(true);
					btnLable.setText("Update");
				}

			}
		});
		// Display Modal
		updateModal.show();
	}


	/**
	 * Click target for the editable rows. The view's tag picks which field the dialog edits.
	 */
	public void OpenupdateModal(View view) {
		// Display Update modal
		UpdateModal(view.getTag().toString());
	}
	
	
	/**
	 * Posts userID, the new value and the operation code as form parameters. Preferences change
	 * only when response_msg is "SUCCESS". Other replies, unparsable JSON and network errors only
	 * show a toast.
	 */
	private void RequestUpdate(final String _opCode, final String _userDetail){
		StringRequest postRequest = new StringRequest(Request.Method.POST, URL_PROFILE_UPDATE,
				new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response) {
				
				try {
					// convert String to JSON data
					JSONObject responseJson = new JSONObject(response);
					// Get JSON String response message
					String _response_msg = responseJson.getString("response_msg");
					// Store the updated detail locally
					if(_response_msg.equals("SUCCESS")){
						// The request opCode is reused as the saveUser switch key, so the codes
						// sent and the case labels there must stay identical.
						saveUser(_opCode,_userDetail);
						MessageToast("Updated!");
					}
					// Invalid USER PROFILE ID
					else if(_response_msg.equals("ERROR_USER_VOID")){
						MessageToast("User void");
					}
					else {
						MessageToast("Error in Process");
					}
				} catch (JSONException e) {
					MessageToast("Error in Process");
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MessageToast("Host unreachable");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userID", USER_ID);
				params.put("userDetail", _userDetail);
				params.put("opCode", _opCode);
				return params;
			}
		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(postRequest, "req_post");
	}
	
	
	/**
	 * Writes one profile field under the key that setValues reads back, so the two sets of key
	 * names must match. A hotline save also sets isMember to true. An unknown code writes nothing
	 * and shows "Details Required".
	 */
	private void saveUser(final String _opCode, String _userDetail){
		SharedPreferences startUpPreference = getSharedPreferences("userProfile", MODE_PRIVATE );
		SharedPreferences.Editor prefEdit = startUpPreference.edit();
		switch (_opCode) {
			case "USER_ID":
				prefEdit.putString("userID",_userDetail);
				break;
			case "UPDATE_HOTLINE":
				prefEdit.putString("userHotline",_userDetail);
				prefEdit.putBoolean("isMember",true);
				// Amend Item view access and Status
				MainActivity	MainActivityObj = new MainActivity();
				MainActivityObj.userIsMember = true;
				break;
			case "UPDATE_CITY":
				prefEdit.putString("userCity",_userDetail);
				break;
			case "UPDATE_COUNTRY":
				prefEdit.putString("userCountry",_userDetail);
				break;
			default:
				MessageToast("Details Required");
				break;
		}
		// apply() writes in the background. The in-memory preferences are updated at once, so a
		// later read in this process sees the new value.
		prefEdit.apply();
	}
	
	
	
	
	/**
	 * Formats the number for the network's country ISO code, upper-cased, e.g. "us" becomes "US".
	 * Any exception is caught. Where nothing could be formatted, as with no network country, the
	 * number is returned as typed.
	 */
	private String formatHotline(String _hotline) {
		String formattedHotline = null;
		try {
			TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
			String countryCode = telephonyManager.getNetworkCountryIso().toUpperCase();
			formattedHotline = PhoneNumberUtils.formatNumber(_hotline, countryCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedHotline != null ? formattedHotline : _hotline;
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button; go back.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}



	/**
	 * Redirect to selected activity
	 */
	private void StartActivity(Class toThisActivity){

		Intent newIntent = new Intent(this, toThisActivity);
			startActivity(newIntent);
	}


	/**
	 * Check internet presence
	 * @return True on available connection and False if absent
	 */
	private boolean InternetConenction(){
		boolean internetisConnected = false;
		ConnectivityManager connectivityManager =
				(ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		try{
			// devices without a mobile or wifi radio report no info for that network type
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
			NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
			if (mobileState == NetworkInfo.State.CONNECTED ||
					mobileState == NetworkInfo.State.CONNECTING ||
					wifiState == NetworkInfo.State.CONNECTING ||
					wifiState == NetworkInfo.State.CONNECTED ) {

				// Connected or connecting over mobile or WIFI
				internetisConnected = true;

			} else {

				// Display No Internet Connection.
				MessageToast("No Internet Connection");
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return internetisConnected;
	}

    /**
     * Show short Toast Message
     * @param _Message text to display
     *
     */
    private void MessageToast(String _Message){
        Toast.makeText(getApplicationContext(), _Message, Toast.LENGTH_SHORT).show();
    }
	// Declare Unique View vars
    public boolean isLoading = false;
	private boolean UPDATE_IN_PROGRESS = false;
	// Declare handler and footernoteViews for View Changes
    public Handler mHandler;
	public View ftView;
	ProgressBar bar;
		/**
	 * Get user stored settings though {@link SharedPreferences}
	 *
	 * Keys includes
	 * 	  1.userID
	 * 	  2.userCity
	 * 	  3.userCountry
	 * 	  4.userHotline
	 *
	 */
	private void setValues(){
		// Get user preferences
		SharedPreferences userProfile = getSharedPreferences("userProfile", MODE_PRIVATE);
		// Get user saved data
		USER_ID = userProfile.getString("userID",null);
		USER_CITY = userProfile.getString("userCity",null);
		USER_COUNTRY = userProfile.getString("userCountry",null);
		USER_HOTLINE = userProfile.getString("userHotline",null);
		// Update Url Domain and sending url
		URL_DOMAIN = new SystemAdministrator().DomainURL();
		// The path is appended without a separator, so the domain string must end with "/".
		URL_PROFILE_UPDATE = URL_DOMAIN+"user/process.user.update.php";

	}
}
