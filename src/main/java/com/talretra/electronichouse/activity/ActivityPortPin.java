/*
 * Lists common hardware ports and connectors; tapping a row opens a bundled HTML page about that
 * port. When ads are enabled, onCreate posts a task that, 200 ms later, fills the ad containers
 * and shows a popup ad. Views come from findCachedViewById, an id-keyed map shared by onCreate and
 * the delayed task.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;
import android.view.View;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.net.StatusBarHelper;

import java.util.HashMap;

/**
 * 常用接口
 *
 */
public final class ActivityPortPin extends BaseActivity {
    // 已查找过的视图缓存, 按视图 id 索引
    private HashMap<Integer, View> viewCache;

    /**
     * Creates the map lazily. A null lookup result is stored but not reused, so a missing id
     * triggers a new findViewById call each time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port_pin);

        StatusBarHelper.setup(this);

        if (AdHelper.isAdEnabled()) {
            // Posting on the swipeBackLayout view with a 200 ms delay runs the ad loading on the
            // UI thread after onCreate has returned, instead of during setup.
            findCachedViewById(R.id.swipeBackLayout).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the first slot uses loadBannerAd; every other slot goes through loadAd.
                    com.talretra.electronichouse.ads.AdHelper.loadBannerAd(ActivityPortPin.this, findCachedViewById(R.id.fl_ad0));
                    com.talretra.electronichouse.ads.AdHelper.loadAd(ActivityPortPin.this, findCachedViewById(R.id.fl_ad1));
                    com.talretra.electronichouse.ads.AdHelper.showPopupAd(ActivityPortPin.this, 20, 1, true);
                    com.talretra.electronichouse.ads.AdHelper.loadAd(ActivityPortPin.this, findCachedViewById(R.id.fl_ad1));
                    com.talretra.electronichouse.ads.AdHelper.loadAd(ActivityPortPin.this, findCachedViewById(R.id.fl_ad3));
                    com.talretra.electronichouse.ads.AdHelper.loadAd(ActivityPortPin.this, findCachedViewById(R.id.fl_ad4));
                    com.talretra.electronichouse.ads.AdHelper.loadAd(ActivityPortPin.this, findCachedViewById(R.id.fl_ad5));
                }
            }, 200L);
        }
    }

    /**
     * Maps the tapped row's id to an asset page name; for example, rl_usb opens page_me_usb.html.
     * An id not listed matches no case, and nothing opens.
     */
    public void onClickItem(View view) {
        switch (view.getId()) {
            case R.id.rl_atx:
                HtmlActivity.openAssetFile(this, "page_me_atx.html");
                break;
            case R.id.rl_dc:
                HtmlActivity.openAssetFile(this, "page_me_dc.html");
                break;
            case R.id.rl_desc:
                HtmlActivity.openAssetFile(this, "page_me_hard_desc.html");
                break;
            case R.id.rl_dp:
                HtmlActivity.openAssetFile(this, "page_me_dp.html");
                break;
            case R.id.rl_dvi:
                HtmlActivity.openAssetFile(this, "page_me_dvi.html");
                break;
            case R.id.rl_el:
                HtmlActivity.openAssetFile(this, "page_me_hour_el.html");
                break;
            case R.id.rl_hdmi:
                HtmlActivity.openAssetFile(this, "page_me_hdmi.html");
                break;
            case R.id.rl_lightning:
                HtmlActivity.openAssetFile(this, "page_me_lightning.html");
                break;
            case R.id.rl_poe:
                HtmlActivity.openAssetFile(this, "page_me_poe.html");
                break;
            case R.id.rl_rj11:
                HtmlActivity.openAssetFile(this, "page_me_rj11.html");
                break;
            case R.id.rl_rj45:
                // The page names for this row, rl_desc and rl_el do not follow the plain
                // page_me_<row> pattern, so they must be kept as written.
                HtmlActivity.openAssetFile(this, "page_me_port_rj45.html");
                break;
            case R.id.rl_rj9:
                HtmlActivity.openAssetFile(this, "page_me_rj9.html");
                break;
            case R.id.rl_rs232:
                HtmlActivity.openAssetFile(this, "page_me_rs232.html");
                break;
            case R.id.rl_scart:
                HtmlActivity.openAssetFile(this, "page_me_scart.html");
                break;
            case R.id.rl_sd:
                HtmlActivity.openAssetFile(this, "page_me_sd.html");
                break;
            case R.id.rl_trs:
                HtmlActivity.openAssetFile(this, "page_me_trs.html");
                break;
            case R.id.rl_usb:
                HtmlActivity.openAssetFile(this, "page_me_usb.html");
                break;
            case R.id.rl_vga:
                HtmlActivity.openAssetFile(this, "page_me_vga.html");
                break;
        }
    }
}
