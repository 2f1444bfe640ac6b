package com.belvotia.app.item;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvotia.app.item.adapter.ItemSearchListAdapter;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.ItemSearch;
import com.belvotia.app.item.data.SystemAdministrator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen. Submitting a keyword loads the first page of results. Scrolling to the last row
 * queues a request for more rows.
 */
public class SearchActivity extends AppCompatActivity {
    // Declare list ArrayList, Adapters, ListView, ProgressDialog
    private ItemSearchListAdapter listAdapter;
	private ProgressDialog pDialog;
	private ListView mySearchListView;

    // Declare string variables
	private String KEY_WORD,URL_SEARCH, URL_DOMAIN, USER_ID,USER_DEVICE;

	// Grouping initial grouping (start limit) value
	private int GROUP_NO = 0;
    private List<ItemSearch> ListItemSearch;
    private RelativeLayout noticeContainer;
	public boolean isLoading = false;
    private LinearLayout _loadingNote; 
	private TextView _noticeText;
	public Handler mHandler;
    private LinearLayout followBtn;
    private EditText _keyword;
	public View ftView; 
	ProgressBar bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

 		// Created on the main thread, so handleMessage runs there. Worker threads use it to reach
 		// the adapter.
 		mHandler = new MyHandler();

		// Initiate view
        mySearchListView = findViewById(R.id.myseach_lv);
        // display wait progress widget
        pDialog = new ProgressDialog(this);
        // display wait progress widget
        pDialog.setCancelable(false);

		// Each new screen starts at page group 0 with no page load marked running.
		GROUP_NO = 0;
		isLoading = false;
		// Load user ID and domain
		setValues();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Show notice board or change information in Notice Board
     *
     * @param _noticedTXT Notice to be displayed
     * @param _state "show" displays the container, anything else hides it
	 */
    private void NoticeBanner(String _noticedTXT,String _state){
    	// Display result info
		noticeContainer = findViewById(R.id.notice_container);
		// Any state other than "show" hides the banner and ignores the text, so null text is
		// allowed when hiding.
		if(_state.equals("show")) {
			noticeContainer.setVisibility(View.VISIBLE);
			_noticeText = findViewById(R.id.notice_txt);
			// Display message
			_noticeText.setText(_noticedTXT);
		}
		else {
			noticeContainer.setVisibility(View.GONE);
		}
	}


	/**
	 * Set search list visibility
	 *
     * @param _state Displays container contents
     *
	 */
	private void SearchListView(String _state){
        mySearchListView = findViewById(R.id.myseach_lv);
		if(_state.equals("show")) {
            mySearchListView.setVisibility(View.VISIBLE);
		}
		else {
            mySearchListView.setVisibility(View.GONE);
		}
	}



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
	    
	    
		// Locate search MenuItem
        MenuItem searchItem = menu.findItem(R.id.item_search);
        // Fetch its SearchView
        SearchView searcher = (SearchView) searchItem.getActionView();
        // Activate Search implementer
	    searcher.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	    	@Override
	    	public boolean onQueryTextSubmit(String query) {
	    		// Kept in a field because page requests rebuild the URL from the current keyword.
	    		KEY_WORD = query;
			/* Precaution to ensure short user keyword does not cast
			 *  multiple query mostly from hitting keyboard key twice
			 */
	    			if(KEY_WORD.length() > 1){
	    				// Check if internet is present
				        if(WeHaveInternetConnection()){
							// The list stays hidden until results are parsed. Meanwhile the banner
							// shows progress.
							SearchListView("hide");
							NoticeBanner("Searching...", "show");
							LoadSearchResults();// Process Request		    					
				        } 
				        else {
							NoticeBanner("No Internet connection", "show");
						}
	    			}
	    			
	    		// Returning false also lets the SearchView run its default submit handling.
	    		return false;
	    	}
	    	
