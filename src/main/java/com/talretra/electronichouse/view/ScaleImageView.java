/*
 * Replaces ImageView measuring with a fixed height-to-width ratio whenever a positive scale and a
 * known width are available.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height follows its width: with a scale above 0 the height is width * scale,
 * so an image fills the row width at a fixed ratio before it has loaded. With scale 0 it measures
 * like a plain ImageView.
 */
public class ScaleImageView extends AppCompatImageView {
    /**
     * Starts at 0, so until setScale is called the view measures as AppCompatImageView does.
     */
    private float scale;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param scale height / width; 0 or less turns the ratio off
     */
    public void setScale(float scale) {
        // A new layout is requested only on a real change.
        if (this.scale != scale) {
            this.scale = scale;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width gives nothing to scale from, so normal measuring is used.
        if (scale <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The ratio applies to the content area: a width of 400 with 20 px side padding and scale
        // 0.5 gives (400 - 40) × 0.5 = 180, plus the top and bottom padding.
        int height = Math.round((width - getPaddingLeft() - getPaddingRight()) * scale)
                + getPaddingTop() + getPaddingBottom();
        // The width is taken from the spec even in AT_MOST mode, while the height still obeys an
        // exact or at-most height spec.
        setMeasuredDimension(width, View.resolveSize(height, heightMeasureSpec));
    }
}
