/*
 * Draws and spaces RecyclerView dividers. RecyclerView calls getItemOffsets for each child to
 * reserve room and onDraw each frame to paint. Both ask hasDivider first, so the positions that
 * get room are exactly the ones that get a drawing. A subclass supplies the geometry through
 * setItemOffsets and getDividerBounds, while the providers copied from the builder pick the paint,
 * drawable or size for each position. The constructor copies the builder's fields as they stand,
 * so validate must already have run for a colour-and-size builder to have a paint provider.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Base of the list dividers. A subclass says where a divider goes (getDividerBounds) and how much
 * room it takes (setItemOffsets); this class walks the items, leaves out the positions that get no
 * divider and draws the rest, with a drawable or a paint.
 * <p>
 * A divider belongs to one item: in a vertical list it lies before the item, so the first item
 * has none; otherwise it lies after the item, so the last has none. An ItemFilter can leave out
 * more.
 */
public abstract class BaseItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Chosen once in the constructor and never changed afterwards.
     */
    protected enum DividerStyle {
        /** drawn by drawableProvider's drawable, set to the bounds */
        DRAWABLE,
        /** drawn as a line through the bounds with paintProvider's paint */
        PAINT
    }

    /**
     * Called once for every divider drawn in PAINT style, so it can return a different paint for
     * each position.
     */
    public interface PaintProvider {
        Paint getPaint(int position, RecyclerView parent);
    }

    /**
     * Not read by this base class; it is kept for subclasses that work out offsets or bounds.
     */
    public interface SizeProvider {
        int getSize(int position, RecyclerView parent);
    }

    /**
     * The returned drawable gets its bounds overwritten before every draw, so one shared drawable
     * can serve all positions.
     */
    public interface DrawableProvider {
        Drawable getDrawable(int position, RecyclerView parent);
    }

    /**
     * Picks the positions whose divider is left out: accept returns true for those.
     */
    public interface ItemFilter {
        boolean accept(int position, RecyclerView parent);
    }

    protected final DividerStyle style;
    protected final PaintProvider paintProvider;
    protected final SizeProvider sizeProvider;
    protected final DrawableProvider drawableProvider;
    /**
     * Null means only the first or last item loses its divider.
     */
    protected final ItemFilter itemFilter;
    /**
     * When true dividers take no room and are drawn over the edge of the item.
     */
    protected final boolean overlay;

    /**
     * A drawable provider wins over a paint provider: when both are set the style is DRAWABLE and
     * paintProvider is never used.
     */
    protected BaseItemDecoration(BaseDecorationBuilder<?> builder) {
        paintProvider = builder.paintProvider;
        sizeProvider = builder.sizeProvider;
        drawableProvider = builder.drawableProvider;
        itemFilter = builder.itemFilter;
        overlay = builder.overlay;
        style = drawableProvider != null ? DividerStyle.DRAWABLE : DividerStyle.PAINT;
    }

    /**
     * @return where the divider of the item at position, shown as child, is drawn
     */
    protected abstract Rect getDividerBounds(int position, RecyclerView parent, View child);

    /**
     * Sets into rect the room the divider of the item at position takes.
     */
    protected abstract void setItemOffsets(Rect rect, int position, RecyclerView parent);

    /**
     * @return true when the list scrolls vertically (also when its layout manager is unknown)
     */
    protected boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // GridLayoutManager is a LinearLayoutManager, so grids are covered by this branch.
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        }
        return true;
    }

    /**
     * @return whether the item at position gets a divider
     */
    private boolean hasDivider(int position, RecyclerView parent) {
        // A child that is being removed or is not yet bound reports NO_POSITION and gets neither
        // room nor a drawing.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter itemCount is 0, so every position fails the next check.
        int itemCount = adapter == null ? 0 : adapter.getItemCount();
        if (position >= itemCount) {
            return false;
        }
        // With 5 items, a vertical list skips position 0 and a horizontal one skips position 4, so
        // n items give n-1 dividers before the filter runs.
        if (isVertical(parent) ? position == 0 : position == itemCount - 1) {
            return false;
        }
        // The filter is asked only about positions that would otherwise get a divider.
        return itemFilter == null || !itemFilter.accept(position, parent);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are walked, so dividers are drawn just for items on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            // The same rectangle serves both styles: it becomes the drawable's bounds or the
            // line's end points.
            Rect bounds = getDividerBounds(position, parent, child);
            if (style == DividerStyle.DRAWABLE) {
                Drawable drawable = drawableProvider.getDrawable(position, parent);
                // Bounds must be set before draw, because a drawable shared between positions
                // still holds the previous position's bounds.
                drawable.setBounds(bounds);
                drawable.draw(c);
            } else {
                Paint paint = paintProvider.getPaint(position, parent);
                // A fully transparent colour, which is the builder's default, draws nothing and
                // leaves the divider as empty space from the offsets.
                if (Color.alpha(paint.getColor()) != 0) {
                    // The line runs from the top-left to the bottom-right corner of the bounds, so
                    // bounds of zero height give a horizontal line and zero width a vertical one.
                    // Its thickness comes from the paint's stroke width.
                    c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Uses the same test as onDraw, so room is reserved exactly where a divider is painted.
        if (hasDivider(position, parent)) {
            setItemOffsets(outRect, position, parent);
        } else {
            // All four sides are cleared, so an item without a divider sits flush with its
            // neighbour.
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Collects the divider settings. setColor and setSize give a line of that colour and
     * thickness.
     *
     * @param <T> the concrete builder, returned by the setters for chaining
     */
    public abstract static class BaseDecorationBuilder<T extends BaseDecorationBuilder<T>> {
        protected final Context context;
        protected PaintProvider paintProvider;
        protected SizeProvider sizeProvider;
        protected DrawableProvider drawableProvider;
        protected ItemFilter itemFilter;
        protected boolean overlay;
        /**
         * Transparent by default, so a builder given only a size yields invisible spacing.
         */
        private int color = Color.TRANSPARENT;
        /**
         * -1 means unset. 0 is accepted and gives a zero-width divider.
         */
        private int size = -1;

        protected BaseDecorationBuilder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        private T self() {
            // The unchecked cast holds only if each subclass names itself as T.
            return (T) this;
        }

        /**
         * @param color colour of the divider line (ARGB); transparent by default, which only
         *              leaves room between the items
         */
        public T setColor(int color) {
            this.color = color;
            return self();
        }

        /**
         * @param size thickness of the divider in pixels
         */
        public T setSize(int size) {
            this.size = size;
            return self();
        }

        /**
         * @param filter leaves out the dividers of the positions it accepts
         */
        public T setFilter(ItemFilter filter) {
            this.itemFilter = filter;
            return self();
        }

        /**
         * Turns colour and size into the paint and size providers, unless a subclass set its own.
         *
         * @throws IllegalStateException when neither a size nor a drawable was given
         */
        protected void validate() {
            // A subclass that set its own paint or drawable provider skips this path, and then an
            // unset size is not an error.
            if (paintProvider == null && drawableProvider == null) {
                if (size < 0) {
                    throw new IllegalStateException("divider size not set");
                }
                // One paint is created here and shared by every position.
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                // The stroke width equals size, so the line is exactly size pixels thick.
                paint.setStrokeWidth(size);
                paintProvider = new PaintProvider() {
                    @Override
                    public Paint getPaint(int position, RecyclerView parent) {
                        return paint;
                    }
                };
            }
            // A size of 0 still gets a provider that returns 0. sizeProvider stays null only when
            // size is unset, which validate allows only after a paint or drawable provider was
            // supplied.
            if (sizeProvider == null && size >= 0) {
                // Captured as a copy, so a later setSize on the builder does not change a
                // decoration already built.
                final int fixedSize = size;
                sizeProvider = new SizeProvider() {
                    @Override
                    public int getSize(int position, RecyclerView parent) {
                        return fixedSize;
                    }
                };
            }
        }
    }
}