	    	@Override
	    	public boolean onQueryTextChange(String newText) {
	    		return false;
	    	}
	    });
	    
        // Return true to display menu
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Process Item details for viewing
	 *
	 * @param view parameter is item to be viewed
	 */
	public void viewItem(View view) {
		String itemID;
		// The tag must be "<prefix>_<itemID>", e.g. "item_42" gives "42". A tag without "_" throws
		// ArrayIndexOutOfBoundsException.
		String[] InfoArray = view.getTag().toString().split("_");
		itemID = InfoArray[1];

		// pass item ID to item page for further processing
		Bundle bundle = new Bundle();
		bundle.putString("itemID", itemID);

		Intent intent = new Intent(SearchActivity.this, Item.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

    /**
	 * Load feeds of search result
     *
	 */
	private void LoadSearchResults(){
		GROUP_NO = 0; // each keyword starts from its first page

        // Make request with JSON URL_SEARCH
		 URL_SEARCH = URL_DOMAIN + "search.php?q="+
				Uri.encode(KEY_WORD)+
				"&group_no="+
				GROUP_NO+
				"&userID="+
				USER_ID;

				// The URL above encodes the keyword, e.g. "red shoes" is sent as q=red%20shoes
				// with group_no=0 for the first page.
				ListItemSearch = new ArrayList<>();
				// Every search replaces both the list and the adapter, so rows from an earlier
				// keyword are dropped.
				listAdapter = new ItemSearchListAdapter(this,ListItemSearch,USER_DEVICE);
				mySearchListView.setAdapter(listAdapter);
				// Update Adapter
				JsonObjectRequest	jsonReq = new JsonObjectRequest(Request.Method.GET,
						URL_SEARCH, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (null != response) {
							NoticeBanner("", "hide");
							parseJsonItemSearchFeed(response);
						}
						else{
							NoticeBanner("No results found", "show");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						NoticeBanner("Unable to process query, please retry", "show");
						e.printStackTrace();
						VolleyLog.d("TAG", "Error: " + e.toString());
					}
				});
				// Adding request to request queue
				AppController.getInstance().addToRequestQueue(jsonReq);
		// Add item passed through intent extras, if any
		Bundle extras = getIntent().getExtras();
		// Runs before the queued response is delivered on the main thread, so an item passed in
		// the intent appears above the parsed results.
		if (extras != null){
			if(extras.getString("itemID") != null){
				setItemValues(extras.getString("itemID"),
						extras.getString("title"),
						extras.getString("price"),
						extras.getString("totalViews"),
						extras.getString("itemImage"));
			}
		}

		// Re-installed after every search, which also clears isLoading.
		initialiseScrollListener();
	}



	private void initialiseScrollListener() {
        isLoading = false;
		mySearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load more results once the last item is visible
				if (view.getLastVisiblePosition() == (totalItemCount - 1)) {
					// More rows are requested only when the list has at least 10 entries, e.g. a
					// first page of 9 rows never pages.
					if (mySearchListView.getCount() >= 10 && !isLoading) {
						GROUP_NO++;
						(new ThreadGetMoreData()).start();
					}
				}
			}
		});

	}
	
	
	/**
	 * The worker thread only builds and queues the request. The page arrives in the Volley
	 * listener and is handed to mHandler.
	 */
	public class ThreadGetMoreData extends Thread {
		@Override
			public void run() {
			// Send Start message to handler
				mHandler.sendEmptyMessage(0);
			// Make request with JSON URL_SEARCH
			URL_SEARCH = URL_DOMAIN + "search.php?q="+
					Uri.encode(KEY_WORD)+
					"&group_no="+
					GROUP_NO+
					"&userID="+
					USER_ID;

			JsonObjectRequest	jsonReq = new JsonObjectRequest(Request.Method.GET,
					URL_SEARCH, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (null != response) {

						ArrayList<ItemSearch>	itemSearchPerPage = JsonFeedPage(response);

						// A what=1 message carries ArrayList<ItemSearch>, and MyHandler casts obj
						// to exactly that type.
						Message msg = mHandler.obtainMessage(1, itemSearchPerPage);
						mHandler.sendMessage(msg);
					}
					else{
						MessageToast("No more results");
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError e) {
					e.printStackTrace();
				}
			});
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonReq);
			
			}
		}
	
	
	/**
	 * Only what=1 is handled. The what=0 start message is ignored.
	 */
	public class MyHandler extends Handler{
		@Override
			public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Add new post items to Adapter
					listAdapter.addListItemToAdapter((ArrayList<ItemSearch>) msg.obj);
					break;
				}
			}
		}
	
	
	
	
    /**
	 * Parse JSONobject details and start displaying
     * @param response search results to be parsed
	 */
	private void parseJsonItemSearchFeed(JSONObject response) {
		try {
			JSONArray itemSearchArray = response.getJSONArray("item_search_results");

			// An empty array leaves the list hidden and names the keyword in upper case, e.g. "No
			// results found for SHOES".
			if(itemSearchArray.length() < 1){
	        	NoticeBanner("No results found for "+KEY_WORD.toUpperCase(), "show");
		        
			}
			else{
	        	NoticeBanner(null, "hide");
	        	SearchListView("show");
				for (int i = 0; i < itemSearchArray.length(); i++) {
					JSONObject row = (JSONObject) itemSearchArray.get(i);

					ItemSearch item = new ItemSearch();
						
						// getString throws on a missing key and ends the loop. Rows added before
						// that stay, but notifyDataSetChanged is skipped.
						item.setID(row.getString("itemID"));
						item.setItemPrice(row.getString("price"));
						item.setItemTitle(row.getString("title"));
						item.setLocation(row.getString("location"));

						// JSON null is stored as Java null. getString would instead return the
						// text "null".
						String itemImage = (row.isNull("itemImage") ? null : row
								.getString("itemImage"));
						item.setImage(itemImage);
						ListItemSearch.add(item);
				}
				
			
			 // notify data changes to list adapter
				listAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private void setItemValues(String _itemID,String _title, String _price, String _totalViews,String _imageURL){
        ItemSearch item = new ItemSearch();
        item.setID(_itemID);
        item.setItemTitle(_title);
        item.setItemPrice(_price);
        item.setLocation(_totalViews);
        item.setImage(_imageURL);
        ListItemSearch.add(item);
        listAdapter.notifyDataSetChanged();
    }
		
	private void AddFooterView(){
		mySearchListView.addFooterView(ftView);
		
	}
	public void RemoveFooterView(){
		
	}
	

	// Check internet connection
	private boolean WeHaveInternetConnection() {
		boolean isConnected = false;
		ConnectivityManager cm =
		        (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// devices without a mobile or wifi radio report no info for that network type
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
		if (mobileState == NetworkInfo.State.CONNECTED ||
		    mobileState == NetworkInfo.State.CONNECTING ||
		    wifiState == NetworkInfo.State.CONNECTING ||
		    wifiState == NetworkInfo.State.CONNECTED ) {
			//we are connected to a network
			isConnected = true;
			}
		else if (
				mobileState == NetworkInfo.State.DISCONNECTED ||
			    wifiState == NetworkInfo.State.DISCONNECTED  ) {
					}
		return isConnected;
	}


    /**
	 * Display text Toast Message
     *
     * @param _message {@link String } holding input text Message
	 */
    private void MessageToast(String _message){
        Toast.makeText(getApplicationContext(), _message, Toast.LENGTH_SHORT).show();
    }
	
	
	
    /*
     * Parse one page of search results from {@param JSONObject }
     */
    private ArrayList<ItemSearch> JsonFeedPage(JSONObject response) {
        // On a JSONException, the rows parsed so far are returned, possibly none.
        ArrayList<ItemSearch> itemSearchListsPerPage = new ArrayList<>();
        try {
            JSONArray itemSearchArray = response.getJSONArray("item_search_results");

            for (int i = 0; i < itemSearchArray.length(); i++) {
                JSONObject row = (JSONObject) itemSearchArray.get(i);

                String itemImage = (row.isNull("itemImage") ? null : row
                        .getString("itemImage"));
					// Constructor order is id, title, price, image, location. Image comes before
					// location, unlike the setter sequence used for the first page.
					ItemSearch  _item = new ItemSearch(
                        row.getString("itemID"),
                        row.getString("title"),
                        row.getString("price"),
                        itemImage,
                        row.getString("location")
                    );
                itemSearchListsPerPage.add(_item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    return itemSearchListsPerPage;
    }


	/**
	 * Loads only userID and the domain. The search URLs are built from these two values.
	 */
	private void setValues(){
			// Get user preferences
			SharedPreferences userProfile = getSharedPreferences("userProfile", MODE_PRIVATE);
			// Get user saved data
			USER_ID = userProfile.getString("userID",null);

			// Update Url Domain and sending url
			URL_DOMAIN = new SystemAdministrator().DomainURL();

		}
	
	
}
