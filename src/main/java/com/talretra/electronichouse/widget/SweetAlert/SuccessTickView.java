/*
 * Draws a tick mark from two rounded bars on a canvas rotated 45 degrees: a short bar lying flat
 * and a long bar standing up from its right end. At rest, the short bar is shortStrokeStart long
 * and the long bar is tickBaseline long. playTickAnimation sets both to zero and then runs a 750ms
 * animation. That animation changes the two lengths in three phases and redraws each frame. draw
 * recomputes shortStrokeLength from the view width, and the animation uses that value.
 */
package com.talretra.electronichouse.widget.SweetAlert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.talretra.electronichouse.R;

/**
 * SuccessTickView
 * 用canvas绘制成功时的对勾标记
 */

public class SuccessTickView extends View {

    /**
     * This field is declared before the dp-based final fields. Because initializers run in order,
     * it is already -1 when the first dpToPx call caches the screen density.
     */
    private float density = -1;
    private Paint paint;
    private float shortStrokeCurrent;
    private float longStrokeCurrent;

    private boolean shortStrokeGrowing;
    private final float cornerRadius = dpToPx(1.2f);
    private final float strokeWidth = dpToPx(3f);
    private float shortStrokeLength;

    private final float shortStrokeStart = dpToPx(15f);
    private final float tickBaseline = dpToPx(25f);

    private final float minShortStroke = dpToPx(3.3f);
    private final float longStrokeLength = tickBaseline + dpToPx(6.7f);

    public float dpToPx(float dp) {
        if (density == -1f) {
            density = getResources().getDisplayMetrics().density;
        }

        // Adding 0.5 rounds the result upward. For example, 3dp at density 2 gives 6.5.
        return dp * density + 0.5f;
    }

    public SuccessTickView(Context context) {
        super(context);

        initPaint();
    }


    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.success_stroke_color));

        // ShortStroke
        shortStrokeCurrent = shortStrokeStart;


        // LongStroke
        this.longStrokeCurrent = tickBaseline;

        this.shortStrokeGrowing = false;
    }

    /**
     * Both bars are set to zero length and redrawn. The animation then starts 100ms later.
     */
    public void playTickAnimation() {
        shortStrokeCurrent = 0;
        longStrokeCurrent = 0;
        invalidate();

        Animation animMoveTick = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                // From 0.54 to 0.70 the short bar grows from 0 to shortStrokeLength; at 0.62 it is
                // half that length. After 0.65 the long bar also starts growing, so the two
                // overlap.
                if (0.54 < interpolatedTime && 0.70 >= interpolatedTime) {
                    shortStrokeGrowing = true;
                    shortStrokeCurrent = shortStrokeLength * ((interpolatedTime - 0.54f) / 0.16f);

                    // Long one starts before the short one finishes
                    if (0.65 < interpolatedTime)
                        longStrokeCurrent = longStrokeLength * ((interpolatedTime - 0.65f) / 0.19f);

                } else if (0.70 < interpolatedTime && 0.84 >= interpolatedTime) {
                    // From 0.70 to 0.84 the short bar shrinks but never below minShortStroke. The
                    // long bar reaches its full length at 0.84, since (0.84 - 0.65) / 0.19 equals
                    // 1.
                    shortStrokeGrowing = false;
                    shortStrokeCurrent = shortStrokeLength * (1 - ((interpolatedTime - 0.70f) / 0.14f));
                    shortStrokeCurrent = shortStrokeCurrent < minShortStroke ? minShortStroke : shortStrokeCurrent;
                    longStrokeCurrent = longStrokeLength * ((interpolatedTime - 0.65f) / 0.19f);
                } else if (0.84 < interpolatedTime && 1 >= interpolatedTime) {
                    // From 0.84 to 1 the short bar grows back to shortStrokeStart and the long bar
                    // shrinks back to tickBaseline. Before 0.54 nothing changes or redraws, so
                    // both bars stay at zero.
                    shortStrokeGrowing = false;
                    shortStrokeCurrent = minShortStroke + (shortStrokeStart - minShortStroke) * ((interpolatedTime - 0.84f) / 0.16f);
                    longStrokeCurrent = tickBaseline + (longStrokeLength - tickBaseline) * (1 - ((interpolatedTime - 0.84f) / 0.16f));
                } else
                    return;

                invalidate();
            }
        };

        animMoveTick.setDuration(750);
        animMoveTick.setStartOffset(100);
        startAnimation(animMoveTick);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int baseX = this.getWidth();
        int baseY = this.getHeight();
        // Rotating the canvas 45 degrees about its center turns the flat bar and the upright bar
        // into the two arms of the tick.
        canvas.rotate(45, baseX / 2, baseY / 2);    //  TRANSFORMATION
        baseY = (int) (baseY / 1.4);
        baseX = (int) (baseX / 1.2);

        // First stroke
        shortStrokeLength = ((shortStrokeStart + baseX) / 2) + strokeWidth - 1f;


        RectF firstRect = new RectF();
        // While growing, the short bar is anchored at the left edge and extends right. Otherwise
        // it is anchored at its right end, so it shrinks from the left.
        if (shortStrokeGrowing) {
            firstRect.left = 0;
            firstRect.right = firstRect.left + shortStrokeCurrent;
        } else {
            firstRect.right = ((shortStrokeStart + baseX) / 2) + strokeWidth - 1f;
            firstRect.left = firstRect.right - shortStrokeCurrent;
        }
        firstRect.top = (baseY + tickBaseline) / 2;
        firstRect.bottom = firstRect.top + strokeWidth;

        canvas.drawRoundRect(firstRect, cornerRadius, cornerRadius, paint);


        // Second stroke

        RectF secondRect = new RectF();

        // The long bar's bottom lines up with the short bar's lower edge at the joint. It grows
        // upward by longStrokeCurrent.
        secondRect.bottom = ((baseY + tickBaseline) / 2) + strokeWidth - 1f;
        secondRect.left = (baseX + shortStrokeStart) / 2;
        secondRect.right = secondRect.left + strokeWidth;
        secondRect.top = secondRect.bottom - longStrokeCurrent;

        canvas.drawRoundRect(secondRect, cornerRadius, cornerRadius, paint);
    }
}
