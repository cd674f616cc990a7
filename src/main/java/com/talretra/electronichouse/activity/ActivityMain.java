/*
 * Runs the app's main screen: a bottom navigation bar bound to a NavController, plus a sliding
 * side pane (ResideLayout) with rows that open other screens, bundled HTML pages and membership
 * options. onCreate inflates the layout, wires the pane rows and the navigation, and registers
 * this activity for the VIP-change broadcast. onResume resends that broadcast, so
 * onReceiveXiaoTianBroadcast calls updateVipStatus, which reads the stored PayOrder and redraws
 * the VIP label. Views come through findCachedViewById, an id-keyed map shared by every setup
 * method. Each tab change is announced to other receivers through a tab-selected broadcast that
 * carries a tab index.
 */
package com.talretra.electronichouse.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talretra.electronichouse.R;
import com.talretra.electronichouse.ads.VipOpenDialog;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.PayOrder;
import com.talretra.electronichouse.net.ShareHelper;
import com.talretra.electronichouse.net.StatusBarHelper;
import com.talretra.electronichouse.view.ResideLayout;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilEnvironment;
import com.xiaotian.util.UtilNotNull;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.util.Calendar;
import java.util.HashMap;

public final class ActivityMain extends BaseActivity implements XiaoTianBroadcastManager.Receiver<Object> {
    // 已查找过的视图缓存, 按视图 id 索引
    private HashMap<Integer, View> viewCache;

