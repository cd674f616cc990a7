/*
 * Looks up the standard views of a BaseActivity's shell layout and keeps them in public fields for
 * the activity to use. These are the swipe-back container, the status-bar placeholder, the
 * navigation bar with its title, side images and side texts, and the content area.
 * adjustStatusBarHeight sizes the placeholder to the system status bar, and inflateContent places
 * a page layout into the content area and runs injection on it.
 */
package com.talretra.electronichouse.view;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.activity.BaseActivity;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.net.StatusBarHelper;
import com.xiaotian.util.inject.Injector;

/**
 * 初始化和辅助BaseActivity的布局视图对象
 */
public class ActivityViewHelper {
    /**
     * 上下文对象
     */
    public BaseActivity activity;

    /**
     * 子布局inflate后的主View
     */
    public View inflatedView;

    /**
     * Activity中的布局对象
     */
    public SwipeBackLayout swipeBackLayout;
    public View statusBarView;
    public RelativeLayout navigationBar;
    public RelativeLayout contentView;
    public ImageView leftImage;
    public ImageView rightImage;
    public TextView titleView;
    public TextView leftText;
    public TextView rightText;

    /**
     * Must run after the activity's layout is set, because every field comes from findViewById.
     * The five navigation-bar children are searched only inside navigationBar, so a layout without
     * rlNavigationBar fails here with a NullPointerException.
     */
    public ActivityViewHelper(BaseActivity activity) {
        this.activity = activity;

        swipeBackLayout = activity.findViewById(R.id.swipeBackLayout);
        statusBarView = activity.findViewById(R.id.viewStatusBar);
        navigationBar = activity.findViewById(R.id.rlNavigationBar);
        contentView = activity.findViewById(R.id.rlContentView);

        leftImage = navigationBar.findViewById(R.id.iv_left);
        rightImage = navigationBar.findViewById(R.id.iv_right);
        titleView = navigationBar.findViewById(R.id.tv_title);
        leftText = navigationBar.findViewById(R.id.tv_left);
        rightText = navigationBar.findViewById(R.id.tv_right);
    }

    public void adjustStatusBarHeight() {
        // The placeholder takes the measured status-bar height only on API 23 and above; on older
        // versions it keeps the height from the layout. The cast below requires the placeholder's
        // parent to be a RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = StatusBarHelper.getStatusBarHeight(activity);

            if (statusBarView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
                layoutParams.height = statusBarHeight;
                statusBarView.setLayoutParams(layoutParams);
            }
        }
    }

    public void inflateContent(int layoutResId) {
        // With attachToRoot true, the layout is added to contentView and inflate returns
        // contentView itself, so inflatedView and the injection below cover the whole content
        // area.
        inflatedView = LayoutInflater.from(this.activity).inflate(layoutResId, contentView, true);
        LogUtil.info(inflatedView);
        Injector.injecting(this.activity, inflatedView);
    }
}
