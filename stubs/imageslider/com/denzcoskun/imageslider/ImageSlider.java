// Stand-in for the image slider library (not served by the registries here): see README.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.List;

/**
 * A row of slides that scrolls sideways, one image per slide, each image loaded with Volley.
 */
public class ImageSlider extends HorizontalScrollView {

    private static RequestQueue queue;
    private final LinearLayout slides;

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        slides = new LinearLayout(context);
        addView(slides);
    }

    public void setImageList(List<SlideModel> imageList) {
        if (queue == null) {
            queue = Volley.newRequestQueue(getContext().getApplicationContext());
        }
        slides.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        for (SlideModel slide : imageList) {
            final ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Titles only become content descriptions and each slide's scaleType is ignored in
            // this stub, unlike the library, which shows titles on the slide and applies the scale
            // type.
            image.setContentDescription(slide.title);
            slides.addView(image, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            queue.add(new ImageRequest(slide.imageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }
            }, width, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null));
        }
    }
}
