/*
 * Stand-in for the pull-to-refresh views of the private com.xiaotian library (com.xiaotian.view.pullrefresh),
 * which no registry serves; it holds only what the app calls.
 */
package com.xiaotian.view.pullrefresh;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list a {@link PullRefreshRecycleView} shows its rows in: a RecyclerView laid out as one vertical column.
 *
 * @param <T> the list type it stands for (RecyclerView for every caller), as the library names it
 */
public class AbsPullRecycleView<T extends RecyclerView> extends RecyclerView {

    public AbsPullRecycleView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }
}
