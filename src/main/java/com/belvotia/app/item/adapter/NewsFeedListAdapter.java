/*
 * Binds marketplace feed entries to ListView rows, choosing a tablet or phone layout when a row is
 * first inflated. The public DEVICE_TYPE and USE_DATA_MODE fields are not set by the constructor
 * and must be assigned before the first getView, since both are dereferenced there. Each row shows
 * title, price, location and like count, and encodes the item's liked and saved state in view tags
 * and clickability. Photos load only when USE_DATA_MODE is "off"; addListItemToAdapter appends to
 * the caller's list and redraws.
 */
package com.belvotia.app.item.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belvotia.app.item.FeedImageView;
import com.belvotia.app.item.R;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.FeedItem;

import java.util.List;

public class NewsFeedListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> FeedItems;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public String DEVICE_TYPE;
    public String USE_DATA_MODE;

    public NewsFeedListAdapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        FeedItems = feedItems;
    }

    // Clean String
    private String CleanString(String msg){

        // Only the "&#39;" entity is turned into an apostrophe. For example, "Bob&#39;s bike"
        // becomes "Bob's bike". Other entities pass through unchanged, and a null msg throws.
        return msg.replace("&#39;","'");
    }

    public void addListItemToAdapter(List<FeedItem> mlist_items) {
        // A null list throws; the caller's list grows too, because it is the same object.
        FeedItems.addAll(mlist_items);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return FeedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return FeedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, e.g. row 5 has id 5.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Check divice type and inflate views accordingly
            if (DEVICE_TYPE.equals("tablet")) {
                convertView = inflater.inflate(R.layout.news_feed_item_tablet, null);
            } else {
                convertView = inflater.inflate(R.layout.news_feed_item, null);
            }
        }


        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        LinearLayout container = convertView.findViewById(R.id.news_feed_container);
        TextView itemTitle = convertView.findViewById(R.id.title_txt);
        TextView item_likes = convertView.findViewById(R.id.total_likes);
        TextView item_location = convertView.findViewById(R.id.location_txt);
        TextView itemPrice = convertView.findViewById(R.id.price_txt);
        FeedImageView feedImageView = convertView.findViewById(R.id.feed_item_photo);
        final ImageView like_icon = convertView.findViewById(R.id.like_icon);

        ImageView bookmark_icon = convertView.findViewById(R.id.bookmark_icon);
        RelativeLayout like_btn = convertView.findViewById(R.id.likeBtn);
        RelativeLayout like_statistics = convertView.findViewById(R.id.like_statistics);
        final RelativeLayout message_btn = convertView.findViewById(R.id.message_btn);
        RelativeLayout save_btn = convertView.findViewById(R.id.save_btn);

        final FeedItem item = FeedItems.get(position);


        itemTitle.setTag("title_" + item.getId());
        // The title passes through CleanString, so a null title throws here.
        itemTitle.setText(CleanString(item.getTitle()));

        itemPrice.setText(item.getPrice());
        item_location.setText(item.getLocation());
        item_likes.setText(String.valueOf(item.getTotalLikes()));
        // The message button is hidden on every row, though it is still tagged and, on tablets,
        // restyled below.
        message_btn.setVisibility(View.GONE);

        // Show like statistics if more that 0 like
        if (item.getTotalLikes() > 0){
            // For example, 0 likes hides the statistics block and 3 likes shows it; the explicit
            // else resets recycled rows.
            like_statistics.setVisibility(View.VISIBLE);
        } else {
            like_statistics.setVisibility(View.GONE);
        }



        // Set message btn tag
        message_btn.setTag("hotline_" + item.getSellerContactLine());



        // Check if user saved this item
        if (item.getUserSavedThis()) {
            // Saved rows get "icon_<id>" and "button_<id>" tags and a save button that can't be
            // clicked. Unsaved rows get "saveicon_<id>" and "saveBtn_<id>" and stay clickable, so
            // the tag prefix tells which state a view is in.
            bookmark_icon.setBackgroundResource(R.drawable.ic_bookmark_primary_color_24);
            bookmark_icon.setTag("icon_" + item.getId());

            save_btn.setTag("button_" + item.getId());
            save_btn.setClickable(false);

        } else {
            bookmark_icon.setBackgroundResource(R.drawable.ic_outline_bookmark_border_black_24);
            save_btn.setTag("saveBtn_" + item.getId());
            bookmark_icon.setTag("saveicon_" + item.getId());
            save_btn.setClickable(true);
        }



        // Check if user likes this item
        if (item.getUserLikesThis()) {
            // Liked rows reuse the "icon_" and "button_" prefixes and get a like button that can't
            // be clicked. Unliked rows get "likeicon_" and "likebutton_" tags, e.g. "likebutton_7"
            // for item 7, and a clickable button.
            like_icon.setBackgroundResource(R.drawable.ic_favorite_solid_red_24);
            like_icon.setTag("icon_" + item.getId());
            like_btn.setTag("button_" + item.getId());
            like_btn.setClickable(false);

        } else {
            like_icon.setBackgroundResource(R.drawable.ic_action_favorite_border);
            like_btn.setTag("likebutton_" + item.getId());
            like_icon.setTag("likeicon_" + item.getId());
            like_btn.setClickable(true);
        }


        container.setTag("container_" + item.getId());

        // Images are only loaded when data saving mode is off
        if (USE_DATA_MODE.equals("off")) {

            // This is reached only when USE_DATA_MODE is exactly "off"; any other mode leaves the
            // photo view's URL and visibility as they were. A null image or the literal "no_image"
            // counts as no photo.
            feedImageView.setImageUrl(item.getImage(), imageLoader);
            // Feed image
            if (item.getImage() == null || item.getImage().equals("no_image")) {
                // just don't show image: drop the load started above and hide a recycled row's frame
                feedImageView.setImageUrl(null, imageLoader);
                feedImageView.setVisibility(View.GONE);
            } else {
                // Visibility must be restored here because a recycled row may have been hidden by
                // the branch above.
                feedImageView.setImageUrl(item.getImage(), imageLoader);
                feedImageView.setVisibility(View.VISIBLE);
                feedImageView
                        .setResponseObserver(new FeedImageView.ResponseObserver() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            }
        }

        // Tablet rows get a larger message-button graphic and text sizes of 18, 12 and 12 sp;
        // phone rows keep the layout's sizes.
        if ("tablet".equals(DEVICE_TYPE)) {
            message_btn.setBackgroundResource(R.drawable.whatapp_lg);
            itemTitle.setTextSize(18);
            itemPrice.setTextSize(12);
            item_location.setTextSize(12);

        }

        return convertView;
    }
}
