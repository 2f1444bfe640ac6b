/*
 * Runs the main screen, with three tabs: a news feed, the user's saved items and a desk panel of
 * account buttons. onCreate reads the user id, membership flag, locale and data mode from
 * SharedPreferences and builds the request URLs; with no stored user id it opens SignUp and
 * finishes. Each list is filled by a Volley JSON GET whose rows are parsed into FeedItem or
 * SavedItem objects in the list behind the adapter. When a list of at least 10 rows is scrolled to
 * its last row, a thread requests the next GROUP_NO page, and NewsFeedHandler appends that page on
 * the main thread. Rows carry ids in their view tags after an underscore, which the like, save,
 * unsave, view and contact handlers split out before posting to the server.
 */
package com.belvotia.app.item;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.belvotia.app.item.adapter.NewsFeedListAdapter;
import com.belvotia.app.item.adapter.SavedItemsListAdapter;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.FeedItem;
import com.belvotia.app.item.data.SavedItem;
import com.belvotia.app.item.data.SystemAdministrator;
import com.belvotia.app.item.ui.main.SectionsPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Filled by setValues, except USER_DEVICE, which setScreenPreferences sets to "tablet" or
     * "handset". DATA_MODE holds "on" or "off" and is also changed by the data mode switch in
     * actionDialog.
     */
    private String DATA_MODE,USER_DEVICE,USER_ID,LOCALE_COUNTRY,LOCALE_CITY,URL_LIKE_POST,URL_SAVE_ITEM,URL_NEWS_FEED,URL_SAVED_ITEMS,URL_UNSAVE_ITEMS,URL_DOMAIN;
    /**
     * Page number for paging, shared by both lists. Tab selection, activatePage and setValues
     * reset it to 0, the scroll listeners raise it by one before starting a paging thread, and the
     * paging error handlers lower it again.
     */
    private int GROUP_NO;
    /**
     * Set by a scroll listener when a page is requested, so that further scroll events start no
     * second thread; cleared when NewsFeedHandler handles a what=1 message.
     */
    public boolean isLoading = false;
    private ListView newsFeedListView, savedItemlistView;
    private NewsFeedListAdapter listAdapter;
    private SavedItemsListAdapter savedItemListAdapter;
    private ProgressDialog pDialog;
    /**
     * LoadNewsFeed replaces this list with a new, empty one on each call and wraps it in a new
     * adapter, so rows from an earlier load are dropped rather than kept.
     */
    private List<FeedItem> ListNewsFeedItem;
    private List<SavedItem> ListSavedItem;
    /**
     * Inflated once in onCreate and shared by both lists; the handler adds it while a page loads
     * and removes it when the page arrives.
     */
    public View ftView;
    /**
     * Built in onCreate on the main thread, so messages that the paging threads send to it are
     * handled on the UI thread, where list views may be changed.
     */
    public Handler mHandler;
    /**
     * Index of the selected tab: 0 news feed, 1 saved items, 2 desk.
     */
    private int currentPage;
    private RelativeLayout _loadingNote;
    private TextView _loading_txt;
    /**
     * Read from the "isMember" preference; the ADD button and the photo button open NewItem only
     * when it is true and show the requirements dialog otherwise.
     */
    public boolean userIsMember = false;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        final ViewPager viewPager = findViewById(R.id.view_pager);
        FloatingActionButton fab = findViewById(R.id.fab);
        fabButton("ADD");

        // The handler must exist before any scroll listener can start a paging thread, since those
        // threads post to mHandler at once.
        mHandler = new NewsFeedHandler();
        //get the listview objects
        newsFeedListView = findViewById(R.id.list_newsfeed);
        savedItemlistView = findViewById(R.id.list_saved_items);

        //Inflate footer layout
        ftView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_view, null);
        //progress dialog
        pDialog = new ProgressDialog(this);
        // The dialog is set up here but not shown anywhere in this class; loading is signalled
        // through DisplayNote instead.
        pDialog.setCancelable(false);
        //Fetch settings
        setValues();

        // finish() does not stop this method, so it returns here rather than load with USER_ID null.
        if(USER_ID == null){
            StartActivity(SignUp.class);
            finish();
            return;
        }

        // Reached only for a signed-in user. setScreenPreferences must run before the first
        // LoadNewsFeed, because LoadNewsFeed hands USER_DEVICE to the adapter.
        SetUpStatusPageButtons();
        setScreenPreferences();

        // Giving each fragment specific tab names
        TabLayout tabs = findViewById(R.id.tabs);
        // The three tabs are then added by hand, in the order that the listener's indexes 0, 1 and
        // 2 rely on.
        tabs.setupWithViewPager(viewPager);
        tabs.addTab(tabs.newTab().setText("News Feed"));
        tabs.addTab(tabs.newTab().setText("SAVED"));
        tabs.addTab(tabs.newTab().setText("My Desk"));

        // The selected tab index decides which list is shown, which is reloaded and which floating
        // button is set.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentPage = tab.getPosition();
                // A tab switch reloads from the first page, so paging starts again at group 0.
                GROUP_NO = 0; //reset with initial value

                // Shows the right view and installs its scroll listener before the load starts.
                activatePage(currentPage);
                switch (currentPage){
                    case 0:
                        // When offline, the note shows the no-internet message and neither the
                        // list nor the floating button changes.
                        if(checkInternetConenction()){
                            DisplayNote(true, getResources().getString(R.string.loading_note));
                            fabButton("ADD");
                            LoadNewsFeed();
                        }else{
                            DisplayNote(true, getResources().getString(R.string.message_no_internet));
                        }
                        break;
                    case 1:
                        if(checkInternetConenction()){
                            DisplayNote(true, getResources().getString(R.string.loading_note));
                            fabButton("SEARCH");
                            LoadSavedItems();
                        }else{
                            DisplayNote(true, getResources().getString(R.string.message_no_internet));
                        }
                        break;
                    // The desk tab sends no request; it only hides the floating button.
                    case 2:
                        currentPage = 2;
                        fabButton("GONE");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again reloads it from group 0. For example, tapping
                // "News Feed" a second time empties and refetches the feed.
                viewPager.setCurrentItem(tab.getPosition());
                currentPage = tab.getPosition();
                GROUP_NO = 0; //reset with initial value

                activatePage(currentPage);

                if(currentPage == 0){
                    if(checkInternetConenction()){
                        DisplayNote(true,getResources().getString(R.string.loading_note));
                        LoadNewsFeed();
                        fabButton("ADD");
                    }else{
                        DisplayNote(true, getResources().getString(R.string.message_no_internet));
                    }
                }else if(currentPage == 1){
                    if(checkInternetConenction()){
                        DisplayNote(true,getResources().getString(R.string.loading_note));
                        LoadSavedItems();
                    }else{
                        DisplayNote(true, getResources().getString(R.string.message_no_internet));
                    }
                }
            }
        });

        // The first load starts at group 0, before any tab event has run.
        GROUP_NO = 0;//reset to its initial position(Page Number)

        // The first load takes the same steps as selecting tab 0, without waiting for a tab event.
        if(checkInternetConenction()){
            DisplayNote(true, getResources().getString(R.string.loading_note));
            activatePage(0);//go to newsfeed page
            fabButton("ADD");
            LoadNewsFeed();

            // DATA_MODE is never null here, since setValues defaults it to "off"; the toast
            // appears only in data mode.
            if(DATA_MODE.equals("on")){
                MessageToast(("Data Mode: ").concat(DATA_MODE));
            }

        }else{
            DisplayNote(true, getResources().getString(R.string.message_no_internet));
        }
    }

    public void openSearchActivity(View view) {
        StartActivity(SearchActivity.class);
    }

    /**
     * Wires the two desk buttons. Both pass USER_ID under the "userID" extra, and the photo button
     * also checks membership.
     */
    private void SetUpStatusPageButtons(){

        LinearLayout photo_status_update_btn = findViewById(R.id.photo_status_update_btn);
        LinearLayout my_profile_btn = findViewById(R.id.my_profile_btn);
        photo_status_update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userIsMember is read at click time, so the value loaded in setValues applies for
                // the life of this activity.
                if(userIsMember){

                    Bundle args = new Bundle();
                    args.putString("userID", USER_ID);
                    Intent intent = new Intent(MainActivity.this, NewItem.class);
                    intent.putExtras(args);
                    startActivity(intent);

                }else {
                    NewItemRequirementDialog();
                }
            }


        });

        // Opens ProfileUpdate with the user id, unlike OpenProfileUpdate, which sends no extras.
        my_profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("userID", USER_ID);
                Intent intent = new Intent(MainActivity.this, ProfileUpdate.class);
                intent.putExtras(args);
                startActivity(intent);

            }
        });

    }

    /**
     * Starts an activity with no extras. onCreate, saveItem and the floating button use it to move
     * to SignUp, SearchActivity and NewItem.
     */
    private void StartActivity(Class c){
        Intent intent = new Intent(this,c);
        startActivity(intent);
    }

    public void OpenProfileUpdate(View view) {
        Intent intent = new Intent(this, ProfileUpdate.class);
        startActivity(intent);
    }

    public void OpenWhatappMessenger(View view) {

        // The tag has the form "prefix_number" and the part after the first underscore is used.
        // For example, "hotline_123" gives "123"; a tag with no underscore throws
        // ArrayIndexOutOfBoundsException.
        String _sellerHotline = view.getTag().toString().split("_")[1];
        SharedPreferences pref;
        Boolean is_user_warned;

        pref = getSharedPreferences("userProfile", Context.MODE_PRIVATE);
        // "userIsWarned" turns true only when the OK button of the security dialog is pressed, so
        // the warning shows on each tap until then.
        is_user_warned = pref.getBoolean("userIsWarned",false);

        if (is_user_warned){
            // The number is appended directly to the WhatsApp send link and opened with a VIEW
            // intent, leaving the choice of app to the system.
            String url = ("https://api.whatsapp.com/send?phone=").concat(_sellerHotline);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);

        }else {
            SecurityWarningModal(_sellerHotline);
        }

    }

    /**
     * Builds "Hie,", a newline, the invite text, a space and the app link from
     * SystemAdministrator, then offers it through the system share chooser.
     */
    public void openSharingBox(View view) {
        SystemAdministrator sysAdmin = new SystemAdministrator();

        String msg = ("Hie,\n").concat(getResources().getString(R.string.invite_text)).concat(" ").concat(sysAdmin.AppUrl());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("text/plain");

        String shareTitle = getResources().getString(R.string.invite_family_friend);
        startActivity(Intent.createChooser(sendIntent, shareTitle));

    }

    /**
     * Shows the warning before the first chat. Closing it any other way than by OK leaves the flag
     * false, so the warning appears again next time.
     */
    private void SecurityWarningModal(final String _sellerHotline) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.security_alert, null);
        LinearLayout _ok_btn = view.findViewById(R.id.ok_button);

        builder.setTitle("Stay Safe");
        builder.setIcon(R.drawable.ic_outline_security_100);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        // The button is found in the inflated layout, so the listener can dismiss the dialog
        // through the final local created just above.
        _ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //save user warning
                SharedPreferences pref;
                SharedPreferences.Editor editor;

                pref = getSharedPreferences("userProfile", Context.MODE_PRIVATE);
                editor = pref.edit();
                editor.putBoolean("userIsWarned",true);
                // The flag is stored before the chat link opens, so the warning is not shown again
                // even if opening the link fails.
                editor.apply();

                dialog.dismiss();
                String url = ("https://api.whatsapp.com/send?phone=").concat(_sellerHotline);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);

            }
        });

        dialog.show();

    }

    /**
     * Informs a non-member that adding items needs membership; its OK button only dismisses it.
     */
    private void NewItemRequirementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.new_item_requirements, null);
        LinearLayout _ok_btn = view.findViewById(R.id.ok_button);

        builder.setTitle("New Item");
        builder.setIcon(R.drawable.ic_info_black_24dp);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        _ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Each call sets the floating button's icon and click action for the given key, replacing the
     * previous listener, except "GONE", which only hides it. Any other key, such as "WRITE", gets
     * a listener that does nothing; the default case also shows the send icon.
     */
    private void fabButton(String _button_category){
        FloatingActionButton fab = findViewById(R.id.fab);
        View.OnClickListener fab_listener;
        switch (_button_category){
            case "WRITE" :
                fab.show();
                fab.setImageResource(R.drawable.outline_create_black_18dp);
                fab_listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                };
                fab.setOnClickListener(fab_listener);

                break;
            case "SEARCH" :
                fab.show();
                fab.setImageResource(R.drawable.ic_menu_search);
                fab_listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartActivity(SearchActivity.class);
                    }
                };
                fab.setOnClickListener(fab_listener);
                break;
            case "GONE" :
                fab.hide();
                break;
            case "REFRESH" :
                fab.show();
                fab.setImageResource(R.drawable.ic_baseline_refresh_24);
                fab_listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // REFRESH shows the news feed again and reloads it from the stored URL,
                        // which always asks for the first group.
                        activatePage(0);
                        DisplayNote(true, getResources().getString(R.string.loading_note));
                        LoadNewsFeed();
                    }
                };
                fab.setOnClickListener(fab_listener);
                break;
            case "ADD" : //new item button
                fab.show();
                fab.setImageResource(R.drawable.ic_baseline_add_24);
                fab_listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Membership is checked at click time, so non-members see the requirements
                        // dialog instead of NewItem.
                        if(userIsMember){
                            StartActivity(NewItem.class);
                        }else {
                            NewItemRequirementDialog();
                        }
                    }
                };
                fab.setOnClickListener(fab_listener);
                break;
            default :
                fab.show();
                fab.setImageResource(R.drawable.ic_menu_send);
                fab_listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                };
                fab.setOnClickListener(fab_listener);
        }
    }

    /**
     * Works out the screen diagonal in inches from pixels and dpi. For example, 1080 by 1920
     * pixels at 420 dpi gives 2.57 and 4.57 inches and a diagonal of about 5.24, so the device is
     * a handset. Any exception is ignored and leaves USER_DEVICE null.
     */
    private void setScreenPreferences() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;

            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

            // From 6.5 inches up the device counts as a tablet, and the loading note also gets
            // larger text.
            if (diagonalInches >= 6.5) {
                _loading_txt = findViewById(R.id.note_txt);
                _loading_txt.setTextSize(17f);
                USER_DEVICE = "tablet";
            } else {
                USER_DEVICE = "handset";
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Shows one of the three views and hides the other two. For the two list pages it also
     * installs the scroll listener that loads more pages.
     */
    private void activatePage(int mpage) {

        LinearLayout my_desk = findViewById(R.id.my_desk);


        // Each page change restarts paging at group 0, even for the desk page.
        GROUP_NO = 0;

        if (mpage == 0) {

            savedItemlistView.setVisibility(View.GONE);
            my_desk.setVisibility(View.GONE);
            newsFeedListView.setVisibility(View.VISIBLE);
            initialiseScrollListener(0);
        } else if (mpage == 1) {

            newsFeedListView.setVisibility(View.GONE);
            my_desk.setVisibility(View.GONE);
            savedItemlistView.setVisibility(View.VISIBLE);
            // The saved list is drawn without row dividers.
            savedItemlistView.setDivider(null);
            initialiseScrollListener(1);
        } else if (mpage == 2){
            newsFeedListView.setVisibility(View.GONE);
            my_desk.setVisibility(View.VISIBLE);
            savedItemlistView.setVisibility(View.GONE);
    }
        else {
            // Any index other than 0, 1 or 2 changes no view and only shows a toast.
            MessageToast("Void");
        }
    }

    /**
     * Opens Item for the row whose tag holds "prefix_id". For example, "item_42" passes "42" as
     * the itemID extra.
     */
    public void viewItem(View view) {

        String itemID = view.getTag().toString().split("_")[1];
        Bundle args = new Bundle();
        args.putString("itemID", itemID);
        Intent intent = new Intent(MainActivity.this, Item.class);
        intent.putExtras(args);
        startActivity(intent);


    }

    /**
     * The view's tag selects the dialog body: "invite_friend", "data_mode" or, for any other tag,
     * the confirm_delete layout. Each dialog gets only a Close button.
     */
    public void actionDialog(View view) {
        String _tag = view.getTag().toString();
        View dialogView;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (_tag.equals("invite_friend")){
            builder.setTitle("Invite a friend");
            dialogView = getLayoutInflater().inflate(R.layout.invite_friend_dialog, null);
        } else if (_tag.equals("data_mode")){
            dialogView = getLayoutInflater().inflate(R.layout.data_mode_dialog, null);
            SharedPreferences preference_pref = getSharedPreferences("userPreference", Context.MODE_PRIVATE);


            SwitchCompat data_mode_swt = dialogView.findViewById(R.id.data_mode_swt);

            // The switch starts from the stored preference, which matches DATA_MODE unless the
            // field was changed in this session.
            String _data_mode = preference_pref.getString("dataMode","off");
            if (_data_mode.equals("on")){
                data_mode_swt.setChecked(true);
            }else {
                data_mode_swt.setChecked(false);
            }

            try {
                data_mode_swt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        SharedPreferences preference_pref; SharedPreferences.Editor editor;
                        preference_pref = getSharedPreferences("userPreference", Context.MODE_PRIVATE);
                        editor = preference_pref.edit();

                        // Toggling the switch updates the field and the preference at once. The
                        // adapter and the paging URLs read the field on their next use, while
                        // URL_NEWS_FEED and URL_SAVED_ITEMS keep the value from setValues.
                        if (isChecked){
                            DATA_MODE = "on";
                            editor.putString("dataMode",DATA_MODE);
                            MessageToast("Data mode is ON");
                        }else {
                            DATA_MODE = "off";
                            editor.putString("dataMode",DATA_MODE);
                            MessageToast("Data mode is OFF");
                        }

                        editor.apply();
                    }
                });
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }

        }else {
            dialogView = getLayoutInflater().inflate(R.layout.confirm_delete, null);
        }

        // Closing only dismisses the dialog; the switch has already saved each change.
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens a WhatsApp chat with the helpline number and a preset help message.
     */
    public void openHelpline(View view) {
        SystemAdministrator sysAdmin = new SystemAdministrator();

        PackageManager pm = getPackageManager();
        String url = "";

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

        try {
            url = ("https://api.whatsapp.com/send?phone=").concat(sysAdmin.HelpLine()).concat("&text=Hie,\nI need help on Items forum");
            // Limiting the intent to the WhatsApp package means that when the app is absent,
            // resolveActivity returns null and nothing opens.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));

            if (sendIntent.resolveActivity(pm) != null) {
                startActivity(sendIntent);
            }

        }catch (Exception e){
            MessageToast("2131886264");
        }
    }

    /**
     * Replaces the feed list and adapter with empty ones, then requests URL_NEWS_FEED, which
     * always asks for group 0. A failed request only hides the note, leaving the list empty.
     */
    private void LoadNewsFeed(){

        ListNewsFeedItem = new ArrayList<>();
        listAdapter = new NewsFeedListAdapter(this, ListNewsFeedItem);
        // The adapter gets the current data mode and device type before it is attached, so its
        // first rows are drawn with them.
        listAdapter.USE_DATA_MODE = DATA_MODE;
        listAdapter.DEVICE_TYPE = USER_DEVICE;
        newsFeedListView.setAdapter(listAdapter);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, URL_NEWS_FEED, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A successful response hides the note before parsing. parseJsonNewsFeed
                        // shows the note again if the result array is empty.
                        if (response != null) {
                            DisplayNote(false,null);
                            parseJsonNewsFeed(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DisplayNote(false, null);
                VolleyLog.d(TAG, "Error: " + error.toString());
            }
        });

        AppController.getInstance().addToRequestQueue(jsonRequest);

        //Adding the item passed in the intent extras
        final Bundle newsFeedBundle = getIntent().getExtras();
        // The item in the intent extras is added at once. Volley delivers the response later on
        // the main thread, so this row comes before the fetched rows. For example, an intent with
        // itemID "7" puts row 7 first.
        if (newsFeedBundle != null && newsFeedBundle.getString("itemID") != null) {
            setItem(newsFeedBundle.getString("itemID"), "", newsFeedBundle.getString("title"),newsFeedBundle.getString("price"),newsFeedBundle.getString("itemImage"),newsFeedBundle.getString("location"),newsFeedBundle.getString("hotline"));
        }


    }

    /**
     * Shows the note with the message when _display is true, and otherwise hides it and ignores
     * the message. The views are looked up again on each call.
     */
    private void DisplayNote(boolean _display, String _message){
        //DISPLAY LOADING NOTE
        newsFeedListView = findViewById(R.id.list_newsfeed);
        savedItemlistView = findViewById(R.id.list_saved_items);
        TextView _loading_txt = findViewById(R.id.note_txt);
        _loadingNote = findViewById(R.id.loading_note);
        // The text is set only when the note is shown, so a hidden note keeps its last message.
        if (_display){
            _loading_txt.setText(_message);
            _loadingNote.setVisibility(View.VISIBLE);
        }else {
            _loadingNote.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the saved list and adapter and requests the first page. Offline, it only shows a
     * toast, but the scroll listener is installed either way.
     */
    @SuppressLint("SetTextI18n")
    private void LoadSavedItems(){
        if (checkInternetConenction()) {
            ListSavedItem = new ArrayList<>();
            savedItemListAdapter = new SavedItemsListAdapter(this, ListSavedItem,USER_DEVICE);
            savedItemlistView.setAdapter(savedItemListAdapter);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, URL_SAVED_ITEMS, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // A successful response hides the note. parseJsonSavedItemFeed shows
                            // it again with the no-items text when the result array is empty.
                            if (response != null) {
                                DisplayNote(false, null);
                                parseJsonSavedItemFeed(response);
                            }else {
                                // A null response shows the no-items note.
                                DisplayNote(true, getResources().getString(R.string.no_items_note));
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            DisplayNote(false, null);
                            VolleyLog.d(TAG, "Error: " + error.toString());
                        }
                    });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonRequest);

            //Adding the item passed in the intent extras
            Bundle savedItemBundle = getIntent().getExtras();
            // As in LoadNewsFeed, the intent's item goes in before the fetched rows, here without
            // a hotline.
            if (savedItemBundle != null && savedItemBundle.getString("itemID") != null) {
                setSavedItemsDetails(savedItemBundle.getString("itemID"), savedItemBundle.getString("title"), savedItemBundle.getString("price"), savedItemBundle.getString("itemImage"), savedItemBundle.getString("location"));
            }

        }else {
            MessageToast(getResources().getString(R.string.no_items_note));
        }
        // Runs even when offline, so the saved list gets its paging listener in both branches.
        initialiseScrollListener(1);
    }

    /**
     * Likes the post named after the underscore in the view's tag. Offline, it does nothing.
     */
    public void LikePost(View view) {

        if(checkInternetConenction()){
            if (USER_ID != null) {
                String _tag = view.getTag().toString();
                // The icon turns solid before the server answers and is not changed back if the
                // request fails.
                view.setBackgroundResource(R.drawable.ic_favorite_solid_red_24);
                String post_id = _tag.split("_")[1];
                SubmitLikeRequest(USER_ID,post_id);

            } else {
                MessageToast("User Void");
            }
        }

    }

    /**
     * Saves the row named after the underscore in the view's tag. Without a stored user the
     * activity goes to SignUp and finishes, and offline a toast appears.
     */
    public void saveItem(View view) {

        if(checkInternetConenction()){
            if (USER_ID != null) {
                String _tag = view.getTag().toString();
                view.setBackgroundResource(R.drawable.ic_bookmark_primary_color_24);
                String _postID = _tag.split("_")[1];
                SubmitSaveRequest(USER_ID,_postID);

            } else {
                MessageToast("User Void");
                StartActivity(SignUp.class);
                finish();
            }
        }else {
            MessageToast(getResources().getString(R.string.no_items_note));
        }

    }

    /**
     * Posts userID and postID as form parameters, tagged "req_post" in the shared queue.
     */
    private void SubmitLikeRequest(final String _userID, final String _postID){

        StringRequest strReq = new StringRequest(Request.Method.POST, URL_LIKE_POST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The like endpoint answers with plain text. Any reply other than exactly
                // "SUCCESS" shows the error toast, while network errors are only printed.
                if (!response.equals("SUCCESS")){
                    MessageToast(getResources().getString(R.string.error_on_request));
                }//do nothing on success
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("userID", _userID);
                params.put("postID", _postID);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,"req_post");
    }

    /**
     * Posts userID and postID to the save endpoint, which answers with JSON rather than the plain
     * text of the like endpoint.
     */
    private void SubmitSaveRequest(final String _userID, final String _postID){

        StringRequest strReq = new StringRequest(Request.Method.POST, URL_SAVE_ITEM, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String response_code = jObj.getString("response_code");

                    // Only "SUCCESS" is reported to the user. Other codes are ignored, and an
                    // unparsable reply or missing key only prints a stack trace.
                    if (response_code.equals("SUCCESS")) {
                        MessageToast("Saved");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("userID", _userID);
                params.put("postID", _postID);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,"req_post");
    }

    /**
     * Takes the item id after the underscore in the tag and asks for confirmation before removing
     * it.
     */
    public void unsaveItem(View view) {
        String _tag = view.getTag().toString();
        final String _id = _tag.split("_")[1];
        ConfirmationDialog(_id);
    }

    private void ConfirmationDialog(final String _id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams")
        View dialogView = getLayoutInflater().inflate(R.layout.confirm_delete, null);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The stored USER_ID is used at click time, not a value captured when the dialog
                // opened.
                SubmitUnsaveRequest(USER_ID, _id);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void myitems(View view) {
        StartActivity(MyItems.class);

    }

    /**
     * Removes a saved item. Unlike save and like, the id goes in an "itemID" parameter.
     */
    private void SubmitUnsaveRequest(final String _userID, final String _itemID){
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_UNSAVE_ITEMS, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String response_code = jObj.getString("response_code");

                    if (response_code.equals("SUCCESS")) {
                        MessageToast("Item Removed");

                        // On success, the saved list is detached and reloaded from group 0, so the
                        // removed row disappears and paging restarts.
                        savedItemlistView.setAdapter(null);
                        LoadSavedItems();

                    }

                } catch (JSONException ignored) {
                    MessageToast(getResources().getString(R.string.error_on_request));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MessageToast(getResources().getString(R.string.error_on_request));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("userID", _userID);
                params.put("itemID", _itemID);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,"req_post");
    }

    /**
     * Replaces the scroll listener of the given list; other page values install none. The listener
     * starts a paging thread when the last row is visible, the list has at least 10 rows and no
     * page is loading.
     */
    private void initialiseScrollListener(int page) {

        if (page == 0){
            //First view. news feed
            newsFeedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // For example, with 10 rows and the last visible position at 9, which is
                    // totalItemCount minus 1, GROUP_NO goes from 0 to 1 and a thread requests
                    // group 1. A list of fewer than 10 rows never pages.
                    if (view.getLastVisiblePosition() == totalItemCount - 1 && newsFeedListView.getCount() >= 10 && !isLoading) {

                        // GROUP_NO and isLoading are set here, on the main thread, before the
                        // thread starts, so its URL reads the new group.
                        GROUP_NO++;
                        isLoading = true;

                        // The thread only posts the footer message and queues a Volley request;
                        // the network call and callbacks run outside it.
                        Thread thread = new ThreadGetMoreItemsData();
                        thread.start();
                    }
                }
            });
        }else if (page == 1){
            //second view. saved items
            savedItemlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    if (view.getLastVisiblePosition() == totalItemCount - 1 && savedItemlistView.getCount() >= 10 && !isLoading) {

                        GROUP_NO++;
                        isLoading = true;

                        Thread thread = new ThreadGetMoreSavedItemsData();
                        thread.start();
                    }
                }
            });
        }

    }

    /**
     * Reads the news_feed_results array into the current feed list. A missing key or wrongly typed
     * value throws JSONException, which is caught, keeping the rows added before it.
     */
    @SuppressLint("SetTextI18n")
    private void parseJsonNewsFeed(JSONObject response) {

        try {

            JSONArray feedArray = response.getJSONArray("news_feed_results");

            // An empty array shows both a toast and the note; any rows hide the note.
            if (feedArray.length()<1){
                MessageToast(getResources().getString(R.string.no_items_note));
                DisplayNote(true, "No Items Found");
            }else {
                DisplayNote(false, null);
            }
            // Rows are read in array order and added one by one, so the adapter shows them in the
            // server's order.
            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                FeedItem item = new FeedItem();
                item.setID(feedObj.getString("itemID"));
                // "&#39;" is the HTML entity for an apostrophe and is turned back into "'" for
                // display.
                item.setTitle((feedObj.getString("title")).replace("&#39;","'"));
                item.setPrice(feedObj.getString("price"));
                item.setLocation(feedObj.getString("location"));
                item.setTotalLikes(feedObj.getInt("totalLikes"));
                // An item with a JSON null image gets a null image instead of the text "null".
                item.setImage((feedObj.isNull("itemImage")) ? null : feedObj.getString("itemImage"));
                item.setSellerContactLine((feedObj.getString("hotline")));
                Boolean likes = feedObj.getBoolean("userLikesThis");
                Boolean save = feedObj.getBoolean("userSavedThis");
                item.setUserLikesThis(likes);
                item.setUserSavedThis(save);

                ListNewsFeedItem.add(item);
                // The adapter is told of the change after each row, not once after the loop.
                listAdapter.notifyDataSetChanged();
                listAdapter.USE_DATA_MODE = DATA_MODE;


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the saved_items_results rows. The array is read here only to test for emptiness;
     * JsonSavedItemsPage reads it again. If the key is missing, the exception is caught before
     * anything is added.
     */
    private void parseJsonSavedItemFeed(JSONObject response) {

        try {
            JSONArray feedArray = response.getJSONArray("saved_items_results");

            // An empty array only shows the note; addAll then adds nothing.
            if (feedArray.length() < 1) {
                DisplayNote(true,getResources().getString(R.string.no_items_note));
            }

            // Titles are taken as sent here, without the apostrophe replacement used for the feed.
            ListSavedItem.addAll(JsonSavedItemsPage(response));

            savedItemListAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one saved row built from intent extras. Bundle.getString returns null for a missing
     * key, so any of these fields may be null.
     */
    private void setSavedItemsDetails(String ID, String title, String price, String image, String location) {
        SavedItem item = new SavedItem();
        item.setID(ID);
        item.setTitle(title);
        item.setLocation(location);
        item.setPrice(price);
        item.setImage(image);
        ListSavedItem.add(item);
        savedItemListAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one feed row built from intent extras. The like and saved flags and the like count are
     * not set here.
     */
    private void setItem(String ID, String photoPath, String title, String price, String image, String location, String hotline) {
        FeedItem item = new FeedItem();
        item.setID(ID);
        item.setTitle(title);
        item.setLocation(location);
        item.setPrice(price);
        item.setSellerContactLine(hotline);
        item.setImage(image);
        ListNewsFeedItem.add(item);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the mobile or Wi-Fi network is connected or connecting, and false
     * otherwise, including when neither type reports any info. For example, Wi-Fi DISCONNECTED
     * with mobile CONNECTING gives true.
     */
    @SuppressLint("NewApi")
    private boolean checkInternetConenction() {
        ConnectivityManager conMgr = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected = false;
        // devices without a mobile or wifi radio report no info for that network type
        NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network type with no info yields a null state, which matches neither test below.
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;

        // A CONNECTING state also counts as online, so a request may still fail right after this
        // returns true.
        if (mobileState == NetworkInfo.State.CONNECTED ||
                mobileState == NetworkInfo.State.CONNECTING ||
                wifiState == NetworkInfo.State.CONNECTING ||
                wifiState == NetworkInfo.State.CONNECTED) {

            isConnected = true;

        } else if (mobileState == NetworkInfo.State.DISCONNECTED ||
                wifiState == NetworkInfo.State.DISCONNECTED) {

            // The result is already false here, so this branch does not change what is returned.
            isConnected = false;

        }

        return isConnected;


    }

    /**
     * Uses the application context, so showing the toast does not depend on this activity's
     * window.
     */
    private void MessageToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses one paged feed response into a new list without touching the adapter or the UI. It
     * returns the rows parsed before a bad entry and never returns null.
     */
    private ArrayList<FeedItem> JsonFeedPage(JSONObject response) {

        ArrayList<FeedItem> page = new ArrayList<>();

        try {

            JSONArray feedArray = response.getJSONArray("news_feed_results");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                String image = (feedObj.isNull("itemImage")) ? null : feedObj.getString("itemImage");
                Boolean likes = feedObj.getBoolean("userLikesThis");
                Boolean save = feedObj.getBoolean("userSavedThis");
                String title = (feedObj.getString("title")).replace("&#39;","'");
                // Unlike parseJsonNewsFeed, this also turns the apostrophe entity back into "'" in
                // the location.
                String location = (feedObj.getString("location")).replace("&#39;","'");

                // All fields, including the like and saved flags and the like count, are set at
                // once through the constructor.
                FeedItem item = new FeedItem(feedObj.getString("itemID"),title,feedObj.getString("price"),image,location,feedObj.getString("hotline"), likes, save, feedObj.getInt("totalLikes"));

                //Add item to Arraylist
                page.add(item);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * One page of saved items, read from saved_items_results, for the first load and for paging.
     * Like JsonFeedPage, it returns the rows parsed before a bad entry and never returns null.
     */
    private ArrayList<SavedItem> JsonSavedItemsPage(JSONObject response) {

        // Shared by the first load and the paging thread, so the two paths build saved items the
        // same way.
        ArrayList<SavedItem> page = new ArrayList<>();

        try {
            JSONArray feedArray = response.getJSONArray("saved_items_results");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                SavedItem item = new SavedItem();
                item.setID(feedObj.getString("itemID"));
                // As in parseJsonSavedItemFeed, titles are taken as sent.
                item.setTitle(feedObj.getString("title"));
                item.setPrice(feedObj.getString("price"));
                item.setLocation(feedObj.getString("location"));
                item.setImage((feedObj.isNull("itemImage")) ? null : feedObj.getString("itemImage"));

                page.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * Loads the user and preference values and builds every request URL. onCreate calls it first,
     * and the sign-up check and all later loads depend on its results.
     */
    private void setValues() {
        //Fetching user preferences
        SharedPreferences preference_pref = getSharedPreferences("userProfile", Context.MODE_PRIVATE);
        // A null user id makes onCreate go to SignUp before any request uses the URLs below.
        USER_ID = preference_pref.getString("userID", null);
        userIsMember = preference_pref.getBoolean("isMember",false);
        // Without stored values, the feed asks for "worldwide" and "any" as country and city.
        LOCALE_COUNTRY = preference_pref.getString("userCountry", "worldwide");
        LOCALE_CITY = preference_pref.getString("userCity", "any");

        preference_pref = getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        DATA_MODE = preference_pref.getString("dataMode","off");

        SystemAdministrator sysAdmin = new SystemAdministrator();
        URL_DOMAIN = sysAdmin.DomainURL();
        // The script prefix is followed directly by GROUP_NO, so it must end where a number is
        // expected. GROUP_NO still holds the int default 0 here, because setValues runs before any
        // other assignment. The URL keeps the values of this moment. Later changes to DATA_MODE or
        // GROUP_NO do not reach it; the paging threads build a URL of their own for each page.
        URL_NEWS_FEED = sysAdmin.getHostScriptUrl("newsfeed") + GROUP_NO + "&userID=" + USER_ID + "&localeCity=" + LOCALE_CITY + "&localeCountry=" + LOCALE_COUNTRY + "&dataMode=" + DATA_MODE;
        URL_SAVED_ITEMS = sysAdmin.getHostScriptUrl("savedItems") + GROUP_NO + "&userID=" +USER_ID + "&dataMode=" + DATA_MODE;
        URL_UNSAVE_ITEMS = sysAdmin.getHostScriptUrl("deleteSavedItems");
        URL_LIKE_POST = sysAdmin.getHostScriptUrl("like");
        URL_SAVE_ITEM = sysAdmin.getHostScriptUrl("save");

        // Leaves paging at the first group for the load that follows in onCreate.
        GROUP_NO = 0;

    }

    /**
     * Messages used here: what=0 adds the loading footer to a list. what=1 carries an ArrayList
     * page in obj, appends it and removes the footer. arg1 names the list the page was asked for
     * (0 news feed, 1 saved items), so a tab switched meanwhile does not change which list it is.
     */
    public class NewsFeedHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case 0:
                    // arg1 picks the list: 0 for the feed, 1 for the saved items.
                    if(msg.arg1 == 0){
                        newsFeedListView.addFooterView(ftView); // Adding the Footer
                    }else if(msg.arg1 == 1){
                        savedItemlistView.addFooterView(ftView);
                    }break;
                case 1:
                    if(msg.arg1 == 0){
                        // The raw cast relies on the sender: FeedItem pages come with arg1 0,
                        // SavedItem pages with arg1 1.
                        listAdapter.addListItemToAdapter((ArrayList) msg.obj);
                        newsFeedListView.removeFooterView(ftView);
                    }else if(msg.arg1 == 1){
                        savedItemListAdapter.addListItemToAdapter((ArrayList) msg.obj);
                        savedItemlistView.removeFooterView(ftView);
                    }

                    // Cleared after the footer is removed, so the next scroll to the end can
                    // request another page.
                    isLoading = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the next feed page for the group number just raised by the scroll listener.
     */
    public class ThreadGetMoreItemsData extends Thread {
        @Override
        public void run() {
            // what=0 with arg1 0 shows the footer on the feed list; it is posted to the main
            // thread before the request is queued.
            mHandler.obtainMessage(0, 0, 0).sendToTarget();
            // GROUP_NO is read when the thread runs. For example, after one page it gives
            // "newsfeed.php?group_no=1&userID=" followed by the id, city, country and current data
            // mode.
            String pageUrl = URL_DOMAIN + "newsfeed.php?group_no=" + GROUP_NO + "&userID=" + USER_ID + "&localeCity=" + LOCALE_CITY + "&localeCountry=" + LOCALE_COUNTRY + "&dataMode=" + DATA_MODE;

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, pageUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Volley delivers the response on the main thread, so parsing runs
                            // there and the page is passed back with what=1 and arg1 0.
                            if (response != null) {
                                ArrayList<FeedItem> result = JsonFeedPage(response);
                                Message message = mHandler.obtainMessage(1, 0, 0, result);
                                mHandler.sendMessage(message);
                            }else {
                                MessageToast("No more results");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();
                    // an empty page takes the footer away; the failed group is asked for again
                    GROUP_NO--;
                    mHandler.obtainMessage(1, 0, 0, new ArrayList<FeedItem>()).sendToTarget();
                }
            });

            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonRequest);

        }
    }

    /**
     * Loads the next saved-items page in the same way as the feed thread, but for list 1.
     */
    public class ThreadGetMoreSavedItemsData extends Thread {
        @Override
        public void run() {
            // arg1 1 tells the handler to put the footer on the saved list.
            mHandler.obtainMessage(0, 1, 0).sendToTarget();
            // Built for each page, like the news feed page URL, using the group number set by the
            // scroll listener.
            String pageUrl = URL_DOMAIN + "saved.items.php?group_no=" + GROUP_NO + "&userID=" + USER_ID + "&dataMode=" + DATA_MODE;

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, pageUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (response != null) {
                                ArrayList<SavedItem> result = JsonSavedItemsPage(response);
                                Message message = mHandler.obtainMessage(1, 1, 0, result);
                                mHandler.sendMessage(message);
                            }else {
                                MessageToast("No more results");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    VolleyLog.d(TAG, "VOLLEY_LOG: " + error.getMessage());
                    error.printStackTrace();
                    // Lowering the group lets the next scroll ask again for the page that failed.
                    // The empty page removes the footer and clears isLoading.
                    GROUP_NO--;
                    mHandler.obtainMessage(1, 1, 0, new ArrayList<SavedItem>()).sendToTarget();
                }
            });

            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonRequest);

        }
    }

}
