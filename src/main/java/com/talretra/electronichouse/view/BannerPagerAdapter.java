/*
 * The constructor does all the wiring: it copies the banners, installs the adapter on the pager,
 * registers the page and adapter-change listeners and jumps to the start page. Page views and
 * listener callbacks both go through toIndex, so pager position n means banner n modulo the list
 * size. The adapter-change listener removes these registrations once another adapter replaces this
 * one, so a discarded adapter stops reporting pages. The banner list cannot change after
 * construction.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talretra.electronichouse.entity.Banner;
import com.talretra.electronichouse.net.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the banner carousel, one image per Banner. The adapter puts itself on the pager it is
 * given. With two or more banners the pages repeat many times and the pager starts in the middle,
 * so paging (and the indicator's auto scroll) goes round without end; positions handed to the
 * listeners are always indexes into the banner list.
 */
public class BannerPagerAdapter extends PagerAdapter {
    /**
     * How many times the banner list repeats when it has more than one item.
     */
    private static final int LOOPS = 1000;

    /**
     * Used to build the page views and the image requests.
     */
    private final Context context;
    /**
     * A copy taken in the constructor, so changes to the caller's list never alter the count the
     * pager already knows.
     */
    private final List<Banner> banners;
    private final List<OnPageSelectedListener> pageSelectedListeners = new ArrayList<>();
    private OnBannerClickListener onBannerClickListener;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            int index = toIndex(position);
            // Iterates over a copy, so a listener may add another listener during the call without
            // breaking the loop.
            for (OnPageSelectedListener listener : new ArrayList<>(pageSelectedListeners)) {
                listener.onPageSelected2(index);
            }
        }
    };

    /**
     * Once the pager gets another adapter this one stops listening to it.
     */
    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            // Acts only when this adapter is the one being replaced; setting the same adapter
            // again keeps the listeners.
            if (oldAdapter == BannerPagerAdapter.this && newAdapter != BannerPagerAdapter.this) {
                pager.removeOnPageChangeListener(pageChangeListener);
                pager.removeOnAdapterChangeListener(this);
            }
        }
    };

    public BannerPagerAdapter(Context context, NestedViewPager viewPager, List<Banner> banners) {
        this.context = context;
        // A null banners list throws here.
        this.banners = new ArrayList<>(banners);
        // The adapter is set before setCurrentItem below, because the pager needs the page count
        // to move to the start position.
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.addOnAdapterChangeListener(adapterChangeListener);
        // The middle of the repeated run, on a page showing banner 0.
        viewPager.setCurrentItem(this.banners.size() > 1 ? this.banners.size() * (LOOPS / 2) : 0, false);
    }

    /**
     * Told with the banner's index when a page is tapped.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }

    /**
     * Adds a listener told with the banner's index whenever another page is selected.
     */
    public void addOnPageSelectedListener(OnPageSelectedListener listener) {
        // A null listener, or one already added, is ignored, so each listener is told once per
        // page change.
        if (listener != null && !pageSelectedListeners.contains(listener)) {
            pageSelectedListeners.add(listener);
        }
    }

    private int toIndex(int position) {
        // With 3 banners the start position 3 × 500 = 1500 gives index 0, 1501 gives 1 and 2999
        // gives 2. An empty list maps to 0, but getCount is then 0, so no page asks.
        return banners.isEmpty() ? 0 : position % banners.size();
    }

    @Override
    public int getCount() {
        // Three banners give 3000 pages. A single banner gives one page, so it neither loops nor
        // scrolls.
        return banners.size() > 1 ? banners.size() * LOOPS : banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Computed once, so a click reports the banner this page shows.
        final int index = toIndex(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after the pages exist is still used.
                if (onBannerClickListener != null) {
                    onBannerClickListener.onBannerClick(index);
                }
            }
        });
        ImageLoader.loadImageNoListener(ImageLoader.createRequest(context), imageView, banners.get(index).getImage());
        // The view is added to the pager's container and returned as its own key, matching
        // isViewFromObject.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
