/*
 * Stand-in for the pull-to-refresh views of the private com.xiaotian library (com.xiaotian.view.pullrefresh),
 * which no registry serves; it holds only what the app calls.
 */
package com.xiaotian.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A pull-to-refresh list: the pull view {@code V} that shows the rows, a {@link LoadingView} over it while there are
 * no rows, and the header and footer views its {@link PullRefreshAdapterRecycleView} shows as first and last rows.
 * Pulling down while the pull view is at its top reloads page 1 through that adapter.
 *
 * @param <V> the type of the pull view
 */
public abstract class AbsPullRefreshListView<V extends View> extends FrameLayout {

    private static final int TEXT_COLOR = 0xFF999999;
    private static final long SETTLE_MS = 200;

    private final V pullView;
    private final LoadingView loadingView;
    private final TextView refreshIndicator;
    /** How far the list must be pulled to refresh; also the height it rests at while refreshing. */
    private final int refreshDistance;
    private final int touchSlop;
    private PullRefreshAdapterRecycleView<?> adapter;
    private View headerView;
    private View footerView;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    private float pullOffset;
    private ValueAnimator settleAnimator;

    protected AbsPullRefreshListView(Context context, AttributeSet attrs, V pullView) {
        super(context, attrs);
        this.pullView = pullView;
        refreshDistance = dp(context, 60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshIndicator = newText(context);
        addView(refreshIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDistance, Gravity.TOP));
        addView(pullView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new LoadingView(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPullOffset(0);
    }

    /** The view that shows the rows. */
    public V getAbsPullView() {
        return pullView;
    }

    /** The loading/empty view shown over the list while it has no rows. */
    public LoadingView getLoadingView() {
        return loadingView;
    }

    /** Shows {@code header} as the first row; null removes the header. */
    public void setHeaderView(View header) {
        if (headerView == header) {
            return;
        }
        headerView = header;
        if (adapter != null) {
            adapter.onSlotViewsChanged();
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /** Shows {@code footer} as the last row; null removes the footer. */
    public void setFooterView(View footer) {
        if (footerView == footer) {
            return;
        }
        footerView = footer;
        if (adapter != null) {
            adapter.onSlotViewsChanged();
        }
    }

    public View getFooterView() {
        return footerView;
    }

    /** Called by the adapter that shows its rows in this list. */
    void attachAdapter(PullRefreshAdapterRecycleView<?> adapter) {
        this.adapter = adapter;
    }

    /** Called by the adapter when no page load is running any more: a pull refresh ends. */
    void onLoadingFinished() {
        if (refreshing) {
            refreshing = false;
            settleTo(0);
        }
    }

    private boolean canPull() {
        return adapter != null && !refreshing && !adapter.isLoading() && !pullView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && event.getY() - downY > touchSlop) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture if it may become a pull.
                downY = event.getY();
                dragging = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && event.getY() - downY > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    // The list follows the finger at half its speed.
                    setPullOffset(Math.max(0, (event.getY() - downY - touchSlop) / 2));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pullOffset >= refreshDistance) {
                    refreshing = true;
                    settleTo(refreshDistance);
                    adapter.loadingFirstPageData();
                } else {
                    settleTo(0);
                }
                return true;
            default:
                return dragging;
        }
    }

    private void startDrag() {
        dragging = true;
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
    }

    private void settleTo(float offset) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(pullOffset, offset);
        settleAnimator.setDuration(SETTLE_MS);
        settleAnimator.addUpdateListener(animation -> setPullOffset((Float) animation.getAnimatedValue()));
        settleAnimator.start();
    }

    private void setPullOffset(float offset) {
        pullOffset = offset;
        pullView.setTranslationY(offset);
        loadingView.setTranslationY(offset);
        refreshIndicator.setTranslationY(offset - refreshDistance);
        refreshIndicator.setText(refreshing ? "正在刷新..." : offset >= refreshDistance ? "释放立即刷新" : "下拉刷新");
    }

    static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(TEXT_COLOR);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return text;
    }

    /**
     * Shown over the list while it has no rows: "加载中..." while the first page loads, the failure message when it
     * failed, and the empty image, hint and button when it came back empty. The button shows only once a caller has
     * given it a click listener.
     */
    public static class LoadingView extends LinearLayout {
        private final ProgressBar progressBar;
        private final TextView loadingText;
        private final ImageView emptyImageView;
        private final TextView emptyHint;
        private final Button emptyBtn;

        LoadingView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int gap = dp(context, 12);
            progressBar = new ProgressBar(context);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            loadingText = newText(context);
            loadingText.setText("加载中...");
            loadingText.setPadding(gap, gap, gap, gap);
            addView(loadingText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            emptyImageView = new ImageView(context);
            addView(emptyImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            emptyHint = newText(context);
            emptyHint.setText("暂无数据");
            emptyHint.setPadding(gap, gap, gap, gap);
            addView(emptyHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            emptyBtn = new Button(context);
            addView(emptyBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public ImageView getEmptyImageView() {
            return emptyImageView;
        }

        public TextView getEmptyHint() {
            return emptyHint;
        }

        public Button getEmptyBtn() {
            return emptyBtn;
        }

        void showLoading() {
            show(true, "加载中...", false);
        }

        void showFailed(CharSequence message) {
            show(false, message, false);
        }

        void showEmpty() {
            show(false, null, true);
        }

        void hide() {
            setVisibility(GONE);
        }

        private void show(boolean progress, CharSequence message, boolean empty) {
            progressBar.setVisibility(progress ? VISIBLE : GONE);
            loadingText.setVisibility(message != null ? VISIBLE : GONE);
            if (message != null) {
                loadingText.setText(message);
            }
            emptyImageView.setVisibility(empty ? VISIBLE : GONE);
            emptyHint.setVisibility(empty ? VISIBLE : GONE);
            emptyBtn.setVisibility(empty && emptyBtn.hasOnClickListeners() ? VISIBLE : GONE);
            setVisibility(VISIBLE);
        }
    }
}
