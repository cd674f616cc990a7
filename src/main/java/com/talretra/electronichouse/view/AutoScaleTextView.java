/*
 * fitText does all the work. It measures each line at maxTextSize with a copy of the view's paint,
 * and when the widest line overflows the width between the compound paddings, it scales the size
 * down in proportion. It runs on text changes, width changes and outside setTextSize calls. The
 * fitting flag keeps fitText's own setTextSize call from being taken as a new maximum.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shrinks its text size until the longest line fits its width. The size set at
 * construction (or through setTextSize) is the largest it uses; the text never gets smaller than
 * MIN_TEXT_SIZE_SP.
 */
public class AutoScaleTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 6f;

    /**
     * A separate paint, so measuring at maxTextSize never changes the size the view draws with.
     */
    private final TextPaint measurePaint = new TextPaint();
    private float maxTextSize;
    private boolean fitting;

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * @param defStyleAttr below 0 means the usual text view style
     */
    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr < 0 ? android.R.attr.textViewStyle : defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only outside calls reset the maximum. The call from fitText sets fitting first, so it is
        // passed over here.
        if (!fitting) {
            maxTextSize = getTextSize();
            fitText(getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of height alone does not change line width, so it does not refit.
        if (w != oldw) {
            fitText(w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int viewWidth) {
        // maxTextSize is still 0 while the super constructor sets the first text.
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0 and nothing is fitted; onSizeChanged refits once the view
        // has a width.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        measurePaint.set(getPaint());
        measurePaint.setTextSize(maxTextSize);
        float widest = 0f;
        // Lines are split on newlines only, so a line that would wrap is measured as one.
        for (String line : getText().toString().split("\n")) {
            widest = Math.max(widest, measurePaint.measureText(line));
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        if (widest > available) {
            // The size scales linearly with the width: at a 40px maximum, a 400px line in 300px of
            // space gives 30px. The result never drops below 6sp converted to pixels.
            size = Math.max(minSize, maxTextSize * available / widest);
        }
        // Skips the set when the size would not change.
        if (size != getTextSize()) {
            fitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            fitting = false;
        }
    }
}
