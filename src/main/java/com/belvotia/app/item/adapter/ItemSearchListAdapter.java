/*
 * Binds search results to ListView rows, one item_search_result row per entry. It holds the
 * caller's list itself, so addListItemToAdapter appends to that list and triggers a redraw, after
 * which getCount and getView read the longer list. Each getView call fills a row from the entry at
 * its position, tags views with the entry id, and sets text sizes by the device type given at
 * construction.
 */
package com.belvotia.app.item.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belvotia.app.item.FeedImageView;
import com.belvotia.app.item.R;
import com.belvotia.app.item.app.AppController;
import com.belvotia.app.item.data.ItemSearch;

import java.util.List;

public class ItemSearchListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * This is the caller's list object, not a copy, so items the caller adds also appear after a
     * notifyDataSetChanged.
     */
    private List<ItemSearch> FeedResults;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private String DEVICE_TYPE;

    public ItemSearchListAdapter(Activity activity, List<ItemSearch> feedItems, String mDEVICE_TYPE) {
        this.activity = activity;
        this.FeedResults = feedItems;
        this.DEVICE_TYPE = mDEVICE_TYPE;
    }

    public void addListItemToAdapter(List<ItemSearch> mlist_items) {
        // A null list throws here; an empty list changes nothing but still triggers a redraw.
        FeedResults.addAll(mlist_items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return FeedResults.size();
    }

    @Override
    public Object getItem(int location) {
        return FeedResults.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, e.g. the third row has id 2, so they identify a slot, not an
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows arrive already filled, so every field below must be set again on each call
        // or a row would show the previous item's data.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_search_result, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        LinearLayout container = convertView.findViewById(R.id.container);

        TextView title_txt = convertView.findViewById(R.id.title_txt);
        TextView price_txt = convertView.findViewById(R.id.price_txt);
        TextView location_txt = convertView.findViewById(R.id.item_location_txt);

        FeedImageView itemThumbnail = convertView.findViewById(R.id.item_thumbnail);

        ItemSearch items = FeedResults.get(position);


        title_txt.setText(items.getItemTitle());
        // Tags carry the item id so views can be matched back to their item, e.g. id 42 gives
        // "title_42" and "container_42".
        title_txt.setTag("title_" + items.getId());
        price_txt.setText(items.getItemPrice());
        location_txt.setText(items.getLocation());
        container.setTag("container_" + items.getId());
        itemThumbnail.setImageUrl(items.getImage(), imageLoader);
        // Visibility is reset to VISIBLE first because a recycled row may have been hidden by the
        // null-image branch below.
        itemThumbnail.setVisibility(View.VISIBLE);

        // Feed image
        if (items.getImage() != null) {
            itemThumbnail.setImageUrl(items.getImage(), imageLoader);
            itemThumbnail.setVisibility(View.VISIBLE);
            itemThumbnail
                    .setResponseObserver(new FeedImageView.ResponseObserver() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
        } else {
            itemThumbnail.setVisibility(View.GONE);
        }

        // The constant comes first so a null device type counts as non-tablet; sizes are in sp,
        // e.g. a tablet title is 20sp against 18sp elsewhere.
        if ("tablet".equals(DEVICE_TYPE)) {
            title_txt.setTextSize(20);
            price_txt.setTextSize(16);
            location_txt.setTextSize(16);

        } else {
            title_txt.setTextSize(18);
            price_txt.setTextSize(15);
            location_txt.setTextSize(15);

        }


        return convertView;
    }
}
