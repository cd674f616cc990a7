/*
 * Stand-in for the pull-to-refresh views of the private com.xiaotian library (com.xiaotian.view.pullrefresh),
 * which no registry serves; it holds only what the app calls.
 */
package com.xiaotian.view.pullrefresh;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged adapter of a {@link PullRefreshRecycleView}. Rows are: the list's header view (if set), the data rows, then
 * the list's footer view (if set) or, after the last page, a "没有更多了" row.
 * <p>
 * Loading: {@link #loadingPageData(int, int)} starts loading a page (1-based) and the subclass answers later with
 * {@link #onLoadingSuccess(List)} or {@link #onLoadingFail(Exception)}. Page 1 replaces the rows, later pages append;
 * a page shorter than the page size is the last one.
 *
 * @param <T> the type of one data row
 */
public abstract class PullRefreshAdapterRecycleView<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The view type of data rows; subclasses give some of them their own types. */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = -101;
    private static final int TYPE_FOOTER = -102;
    private static final int TYPE_NO_MORE = -103;
    private static final int NO_FOOTER = 0;

    private final AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>> pullListView;
    private final List<T> listData;
    private int pageSize = 20;
    /** The last page shown; 0 until the first page has come back. */
    private int currentPage;
    /** The page the running load(s) fill. */
    private int requestedPage;
    /** Loads started and not yet answered. */
    private int pendingLoads;
    private boolean hasNextPage;
    /** Why the first page failed, shown while there are no rows. */
    private String failMessage;
    private boolean showNoMoreView = true;
    private boolean autoLoadNextPage;

    public PullRefreshAdapterRecycleView(AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>> pullListView,
                                         List<T> listData) {
        this.pullListView = pullListView;
        this.listData = listData == null ? new ArrayList<T>() : new ArrayList<T>(listData);
        RecyclerView list = pullListView.getAbsPullView();
        list.setAdapter(this);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (autoLoadNextPage && dy > 0 && recyclerView.getAdapter() == PullRefreshAdapterRecycleView.this
                        && !recyclerView.canScrollVertically(1)) {
                    loadingNextPageData();
                }
            }
        });
        pullListView.attachAdapter(this);
    }

    /** Starts loading page {@code page} (1-based) of {@code pageSize} rows; answer with onLoadingSuccess/onLoadingFail. */
    protected abstract void loadingPageData(int page, int pageSize);

    /** Creates the holder of a data row of type {@code viewType}. */
    protected abstract RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    /** Binds the data row {@code data} to its holder. The base binds nothing. */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, T data) {
    }

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    /** Starts afresh: drops the rows and loads page 1, showing "加载中..." meanwhile. */
    public void initializingData() {
        listData.clear();
        currentPage = 0;
        hasNextPage = false;
        failMessage = null;
        notifyChanged();
        loadingFirstPageData();
    }

    /** Loads page 1 again; its rows replace the current ones when it comes back. */
    public void loadingFirstPageData() {
        requestedPage = 1;
        pendingLoads++;
        updateLoadingView();
        loadingPageData(1, pageSize);
    }

    /** Loads the page after the last one shown, unless a load is running or the last page has been shown. */
    public void loadingNextPageData() {
        if (pendingLoads > 0 || !hasNextPage || currentPage < 1) {
            return;
        }
        requestedPage = currentPage + 1;
        pendingLoads++;
        loadingPageData(requestedPage, pageSize);
    }

    /** Answer of the running load: the rows of the page, null or empty for none. Ignored when no load is running. */
    public void onLoadingSuccess(List<T> pageData) {
        if (pendingLoads == 0) {
            return;
        }
        pendingLoads--;
        failMessage = null;
        if (requestedPage <= 1) {
            listData.clear();
        }
        if (pageData != null) {
            listData.addAll(pageData);
        }
        currentPage = requestedPage;
        hasNextPage = pageData != null && pageData.size() >= pageSize;
        onLoadingDone();
    }

    /** Answer of the running load when it failed: rows already shown stay; a later load may try again. */
    public void onLoadingFail(Exception e) {
        if (pendingLoads == 0) {
            return;
        }
        pendingLoads--;
        String message = e != null && e.getMessage() != null ? e.getMessage() : "加载失败";
        if (listData.isEmpty()) {
            failMessage = message;
        } else {
            Toast.makeText(pullListView.getContext(), message, Toast.LENGTH_SHORT).show();
        }
        onLoadingDone();
    }

    private void onLoadingDone() {
        if (pendingLoads == 0) {
            pullListView.onLoadingFinished();
        }
        updateLoadingView();
        notifyChanged();
    }

    boolean isLoading() {
        return pendingLoads > 0;
    }

    /** The header or footer view of the list changed. */
    void onSlotViewsChanged() {
        notifyChanged();
    }

    private void updateLoadingView() {
        AbsPullRefreshListView.LoadingView loadingView = pullListView.getLoadingView();
        if (!listData.isEmpty()) {
            loadingView.hide();
        } else if (pendingLoads > 0) {
            loadingView.showLoading();
        } else if (failMessage != null) {
            loadingView.showFailed(failMessage);
        } else if (currentPage > 0) {
            loadingView.showEmpty();
        } else {
            loadingView.hide();
        }
    }

    /** notifyDataSetChanged, put off to after the layout when the list is laying out (e.g. a load answered in a bind). */
    private void notifyChanged() {
        RecyclerView list = pullListView.getAbsPullView();
        if (list.isComputingLayout()) {
            list.post(this::notifyDataSetChanged);
        } else {
            notifyDataSetChanged();
        }
    }

    public View getHeaderView() {
        return pullListView.getHeaderView();
    }

    private int headerCount() {
        return pullListView.getHeaderView() != null ? 1 : 0;
    }

    private int footerType() {
        if (pullListView.getFooterView() != null) {
            return TYPE_FOOTER;
        }
        if (showNoMoreView && currentPage > 0 && !hasNextPage && !listData.isEmpty()) {
            return TYPE_NO_MORE;
        }
        return NO_FOOTER;
    }

    /** The data row at {@code position} of the data (not counting the header row); null when out of range. */
    public T getItemData(int position) {
        return position >= 0 && position < listData.size() ? listData.get(position) : null;
    }

    /** The data rows (live list). */
    public List<T> getListData() {
        return listData;
    }

    public int getDataCount() {
        return listData.size();
    }

    public void appendItem(T item) {
        listData.add(item);
        updateLoadingView();
        notifyChanged();
    }

    public void remove(T item) {
        if (listData.remove(item)) {
            updateLoadingView();
            notifyChanged();
        }
    }

    public boolean getShowNoMoreView() {
        return showNoMoreView;
    }

    /** Whether a "没有更多了" row follows the rows once the last page has been shown (default true). */
    public void setShowNoMoreView(boolean showNoMoreView) {
        this.showNoMoreView = showNoMoreView;
        notifyChanged();
    }

    public boolean getAutoLoadNextPage() {
        return autoLoadNextPage;
    }

    /**
     * Whether scrolling to the end of the list loads the next page (default false: the app's paged lists ask for it
     * from their binds, and its single-load lists must not load a second time).
     */
    public void setAutoLoadNextPage(boolean autoLoadNextPage) {
        this.autoLoadNextPage = autoLoadNextPage;
    }

    @Override
    public int getItemCount() {
        return headerCount() + listData.size() + (footerType() != NO_FOOTER ? 1 : 0);
    }

    /** Data rows are type 1; the header, footer and "没有更多了" rows have types of their own. */
    @Override
    public int getItemViewType(int position) {
        int headerCount = headerCount();
        if (position < headerCount) {
            return TYPE_HEADER;
        }
        if (position - headerCount < listData.size()) {
            return TYPE_ITEM;
        }
        return footerType();
    }

    /**
     * Data rows (type 1) come from {@link #getItemViewHolder}; the header and footer get a frame to hold their view,
     * and so do a subclass's own types, whose holders it makes itself after calling this.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_ITEM && viewType != TYPE_NO_MORE) {
            FrameLayout slot = new FrameLayout(parent.getContext());
            slot.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new SlotViewHolder(slot);
        }
        if (viewType == TYPE_NO_MORE) {
            TextView noMore = AbsPullRefreshListView.newText(parent.getContext());
            int gap = AbsPullRefreshListView.dp(parent.getContext(), 12);
            noMore.setPadding(gap, gap, gap, gap);
            noMore.setGravity(Gravity.CENTER);
            noMore.setText("没有更多了");
            noMore.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new SlotViewHolder(noMore);
        }
        return getItemViewHolder(parent, viewType);
    }

    /** Puts the header or footer into its row and hands type-1 data rows to {@link #onBindViewHolder(RecyclerView.ViewHolder, Object)}. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            bindSlot(holder, pullListView.getHeaderView());
        } else if (viewType == TYPE_FOOTER) {
            bindSlot(holder, pullListView.getFooterView());
        } else if (viewType == TYPE_ITEM) {
            onBindViewHolder(holder, getItemData(position - headerCount()));
        }
    }

    /** Moves {@code content} into the row's frame (a view has one parent; the header may sit in an older row). */
    private static void bindSlot(RecyclerView.ViewHolder holder, View content) {
        FrameLayout slot = (FrameLayout) holder.itemView;
        if (content == null || content.getParent() == slot) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        slot.removeAllViews();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        slot.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static final class SlotViewHolder extends RecyclerView.ViewHolder {
        SlotViewHolder(View itemView) {
            super(itemView);
        }
    }
}
