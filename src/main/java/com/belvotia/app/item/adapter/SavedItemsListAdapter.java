/*
 * Binds the user's saved items to ListView rows built from the saved_item layout. The caller's
 * list is held by reference, so addListItemToAdapter appends to it and triggers a redraw. Each
 * getView call fills title, price, location and photo from the entry at its position, and tags the
 * row, its title and its unsave button with the item id; text sizes change only on tablets.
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
import com.belvotia.app.item.data.SavedItem;

import java.util.List;

public class SavedItemsListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<SavedItem> savedItems;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private String DEVICE_TYPE;

    public SavedItemsListAdapter(Activity activity, List<SavedItem> savedItems, String mDEVICE_TYPE) {
        this.activity = activity;
        this.savedItems = savedItems;
        this.DEVICE_TYPE = mDEVICE_TYPE;
    }

    public void addListItemToAdapter(List<SavedItem> mlist_items) {
        // A null list throws; an empty one only triggers a redraw.
        savedItems.addAll(mlist_items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return savedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return savedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not item ids, e.g. row 4 has id 4.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows keep the previous item's values, so every field below is set again on each
        // call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.saved_item, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        LinearLayout container = convertView.findViewById(R.id.container);
        TextView itemTitle = convertView.findViewById(R.id.title_txt);
        TextView itemLocation = convertView.findViewById(R.id.location_txt);
        TextView itemPrice = convertView.findViewById(R.id.price_txt);

        FeedImageView feedImageView = convertView.findViewById(R.id.feed_item_photo);

        LinearLayout unsaveButton = convertView.findViewById(R.id.unsave_btn);

        SavedItem item = savedItems.get(position);


        itemTitle.setText(item.getTitle());
        itemTitle.setTag("title_" + item.getId());
        itemPrice.setText(item.getPrice());

        itemLocation.setText(item.getLocation());

        // For example, item 42 gives "unsaveButton_42" and "container_42", which lets a tapped
        // view be mapped back to its item.
        unsaveButton.setTag("unsaveButton_" + item.getId());
        container.setTag("container_" + item.getId());



        feedImageView.setImageUrl(item.getImage(), imageLoader);
        // No branch below hides the photo view, so it is always visible; a missing image only sets
        // a placeholder resource id.
        feedImageView.setVisibility(View.VISIBLE);

        // Feed image
        if (item.getImage() != null) {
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
        } else {
            feedImageView.setDefaultImageResId(R.drawable.placeholder_sm);
        }

        // A null device type counts as non-tablet, which keeps the layout's text sizes; tablets
        // use 18sp and 10sp.
        if ("tablet".equals(DEVICE_TYPE)) {
            itemTitle.setTextSize(18);
            itemPrice.setTextSize(10);

        }

        return convertView;
    }
}
