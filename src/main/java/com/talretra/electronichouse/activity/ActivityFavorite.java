/*
 * Favourites menu screen whose click handler opens the favourite-transistor list.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;
import android.view.View;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.net.StatusBarHelper;
import com.xiaotian.util.UtilDateTime;

public final class ActivityFavorite extends BaseActivity {

    public ActivityFavorite() {
    }

    /**
     * Drops rapid repeat taps through isClickFast before opening ActivityFavoriteTransistor.
     */
    public final void onClickTransistor(View view) {
        if (UtilDateTime.isClickFast())
            return;

        openActivity(ActivityFavoriteTransistor.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the base layout, title and status bar before setContentView.
        super.onCreate(savedInstanceState);
        super.initBaseLayout();
        super.setTitleText("我的收藏");
        StatusBarHelper.setup(this);
        this.setContentView(R.layout.activity_favorite);
    }
}
