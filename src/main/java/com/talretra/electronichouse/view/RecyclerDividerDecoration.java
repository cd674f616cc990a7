/*
 * Computes where the divider for each RecyclerView item sits and how much space to reserve for it.
 * It uses the shared paint, size or drawable providers, the style and the overlay flag from
 * BaseItemDecoration. Both methods use the same rule for direction: when isVertical is true the
 * divider goes above the item, otherwise below it. A left and right OffsetProvider insets the
 * divider. The builder's default inset is zero on both sides.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerDividerDecoration extends BaseItemDecoration {
    private final RecyclerDividerDecoration.OffsetProvider offsetProvider;

    protected RecyclerDividerDecoration(RecyclerDividerDecoration.DividerDecorationBuilder builder) {
        super(builder);
        offsetProvider = builder.defaultProvider;
    }

    /**
     * The size comes from the first provider that is set, in this order: paint stroke width, then
     * explicit size, then drawable intrinsic height. If none is set, it throws.
     */
    private int getDividerSize(int position, RecyclerView parent) {
        if (paintProvider != null) {
            return (int) paintProvider.getPaint(position, parent).getStrokeWidth();
        } else if (sizeProvider != null) {
            return sizeProvider.getSize(position, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.getDrawable(position, parent).getIntrinsicHeight();
        }
        throw new RuntimeException("failed to get size");
    }

    @Override
    protected Rect getDividerBounds(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        int translationX = (int) ViewCompat.getTranslationX(child);
        int translationY = (int) ViewCompat.getTranslationY(child);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // The horizontal span is the parent width minus its padding and the provider insets. It is
        // shifted by the child's translationX so the divider follows an animating item.
        bounds.left = parent.getPaddingLeft() + offsetProvider.getLeftOffset(position, parent) + translationX;
        bounds.right = parent.getWidth() - parent.getPaddingRight() - offsetProvider.getRightOffset
                (position, parent) + translationX;
        int size = getDividerSize(position, parent);
        boolean isVerticalScrollable = isVertical(parent);
        // For the DRAWABLE style the divider is a band size pixels tall just outside the child's
        // margin. Vertical example: child top 100, topMargin 8, size 4 gives bottom 92 and top 88.
        if (style == DividerStyle.DRAWABLE) {
            if (isVerticalScrollable) {
                bounds.bottom = child.getTop() - params.topMargin + translationY;
                bounds.top = bounds.bottom - size;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + translationY;
                bounds.bottom = bounds.top + size;
            }
        } else {
            // For the other styles the bounds collapse to a single line at the middle of the
            // reserved gap. With integer halving, size 5 gives half 2.
            int half = size / 2;
            bounds.top = (isVerticalScrollable ? child.getTop() - params.topMargin - half : child
                    .getBottom() + params.bottomMargin + half) + translationY;
            bounds.bottom = bounds.top;
        }
        // In overlay mode the divider is moved by size into the item's own area: down when
        // isVertical is true, up otherwise. This is because no gap is reserved for it.
        if (overlay) {
            if (isVerticalScrollable) {
                bounds.top += size;
                bounds.bottom += size;
            } else {
                bounds.top -= size;
                bounds.bottom -= size;
            }
        }
        return bounds;
    }

    @Override
    protected void setItemOffsets(Rect rect, int position, RecyclerView parent) {
        if (overlay) {
            // Overlay dividers are drawn over the item, so no offset is reserved.
            rect.set(0, 0, 0, 0);
            return;
        }
        boolean isVerticalScrollable = isVertical(parent);
        int size = getDividerSize(position, parent);
        // The reserved gap matches getDividerBounds: size pixels above the item when isVertical is
        // true, below it otherwise.
        if (isVerticalScrollable) {
            rect.set(0, size, 0, 0);
        } else {
            rect.set(0, 0, 0, size);
        }
    }

    // Supplies the left and right insets of the divider for a given position
    public interface OffsetProvider {
        int getLeftOffset(int position, RecyclerView parent);

        int getRightOffset(int position, RecyclerView parent);
    }

    public static class DividerDecorationBuilder extends BaseItemDecoration.BaseDecorationBuilder<RecyclerDividerDecoration.DividerDecorationBuilder> {
        private RecyclerDividerDecoration.OffsetProvider defaultProvider = new RecyclerDividerDecoration.OffsetProvider() {
            @Override
            public int getLeftOffset(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getRightOffset(int position, RecyclerView parent) {
                return 0;
            }
        };

        public DividerDecorationBuilder(Context context) {
            super(context);
        }

        public RecyclerDividerDecoration build() {
            // Checks the builder through validate() before the decoration is created from it.
            validate();
            return new RecyclerDividerDecoration(this);
        }
    }
}
