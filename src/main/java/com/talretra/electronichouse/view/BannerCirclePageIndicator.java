/*
 * Draws a row of filled circles, one per ViewPager page, with the current page's circle in the
 * select color. It can also drive automatic paging through a ViewPagerAutoScroller. The current
 * page arrives through onPageSelected2, not through the ViewPager listener's onPageSelected.
 * Callers should call setViewPager, then setCount, then setAutoScroll: the helper exists only
 * after setViewPager, and setAutoScroll checks the page count set at that moment. Auto scroll
 * pauses while the user drags, resumes when idle, and follows attach to and detach from the
 * window.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talretra.electronichouse.R;
import com.xiaotian.util.UtilLayoutAttribute;

/**
 * 自用的banner轮播
 */
public class BannerCirclePageIndicator extends View implements ViewPager.OnPageChangeListener, OnPageSelectedListener {
    private float indicatorMargin;
    private Paint paint;
    /**
     * The default of 3 applies until setCount is called.
     */
    private int pageCount = 3;
    private int currentPage;
    private int normalColor;
    private int selectColor;
    private int backgroundColor;
    private ViewPagerAutoScroller bannerHelper;
    private boolean autoScroll = false;
    private ViewPager viewPager;

    /**
     * This constructor reads no attributes, so both dot colors and the margin stay 0.
     */
    public BannerCirclePageIndicator(Context context) {
        super(context);
        initPaint();
        setWillNotDraw(false);
    }

    public BannerCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        // Attributes are read from the library's own namespace, with defaults of a grey normal
        // color, a transparent background, the app's primary color and a 20 margin.
        UtilLayoutAttribute utilLayoutAttribute = new UtilLayoutAttribute(context, attrs);
        this.normalColor = utilLayoutAttribute.getColorAttribute(utilLayoutAttribute.getNSXiaoTian(), "normalColor", Color.parseColor("#bfbfbf"));
        this.backgroundColor = utilLayoutAttribute.getColorAttribute(utilLayoutAttribute.getNSXiaoTian(), "backgroundColor", 0);
        this.selectColor = utilLayoutAttribute.getColorAttribute(utilLayoutAttribute.getNSXiaoTian(), "selectColor", ContextCompat.getColor(context, R.color.colorPrimary));
        this.indicatorMargin = utilLayoutAttribute.getDimension(utilLayoutAttribute.getNSXiaoTian(), "indicatorMargin", 20.0F);
        setWillNotDraw(false);
    }

    /**
     * 轮播
     */
    private void setupBannerHelper() {
        if (bannerHelper == null) {
            bannerHelper = new ViewPagerAutoScroller(viewPager);
        } else {
            stopAutoScroll();
        }
        // The interval is set to 3000L each time, whether the helper is new or reused.
        bannerHelper.setInterval(3000L);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // normalColor is still unset when this runs from either constructor, so onDraw sets the
        // real color for each circle.
        paint.setColor(normalColor);
    }

    /**
     * 开始自动轮播
     */
    public void startAutoScroll() {
        // Does nothing until setViewPager has created the helper and autoScroll is on.
        if (autoScroll && bannerHelper != null) {
            bannerHelper.startAutoScroll();
        }
    }

    @Override
    public void onPageSelected2(int position) {
        currentPage = position;
        invalidate();
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        if (autoScroll && bannerHelper != null) {
            bannerHelper.stopAutoScroll();
        }
    }

    public ViewPagerAutoScroller getBannerHelper() {
        return bannerHelper;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll && bannerHelper != null) {
            bannerHelper.startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        // The background is drawn first, so a single page still shows it, but without dots.
        if (pageCount < 2) {// 当只有一页的时候不显示圆点
            return;
        }
        float y = getHeight() / 2;
        float startX;
        // Each circle's diameter equals the view height (integer division). With height 20 and
        // margin 20, the radius is 10 and the centers fall at 10, 50 and 90 for three pages.
        float radius = getHeight() / 2;
        for (int i = 0; i < pageCount; i++) {
            if (i == 0) {
                startX = radius;
            } else {
                startX = radius + getHeight() * i + indicatorMargin * i;
            }
            paint.setColor(currentPage == i ? selectColor : normalColor);
            canvas.drawCircle(startX, y, radius, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is pageCount diameters plus the gaps between them, matching onDraw: 3 pages,
        // height 20 and margin 20 give 100, which is the last center at 90 plus its radius 10. The
        // height comes from the layout params, not the measure specs, so the view needs a fixed
        // pixel height.
        int width = (int) (getLayoutParams().height * pageCount + indicatorMargin * (pageCount - 1));
        int height = getLayoutParams().height;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging pauses auto scroll and returning to idle restarts it, so the pager does not
        // move under the user's finger.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            if (autoScroll) {
                bannerHelper.stopAutoScroll();
            }
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (autoScroll) {
                bannerHelper.startAutoScroll();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Fewer than two pages force auto scroll off, whatever was asked.
        if (this.pageCount < 2) {
            this.autoScroll = false;
        }
        startAutoScroll();
    }

    public void setCount(int pageCount) {
        // Resets the selection to the first dot. requestLayout is needed because onMeasure derives
        // the width from the count.
        this.currentPage = 0;
        this.pageCount = pageCount;
        invalidate();
        requestLayout();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        setupBannerHelper();
    }
}
