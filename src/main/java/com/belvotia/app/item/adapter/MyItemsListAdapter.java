/*
 * Binds the user's own items to ListView rows built from the my_item layout. The caller's list is
 * held by reference, so addListItemToAdapter appends to it and triggers a redraw. Each getView
 * call fills title, price, view count and photo from the entry at its position, and tags the row,
 * its title and its edit button with the item id; text sizes change only on tablets.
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
import com.belvotia.app.item.data.MyItem;

import java.util.List;

public class MyItemsListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<MyItem> FeedItems;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private String DEVICE_TYPE;

    public MyItemsListAdapter(Activity activity, List<MyItem> feedItems, String mDEVICE_TYPE) {
        this.activity = activity;
        this.FeedItems = feedItems;
        this.DEVICE_TYPE = mDEVICE_TYPE;
    }

    public void addListItemToAdapter(List<MyItem> mlist_items) {
        // A null list throws; the redraw makes the ListView read getCount and getView again.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps the last item's values, so each field below is set again on every
        // call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.my_item, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        LinearLayout container = convertView.findViewById(R.id.container);
        TextView itemTitle = convertView.findViewById(R.id.title_txt);
        TextView totalView = convertView.findViewById(R.id.total_views_txt);
        TextView itemPrice = convertView.findViewById(R.id.price_txt);
        FeedImageView feedImageView = convertView.findViewById(R.id.feed_item_photo);
        LinearLayout eidtButton = convertView.findViewById(R.id.edit_btn);

        MyItem item = FeedItems.get(position);


        itemTitle.setText(item.getTitle());
        itemTitle.setTag("title_" + item.getId());
        // The price gets a dollar prefix, e.g. "25" shows as "$25".
        itemPrice.setText("$" + item.getPrice());

        totalView.setText(item.getTotalViews());

        // Id-based tags, e.g. "editButton_42" and "container_42", tie the edit button and the row
        // to item 42.
        eidtButton.setTag("editButton_" + item.getId());
        container.setTag("container_" + item.getId());



        feedImageView.setImageUrl(item.getImage(), imageLoader);
        // The view is made visible up front, and no branch below hides it, so the photo view
        // always shows; when there is no image, only a placeholder resource id is set.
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

        // A null device type counts as non-tablet, and those rows keep the layout's text sizes;
        // tablet rows use 18sp and 10sp.
        if ("tablet".equals(DEVICE_TYPE)) {
            itemTitle.setTextSize(18);
            itemPrice.setTextSize(10);

        }

        return convertView;
    }
}
