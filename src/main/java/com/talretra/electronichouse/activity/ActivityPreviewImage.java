/*
 * Shows a list of image urls full screen in a ViewPager, one ImageView per page, with a position
 * label. onCreate reads the list, installs the adapter and keeps the label in step with page
 * changes through showIndex. The adapter builds each page on demand, loads its image through
 * ImageLoader and removes the page again when the pager lets it go. A tap on any page finishes the
 * activity.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.net.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the image urls of the extra "images" full screen, one page each; a tap closes it.
 */
public final class ActivityPreviewImage extends BaseActivity {

    private ArrayList<String> images;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_image);

        images = getIntent().getStringArrayListExtra("images");
        // A missing extra becomes an empty list so getCount and showIndex never see null; the
        // pager then shows no page.
        if (images == null) {
            images = new ArrayList<>();
        }
        indexView = findViewById(R.id.tv_index);
        ViewPager pager = findViewById(R.id.vp_images);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Sets the label for the first page before any swipe happens.
        showIndex(0);
    }

    /** "2/5" under the pages; hidden for a single image. */
    private void showIndex(int position) {
        indexView.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
        // position is 0-based, so page 0 of 5 reads 1/5. An empty list would give 1/0, but the
        // label is hidden in that case.
        indexView.setText(String.format("%1$d/%2$d", position + 1, images.size()));
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are their own keys, because instantiateItem returns the ImageView itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(v -> finish());
            // Added to the container before its image load starts; destroyItem removes it when the
            // pager drops the page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.loadImage(ImageLoader.createRequest(container.getContext()), imageView, images.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