    /**
     * Looks up a view once and serves later calls from viewCache, creating the map on first use. A
     * null lookup result is stored too, but get then returns null again, so a missing id is
     * searched afresh on every call.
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
    public void onBackPressed() {
        // Back first closes an open side pane and does nothing more; the exit check runs only
        // while the pane is closed.
        ResideLayout resideLayout = (ResideLayout) findCachedViewById(R.id.reside_layout);
        if (resideLayout.isOpen()) {
            resideLayout.closePane();
        } else if (checkDoubleBackExit()) {
            // 切到后台运行, 失败时才退出
            if (!moveTaskToBack(true)) {
                // Reached only when moveTaskToBack returned false: default back handling runs
                // first, then DeviceUtil.initDirectories.
                super.onBackPressed();
                DeviceUtil.initDirectories();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StatusBarHelper.setup(this);

        // Keeps the keyboard hidden on entry and stops the window from resizing or panning when
        // the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Both setup methods must run after setContentView, because findCachedViewById depends on
        // findViewById finding inflated views.
        setupMenuItems();
        setupBottomNavigation();

        ((ResideLayout) findCachedViewById(R.id.reside_layout)).setPanelSlideListener(new ResideLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View view, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View view) {
                // Opening and closing the pane each make the same popup-ad call as the end of
                // onCreate, and only while ads are enabled.
                if (AdHelper.isAdEnabled()) {
                    com.talretra.electronichouse.ads.AdHelper.showPopupAd(getActivity(), 50, 1, true);
                }
            }

            @Override
            public void onPanelClosed(View view) {
                if (AdHelper.isAdEnabled()) {
                    com.talretra.electronichouse.ads.AdHelper.showPopupAd(getActivity(), 50, 1, true);
                }
            }

        });

        // The VIP-change action, also sent in onResume. Every delivery refreshes the VIP label
        // through onReceiveXiaoTianBroadcast.
        getBroadcastManager().registerReceiver(this, "com.talretra.electronichouse.common.ACTION_VIP_CHANGE");

        // Called directly so the label is correct on first display, before any broadcast is
        // delivered.
        updateVipStatus();

        if (AdHelper.isAdEnabled()) {
            com.talretra.electronichouse.ads.AdHelper.showPopupAd(getActivity(), 50, 1, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration in onCreate always comes before onResume, so the broadcast from the very
        // first resume is already delivered to this activity.
        getBroadcastManager().sendBroadcast("com.talretra.electronichouse.common.ACTION_VIP_CHANGE");
    }

    private void setupMenuItems() {
        ((TextView) findCachedViewById(R.id.tv_version)).setText(String.format("版本 v%1s", new UtilEnvironment(this).getCurrentVersionName()));
        ((TextView) findCachedViewById(R.id.tvCopyright)).setText(String.format(getResources().getString(R.string.help_copyright), Calendar.getInstance()));

        // Each pane row opens its own screen or bundled asset page; none of these listeners keeps
        // any state.
        findCachedViewById(R.id.rl_bbs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ActivityCommunity.class);
            }
        });
        findCachedViewById(R.id.rl_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ActivityFavorite.class);
            }
        });
        findCachedViewById(R.id.rl_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ActivityNote.class);
            }
        });
        findCachedViewById(R.id.rl_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.openAssetFile(ActivityMain.this, "network.html");
            }
        });
        findCachedViewById(R.id.rl_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.openAssetFile(ActivityMain.this, "privacy.html");
            }
        });
        findCachedViewById(R.id.rl_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ActivityFeedback.class);
            }
        });

        findCachedViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a fixed title and a fixed message text through ShareHelper.
                new ShareHelper(getActivity()).shareText("电子家",
                        "我发现一个免费查电阻、电容、电感、IC的App[电子家]\r\n快来下载吧! \r\n\r\nhttps://appgallery.huawei.com/#/app/YOUR_APP_ID");
            }
        });

        findCachedViewById(R.id.rl_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ActivityAbout.class);
            }
        });

        // The two membership rows are wired only when ads are enabled and not suppressed;
        // otherwise their visibility stays as the layout defines it.
        if (AdHelper.isAdEnabled() && !AdHelper.isAdSuppressed()) {
            ((RelativeLayout) findCachedViewById(R.id.rl_close_ad)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findCachedViewById(R.id.rl_close_ad)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ad state is checked again at click time because it can change after setup.
                    // When ads are off, the user is told to restart the app and no dialog opens.
                    if (!AdHelper.isAdEnabled()) {
                        showToast("您已开通会员, 请重新进入App吧!");
                        return;
                    }

                    // The static price list is replaced with three amounts on every click, before
                    // the dialog is built.
                    PayOrder.AMOUNT = new String[]{"0.18", "3.00", "8.00"};

                    new VipOpenDialog(getActivity()).show();
                }
            });

            ((RelativeLayout) findCachedViewById(R.id.rl_close_ad_visit)).setVisibility(UtilNotNull.check(AdHelper.getVipWebsite()) ? View.VISIBLE : View.GONE);
            ((RelativeLayout) findCachedViewById(R.id.rl_close_ad_visit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AdHelper.isAdEnabled()) {
                        showToast("您已开通会员, 请重新进入App吧!");
                        return;
                    }

                    HtmlActivityVip.start(ActivityMain.this, AdHelper.getVipWebsite());
                }
            });
        }
    }

    private void setupBottomNavigation() {
        BottomNavigationView navView = findViewById(R.id.nav_view);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Binds the bar to the NavController. The listener set below then replaces the selection
        // listener installed here, so each case in it does its own navigate call.
        NavigationUI.setupWithNavController(navView, navController);

        // State lists match in order: an unchecked item gets gray_33 and a checked item gets
        // colorPrimary.
        navView.setItemTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{ActivityCompat.getColor(this, R.color.gray_33), ActivityCompat.getColor(this, R.color.colorPrimary)}));

        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Bundle args;

                LogUtil.info("setOnNavigationItemSelectedListener;" + item.getItemId());
                // Each known item navigates and builds a Bundle whose tab value does not follow
                // menu order: transistor 1, document 2, study 3, tools 0. An unknown id returns
                // before any broadcast is sent.
                switch (item.getItemId()) {
                    case R.id.navigation_transistor:
                        navController.navigate(R.id.navigation_transistor);
                        args = new Bundle();
                        args.putInt("tab", 1);
                        break;
                    case R.id.navigation_document:
                        navController.navigate(R.id.navigation_document);
                        args = new Bundle();
                        args.putInt("tab", 2);
                        break;
                    case R.id.navigation_study:
                        navController.navigate(R.id.navigation_study);
                        args = new Bundle();
                        args.putInt("tab", 3);
                        break;
                    case R.id.navigation_tools:
                        navController.navigate(R.id.navigation_tools);
                        args = new Bundle();
                        args.putInt("tab", 0);
                        break;
                    default:
                        return false;
                }

                // Announces the chosen tab index; for example, picking tools sends a Bundle with
                // tab set to 0.
                getBroadcastManager().sendBroadcast("com.talretra.electronichouse.common.ACTION_MAIN_TAB_SELECTED", args);
                return false;
            }
        });

        findCachedViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored, so the pane is not asked to open again while it
                // is already opening.
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                ((ResideLayout) findCachedViewById(R.id.reside_layout)).openPane();
            }
        });

        // The right icon gets the shared listener, which takes no action.
        findCachedViewById(R.id.iv_right).setOnClickListener(EmptyClickListener.INSTANCE);
    }

    @Override
    public void onReceiveXiaoTianBroadcast(Context context, Intent intent, Object object) {
        updateVipStatus();
    }

    private void updateVipStatus() {
        // Reads the saved order from the default preferences; a missing or unpaid order leaves the
        // label hidden.
        PayOrder payOrder = AppPreferences.closeAdOrder.getPreference(getDefaultPreferences());
        TextView tvVip = (TextView) findCachedViewById(R.id.tvVip);
        if (payOrder != null && payOrder.isPayed()) {
            tvVip.setVisibility(View.VISIBLE);
            // Formats the deadline in milliseconds as a four-digit year, a two-digit month and
            // day, then 24-hour hour and minute.
            String expired = new UtilDateTime().formatDate("%1$tY年%<tm月%<td日 %<tH:%<tM", payOrder.getDeadline());
            // The comparison is strict, so a deadline equal to the current time already counts as
            // expired and gets the gray icon.
            if (payOrder.getDeadline() > System.currentTimeMillis()) {
                tvVip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip, 0, 0, 0);
                tvVip.setText(String.format("会员期限: %1$s", expired));
            } else {
                tvVip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip_gray, 0, 0, 0);
                tvVip.setText(String.format("会员已过期: %1$s", expired));
            }
        } else {
            // INVISIBLE rather than GONE, so the label keeps its space in the layout.
            tvVip.setVisibility(View.INVISIBLE);
        }
    }
}
