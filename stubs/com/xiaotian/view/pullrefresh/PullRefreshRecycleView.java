/*
 * Stand-in for the pull-to-refresh views of the private com.xiaotian library (com.xiaotian.view.pullrefresh),
 * which no registry serves; it holds only what the app calls.
 */
package com.xiaotian.view.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The pull-to-refresh RecyclerView that layouts declare as {@code <com.xiaotian.view.pullrefresh.PullRefreshRecycleView>}.
 * It is itself the {@link AbsPullRefreshListView} its {@link PullRefreshAdapterRecycleView} is given.
 */
public class PullRefreshRecycleView extends AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>> {

    private RecyclerView.ItemDecoration divider;

    public PullRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs, new AbsPullRecycleView<RecyclerView>(context));
    }

    /** The pull-refresh list of this view: the view itself. */
    public AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>> getPullListView() {
        return this;
    }

    /** Separates the rows by a plain line {@code dividerPx} high in {@code color}, replacing an earlier divider. */
    public void setItemDecoration(int dividerPx, int color) {
        RecyclerView list = getAbsPullView();
        if (divider != null) {
            list.removeItemDecoration(divider);
        }
        divider = new DividerDecoration(dividerPx, color);
        list.addItemDecoration(divider);
    }

    /** A line under every row but the last. */
    private static final class DividerDecoration extends RecyclerView.ItemDecoration {
        private final int size;
        private final Paint paint = new Paint();

        DividerDecoration(int size, int color) {
            this.size = Math.max(0, size);
            paint.setColor(color);
        }

        private boolean hasLineBelow(View child, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(child);
            return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, hasLineBelow(view, parent, state) ? size : 0);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (size == 0 || Color.alpha(paint.getColor()) == 0) {
                return;
            }
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!hasLineBelow(child, parent, state)) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(left, top, right, top + size, paint);
            }
        }
    }
}
