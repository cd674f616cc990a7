/*
 * Builds the banner header that the transistor list shows at its top, and handles clicks on it.
 * setBanners wraps each transistor in a Banner with its first cover image and title. It then hides
 * the whole banner area when the list is empty, or rebuilds the pager adapter, the auto-scrolling
 * indicator and the title updates when it is not. A banner click opens the detail activity with
 * the transistor id, but only when the context is a BaseActivity.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.activity.ActivityTransistorICDetail;
import com.talretra.electronichouse.activity.BaseActivity;
import com.talretra.electronichouse.database.Transistor;
import com.talretra.electronichouse.entity.Banner;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

public final class TransistorBannerView implements BannerPagerAdapter.OnBannerClickListener {
    private final LayoutInflater inflater;
    private Context context;

    private final View contentView;
    private final ScaleLayout bannerLayout;
    private final NestedViewPager viewPager;
    private final BannerCirclePageIndicator indicator;
    private final TextView titleView;
    private List<Banner> banners = new ArrayList<>();
    private BannerPagerAdapter bannerAdapter;

    private final String[] months = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    private final String[] weekdays = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};


    public TransistorBannerView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        // The header is inflated with no parent. The caller gets it from getContentView and
        // attaches it.
        this.contentView = inflater.inflate(R.layout.item_main_transistor_top, null);
        this.bannerLayout = contentView.findViewById(R.id.fl_banner);
        this.viewPager = contentView.findViewById(R.id.viewPager);
        this.indicator = contentView.findViewById(R.id.banner_indicator);
        this.titleView = contentView.findViewById(R.id.tv_title);
    }

    /**
     * 展示导航标题
     *
     * @param title 标题文本
     */
    private void showTitle(String title) {
        //显示banner标题
        if (UtilNotNull.check(new String[]{title})) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 取得内容View
     *
     * @return 内容View
     */
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onBannerClick(int position) {
        //点击阻止
        if (UtilDateTime.isClickFast()) {
            return;
        }


        // The position indexes the Banner list that setBanners last built.
        Banner banner = banners.get(position);

        Bundle bundle = new Bundle();
        Transistor transistor = banner != null ? banner.getTransistor() : null;
        // The detail screen receives the transistor's id under the "id" extra.
        bundle.putString("id", transistor.getTransistorId());
        // Navigation needs a BaseActivity context; with any other context the click does nothing.
        BaseActivity baseActivity = this.context instanceof BaseActivity ? (BaseActivity) this.context : null;
        if (baseActivity != null) {
            baseActivity.openActivityWithExtras(ActivityTransistorICDetail.class, bundle);
        }
    }

    /**
     * 设置导航内容
     *
     * @param banners 导航内容列表
     */
    public final void setBanners(List<? extends Transistor> banners) {

        // The list is rebuilt from scratch each time. A null argument leaves it empty, which hides
        // the banner below.
        this.banners.clear();
        if (banners != null) {
            for (Transistor transistor : banners) {
                Banner banner = new Banner();
                banner.setImage(transistor.getFirstCover());
                banner.setTitle(transistor.getTitle());
                banner.setTransistor(transistor);
                this.banners.add(banner);
            }
        }

        if (!UtilNotNull.check(this.banners)) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);

            //销毁掉旧的Banner
            bannerAdapter = null;
            // The pager's old adapter is detached before a new one is built over the fresh list.
            viewPager.setAdapter(null);


            bannerAdapter = new BannerPagerAdapter(context, viewPager, this.banners);
            indicator.setViewPager(viewPager);

            // The indicator is bound to the pager, and auto-scroll starts before the page count is
            // set.
            indicator.setAutoScroll(true);
            indicator.startAutoScroll();
            indicator.setCount(this.banners.size());

            //设置Banner事件响应
            if (bannerAdapter != null) {
                bannerAdapter.setOnBannerClickListener(this);
            }
            //添加Banner页面选择事件
            if (bannerAdapter != null) {
                bannerAdapter.addOnPageSelectedListener(indicator);
            }
            if (bannerAdapter != null) {
                // Each time a page is selected, the title is shown for the banner at that
                // position.
                bannerAdapter.addOnPageSelectedListener(new OnPageSelectedListener() {
                    @Override
                    public void onPageSelected2(int position) {
                        showTitle(TransistorBannerView.this.banners.get(position).getTitle());
                    }
                });
            }

            //展示默认零号位的标题
            showTitle(this.banners.get(0).getTitle());
        }
    }
}
