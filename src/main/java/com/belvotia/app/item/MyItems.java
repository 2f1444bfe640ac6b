/*
 * Shows the signed-in user's own items as a paged list fetched as JSON over HTTP. On create it
 * reads the stored user ID and base URL, sizes text by screen diagonal, then queues a request for
 * group 0 whose rows fill the adapter through parseJsonMyItemsFeed. With no stored user ID it
 * opens SignUp and finishes. Scrolling to the bottom of a list holding at least ten rows advances
 * GROUP_NO and starts ThreadGetMoreData, which queues a request for that group; its rows pass
 * through JsonFeedPage and a message to MyHandler, which appends them to the adapter. GROUP_NO and
 * isLoading are shared by the scroll listener, the request callbacks and the handler, and keep a
 * single scroll-triggered page request pending at a time.
 */
package com.belvotia.app.item;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvotia.app.item.adapter.MyItemsListAdapter;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.MyItem;
import com.belvotia.app.item.data.SystemAdministrator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyItems extends AppCompatActivity {

    /**
     * Base address from SystemAdministrator; page URLs are built by appending the script name and
     * query to it.
     */
    private String URL_DOMAIN;

    /**
     * URL of the page to fetch; setValues builds it for group 0 and ThreadGetMoreData rebuilds it
     * for each later group.
     */
    private String URL_MY_ITEMS;

    private RelativeLayout _loadingNote;

    private TextView _loading_txt;

    /**
     * Backing list shared with listAdapter; the first load fills it in place, and later pages are
     * appended through the adapter instead.
     */
    private List<MyItem> ListMyItems;

    private ListView myItemsListView;

    private MyItemsListAdapter listAdapter;

    /**
     * Either "tablet" or "handset" as chosen by setScreenPreferences, or null if that method
     * threw; passed to the adapter.
     */
    private String USER_DEVICE;

    /**
     * Stored user ID from preferences, or null when none was saved.
     */
    private String USER_ID;

    private ProgressDialog pDialog;

    /**
     * Zero-based index of the last page group requested; raised before each page request and
     * lowered again if that request fails.
     */
    private int GROUP_NO = 0;

    public Handler mHandler;

    /**
     * True while a scroll-triggered page request is pending, so the scroll listener does not start
     * another.
     */
    public boolean isLoading = false;

    public View ftView;

    ProgressBar bar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_items);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.hide();
        // Created here on the main thread, so messages posted from ThreadGetMoreData are handled
        // on that thread.
        mHandler = new MyHandler();
        myItemsListView = findViewById(R.id.list_myitems);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // Must run before the user check and before LoadMyItems, since both depend on USER_ID and
        // the URL it sets.
        setValues();
        if(USER_ID == null) {
            StartActivity(SignUp.class);
            MyItems.this.finish();
        }
        // Sets USER_DEVICE, which LoadMyItems passes to the adapter, so it has to come before the
        // load.
        setScreenPreferences();
        GROUP_NO = 0;
        isLoading = false;
        this.setTitle("My Items");
        LoadMyItems();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //method for display loading note
    private void DisplayNote(boolean display, String note){
        // Views are looked up on every call; the note text is only set when showing, so callers
        // pass null when hiding.
        myItemsListView = findViewById(R.id.list_myitems);
        TextView textNote = findViewById(R.id.note_txt);
        _loadingNote = findViewById(R.id.loading_note);
        if(display){
            textNote.setText(note);
            _loadingNote.setVisibility(View.VISIBLE);
            myItemsListView.setVisibility(View.GONE);
        }else {
            _loadingNote.setVisibility(View.GONE);
            myItemsListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row's tag is split on underscores and the text between the first and second one is the
     * item ID, e.g. "item_42" gives "42"; a tag with no underscore throws
     * ArrayIndexOutOfBoundsException at parts[1].
     */
    public void openItemForEdit(View view) {
        String parts[] = view.getTag().toString().split("_");
        String itemID = parts[1];
        Bundle extras = new Bundle();
        extras.putString("itemID", itemID);
        Intent intent = new Intent(this, ItemUpdateActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void setScreenPreferences() {
        // Any exception is swallowed, leaving USER_DEVICE null.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Pixel counts over dots per inch give inches per side; e.g. 1080x1920 at 420 dpi
            // gives about 2.57 by 4.57 inches, a 5.25 inch diagonal, so a handset.
            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
            if (diagonalInches >= 6.5) {
                // 6.5inch device or bigger
                _loading_txt = findViewById(R.id.note_txt);
                _loading_txt.setTextSize(17);
                USER_DEVICE = "tablet";
            } else {
                // smaller device
                USER_DEVICE = "handset";
            }
        }catch(Exception e){}
    }

    private void StartActivity(Class myClass){
        Intent intent = new Intent(this, myClass);
        startActivity(intent);
    }

    private void LoadMyItems() {
        // Without a connection the loading note stays up and the list stays hidden, since only the
        // request callbacks replace the note.
        DisplayNote(true, getResources().getString(R.string.loading_note));
        if(checkInternetConenction()) {
            // A fresh list and adapter on each load, so rows from any earlier load are dropped.
            ListMyItems = new ArrayList<MyItem>();
            listAdapter = new MyItemsListAdapter(this, ListMyItems, USER_DEVICE);
            myItemsListView.setAdapter(listAdapter);
            AppController.getInstance().getRequestQueue().getCache();
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    URL_MY_ITEMS, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A non-null response hides the note before parsing; parsing may show the
                    // no-items note again if the array is empty.
                    if (response != null) {
                        DisplayNote(false, null);
                        parseJsonMyItemsFeed(response);
                    } else {
                        DisplayNote(true, getResources().getString(R.string.no_items_note));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayNote(true, getResources().getString(R.string.error_on_request));
                }
            });
            // Only queued here; the rows arrive later through the listener above, after the intent
            // item below has already been added.
            AppController.getInstance().addToRequestQueue(jsonObjReq);
            //get updated state of an item
            Bundle extras = getIntent().getExtras();
            // An item handed over in the launching intent is appended straight away, so it shows
            // before the request returns.
            if(extras != null) {
                if (extras.getString("itemID") != null) {
                    String itemID = extras.getString("itemID");
                    String itemTitle = extras.getString("title");
                    String itemPrice = extras.getString("price");
                    String itemImage = extras.getString("itemImage");
                    String totalViews = extras.getString("totalViews");
                    setItemValues(itemID, itemTitle, itemPrice, totalViews, itemImage);
                }
            }
        }
        // Installed even when offline, so scrolling can still try later pages.
        initialiseScrollListener();
    }


    private void initialiseScrollListener(){
        //setup onscroll listener so we can know whenever the list scroll to a certain position
        isLoading = false;
        myItemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible and at least ten rows are loaded; e.g. with
                // 10 rows the last visible position 9 equals 10 - 1, so GROUP_NO goes from 0 to 1.
                if((absListView.getLastVisiblePosition() == totalItemCount - 1) && (myItemsListView.getCount() >= 10) && (!isLoading)){
                    GROUP_NO +=1;//request the next group of records
                    // cleared when the page arrives or fails, so one bottom-of-list pass asks once
                    isLoading = true;
                    // The thread only builds and queues a request; the results come back through
                    // mHandler.
                    ThreadGetMoreData thread = new ThreadGetMoreData();
                    thread.start();
                }
            }
        });
    }

    public void RemoveFooterView() {
    }


    public class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Only code 1 carries a page; the code 0 sent when ThreadGetMoreData starts is
            // ignored.
            if(msg.what == 1){
                ArrayList<MyItem> list = (ArrayList<MyItem>)msg.obj;
                // An empty page is appended too and still clears isLoading, so the next
                // bottom-of-list scroll asks for the following group.
                listAdapter.addListItemToAdapter(list);
                isLoading = false;
            }
        }
    }//MyHandler


    public class ThreadGetMoreData extends Thread {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
            // Rebuilt from the current GROUP_NO, e.g. group 1 for user 7 appends
            // myitems.php?group_no=1&userID=7 to the base URL.
            URL_MY_ITEMS = URL_DOMAIN + "myitems.php?" +  "group_no=" + GROUP_NO + "&userID=" +  USER_ID;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    URL_MY_ITEMS, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if(response != null) {
                        // Parsing runs in the listener, and the list is handed to MyHandler as
                        // message code 1.
                        ArrayList<MyItem> list =JsonFeedPage(response);
                        Message message = mHandler.obtainMessage(1, list);
                        mHandler.sendMessage(message);
                    }else{
                       MessageToast("No more results");

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // the failed group is asked for again on the next scroll
                    GROUP_NO -= 1;
                    isLoading = false;
                }
            });

            //Adding the request to the queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    /**parsing json response for the my items list **/
    private void parseJsonMyItemsFeed(JSONObject response) {
        try {
            // A missing my_items_results key throws and is caught below, leaving the list as it
            // was.
            JSONArray feedArray = response.getJSONArray("my_items_results");
            if(feedArray.length() < 1){
                DisplayNote(true, getResources().getString(R.string.no_items_note));
            }else {
                // A bad entry aborts the loop. Entries before it stay in ListMyItems, but
                // notifyDataSetChanged is skipped. The server's rows replace an item the intent
                // put in the list meanwhile, which they hold too.
                ListMyItems.clear();
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    MyItem item = new MyItem();
                    item.setID(feedObj.getString("itemID"));
                    item.setPrice(feedObj.getString("price"));
                    // Turns the HTML entity &#39; back into an apostrophe.
                    item.setTitle(feedObj.getString("title").replace("&#39;", "'"));
                    item.setTotalViews(feedObj.getString("totalViews"));
                    // A JSON null image becomes a Java null rather than the string "null".
                    item.setImage(feedObj.isNull("itemImage") ? null : feedObj.getString("itemImage"));
                    ListMyItems.add(item);
                }
                listAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Appends directly to ListMyItems, so LoadMyItems must have created the list and adapter
     * first.
     */
    private void setItemValues(String itemId, String title, String price, String itemViews, String itemImageURL) {
        MyItem item = new MyItem();
        item.setID(itemId);
        item.setTitle(title);
        item.setPrice(price);
        item.setTotalViews(itemViews);
        item.setImage(itemImageURL);
        ListMyItems.add(item);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the device as online when either mobile or Wi-Fi is connected or connecting; e.g.
     * Wi-Fi CONNECTING with no mobile info returns true.
     */
    private boolean checkInternetConenction() {
        // get Connectivity Manager object to check connection
        boolean isConnected = false;
        ConnectivityManager connec =
                (ConnectivityManager)getBaseContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without a mobile or wifi radio report no info for that network type
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
        // Check for network connections
        if ( mobileState == NetworkInfo.State.CONNECTED ||
                mobileState == NetworkInfo.State.CONNECTING ||
                wifiState == NetworkInfo.State.CONNECTING ||
                wifiState == NetworkInfo.State.CONNECTED ) {
            isConnected = true;
        }else if (
                mobileState == NetworkInfo.State.DISCONNECTED ||
                        wifiState == NetworkInfo.State.DISCONNECTED  ) {

        }
        return isConnected;
    }

    private void MessageToast(final String ToastMsg){
        Toast toast = Toast.makeText(getApplicationContext(), ToastMsg,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**parsing json response for the next page of my items **/
    private ArrayList<MyItem> JsonFeedPage(JSONObject response) {
        // On a JSONException the items parsed before the bad entry are returned; a missing array
        // gives an empty list.
        ArrayList<MyItem> list = new ArrayList<>();
        try {
            JSONArray feedArray = response.getJSONArray("my_items_results");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);
                String itemImg = feedObj.isNull("itemImage") ? null : feedObj.getString("itemImage");
                // Constructor arguments go in the order ID, title, price, image, views, unlike the
                // setter order in parseJsonMyItemsFeed.
                MyItem item = new MyItem(feedObj.getString("itemID"), feedObj.getString("title").replace("&#39;", "'"),
                        feedObj.getString("price"), itemImg, feedObj.getString("totalViews"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void setValues(){
        //setup the current user
        SharedPreferences sharedPref = getSharedPreferences("userProfile", Context.MODE_PRIVATE);
        // Null when no user ID is stored, which makes onCreate open SignUp; the URL then holds the
        // text "null" for the user.
        USER_ID = sharedPref.getString("userID", null);
        SystemAdministrator admin = new SystemAdministrator();
        URL_DOMAIN = admin.DomainURL();
        // GROUP_NO is still 0 here, so the first load always asks for group 0.
        URL_MY_ITEMS = URL_DOMAIN + "myitems.php?" +  "group_no=" + GROUP_NO + "&userID=" +  USER_ID;
    }
}
