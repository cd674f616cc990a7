/*
 * Runs the About page: it shows the version, membership state and ads, and links to feedback,
 * store rating, a web page and a hidden ad page. Views are looked up through getCachedView, a
 * lazily built id-to-view map used by every method here. onCreate wires the listeners, schedules
 * ads when enabled, and calls refreshVipState last, which reads the stored close-ad order and sets
 * the tvVip label.
 */
package com.talretra.electronichouse.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.ads.AdHelper;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.entity.PayOrder;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilEnvironment;

import java.util.Arrays;
import java.util.HashMap;

public final class ActivityAbout extends BaseActivity {

    private HashMap viewCache;



    /**
     * Hides the label when no order is stored or it is unpaid. Otherwise it shows the deadline
     * with a coloured icon while the deadline is in the future, and a grey icon once it has
     * passed.
     */
    private final void refreshVipState() {
        String string2;
        PayOrder closeAppOrder = AppPreferences.closeAdOrder.getPreference(getDefaultPreferences());
        if (closeAppOrder == null || !closeAppOrder.isPayed()) {
            TextView tvVip = (TextView) getCachedView(R.id.tvVip);
            // 4 is View.INVISIBLE, so the label keeps its space in the layout.
            tvVip.setVisibility(4);
            return;
        }
        TextView tvVip2 = (TextView) getCachedView(R.id.tvVip);
        tvVip2.setVisibility(0);
        // %1$tY takes the deadline, and each %< reuses that same argument for the month, day,
        // hour, minute and second fields.
        String formatDate = new UtilDateTime().formatDate("%1$tY年%<tm月%<td日 %<tH:%<tM:%<tS", closeAppOrder.getDeadline());
        TextView textView;
        if (closeAppOrder.getDeadline() > System.currentTimeMillis()) {
            ((TextView) getCachedView(R.id.tvVip)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip, 0, 0, 0);
            textView = (TextView) getCachedView(R.id.tvVip);
            Object[] objArr = {formatDate};
            string2 = String.format("会员有效期限至: %1$s", Arrays.copyOf(objArr, objArr.length));
        } else {
            ((TextView) getCachedView(R.id.tvVip)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip_gray, 0, 0, 0);
            textView = (TextView) getCachedView(R.id.tvVip);
            Object[] objArr2 = {formatDate};
            string2 = String.format("会员已过期: %1$s", Arrays.copyOf(objArr2, objArr2.length));
        }
        textView.setText(string2);
    }

    /**
     * The map is created on first use. A lookup that returns null is stored, but the next call
     * finds null again and searches the view tree once more.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }


    public void onClickFeedback(View view) {
        // The fast-click check stops repeated taps from opening several feedback pages.
        if (!DeviceUtil.isFastClick()) {
            openActivity(ActivityFeedback.class);
        }
    }


    public void onClickHelpSupport(View view) {
    }

    public void onClickSupport(View view) {
        if (!DeviceUtil.isFastClick()) {
            try {
                // The dummy search intent only tests whether any installed app handles market
                // URIs.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=dummy"))  ;
                // If one does, the page opens the market details page for this package. Otherwise
                // it falls back to the Play Store web URL, which a browser can handle.
                if (this.getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    String marketUri = String.format("market://details?id=%1$s", this.getActivity().getPackageName());
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUri));
                } else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + this.getActivity().getPackageName()));
                }
                this.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                // The toast shows when even the chosen intent has no handler.
                Toast.makeText(this.getActivity(), "Market not installed", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) getCachedView(R.id.toolbar));
        Toolbar toolbar = (Toolbar) getCachedView(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityAbout.this.finish();
            }
        });
        // A long press on the help entry opens ActivityAD. No ordinary click on it does anything
        // in this class.
        getCachedView(R.id.help_support).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                ActivityAbout.this.openActivity(ActivityAD.class);
                return true;
            }
        });

        getCachedView(R.id.tv_tcp).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HtmlActivity.openUrl(ActivityAbout.this.getActivity(), "https://beian.miit.gov.cn");
            }
        });
        TextView versionView = (TextView) getCachedView(R.id.id_version);
        versionView.setText(new UtilEnvironment().getCurrentVersionName("版本号 v"));
        TextView copyrightView = (TextView) getCachedView(R.id.help_copyright);
        copyrightView.getText().toString().replace("2020", "2023");
        // Ads load only when common.AdHelper enables them. They are posted to run on the main thread 200
        // ms later.
        if (com.talretra.electronichouse.common.AdHelper.isAdEnabled()) {
            Activity activity = this;
            // Posting through the toolbar view delays the loads until after layout, and the
            // Runnable runs on the main thread.
            getCachedView(R.id.toolbar).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AdHelper.loadBannerAd(activity, ActivityAbout.this.getCachedView(R.id.flb0));
                    // The popup is requested between the banner slot flb0 and the ad slot fl0.
                    AdHelper.showPopupAd(activity, 20, 1, true);
                    AdHelper.loadAd(activity, ActivityAbout.this.getCachedView(R.id.fl0));
                }
            }, 200);
        }
        // Runs after setContentView so that the tvVip lookup finds the view.
        refreshVipState();
    }
}
