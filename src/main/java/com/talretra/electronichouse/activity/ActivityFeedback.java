/*
 * Lists feedback categories. Tapping a category sends its text as "value" to
 * ActivityFeedbackCommit, started for a result with request code 1, and a RESULT_OK reply for that
 * code closes this screen too. When ads are enabled they load 200ms after creation.
 */
package com.talretra.electronichouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.ads.AdHelper;
import com.talretra.electronichouse.net.StatusBarHelper;

import java.util.HashMap;

public final class ActivityFeedback extends BaseActivity {

    public ActivityFeedback() { }

    /**
     * Raw map from view id to view, filled on demand by getCachedView.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view, or calls findViewById and stores the result; a stored null is
     * looked up again on the next call.
     */
    public View getCachedView(int id) {
        if (null == viewCache)
            viewCache = new HashMap();
        View cachedView = (View) viewCache.get(Integer.valueOf(id));
        if (cachedView == null) {
            View view = this.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
            cachedView = view;
        }

        return cachedView;
    }

    /**
     * The tapped view must be a TextView, because its text is passed on as the category.
     */
    public final void onClickItem(View view) {
        Bundle itemData = new Bundle();
        itemData.putString("value", ((TextView) view).getText().toString());
        openActivityForResultWithExtras(ActivityFeedbackCommit.class, 1, itemData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initBaseLayout();
        super.setTitleText("意见反馈类别");
        final Activity activity = this;
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_feedback);
        if (com.talretra.electronichouse.common.AdHelper.isAdEnabled()) {
            // Posts through the sv view's queue so the ads load after layout: a banner, a popup
            // and an ad in fl0.
            getCachedView(R.id.sv).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdHelper.loadBannerAd(activity, getCachedView(R.id.flb0));

                    AdHelper.showPopupAd(activity, 20, 1, true);
                    AdHelper.loadAd(activity, getCachedView(R.id.fl0));
                }
            }, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or other results leave this screen open; only RESULT_OK for request 1 finishes
        // it.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 1:
                finish();
                break;
        }
    }
}
