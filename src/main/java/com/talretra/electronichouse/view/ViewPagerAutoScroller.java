/*
 * Advances a ViewPager by one page after a delay, using a main-looper Handler and one reused
 * Runnable; startAutoScroll schedules the advance and stopAutoScroll removes it.
 */
package com.talretra.electronichouse.view;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager自动切换
 */
class ViewPagerAutoScroller {
    private Handler handler;

    private Runnable scrollTask;

    /**
     * 切换的间隔时间, 默认1秒
     */
    private long intervalMillis;

    /**
     * ViewPager本体
     */
    private ViewPager viewPager;

    public ViewPagerAutoScroller(ViewPager viewPager) {
        // The main looper makes the task run on the UI thread, where the ViewPager is changed.
        handler = new Handler(Looper.getMainLooper());

        intervalMillis = 1000;

        this.viewPager = viewPager;
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        // The task is created once and reused, so stopAutoScroll can remove it by reference; each
        // call posts it one more time.
        if (scrollTask == null) {
            scrollTask = new Runnable() {
                @Override
                public void run() {
                    // Removes other queued copies of this task, so several startAutoScroll calls
                    // made before it runs lead to a single advance.
                    handler.removeCallbacks(this);

                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            };
        }

        handler.postDelayed(scrollTask, intervalMillis);
    }

    /**
     * 设置切换间隔时间(默认是1000毫秒)
     *
     * @param intervalMillis 切换间隔时间(毫秒)
     */
    public void setInterval(long intervalMillis) {
        // Takes effect at the next startAutoScroll; a task that is already posted keeps its old
        // delay.
        this.intervalMillis = intervalMillis;
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        if (scrollTask != null) {
            handler.removeCallbacks(scrollTask);
        }
    }
}
