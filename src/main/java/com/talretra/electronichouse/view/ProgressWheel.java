/*
 * Draws a circular progress indicator without an animator. Each onDraw measures the time since the
 * previous frame, then either advances the spin angle or moves the drawn arc toward the target,
 * and posts another frame while anything is still moving. lastFrameTime is the shared clock, so
 * every start of motion resets it first; otherwise the first step would cover the whole idle gap.
 * onMeasure asks for the circle's diameter plus padding, and onSizeChanged and the width setters
 * recompute the circle's bounds.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a thin rim with a bar drawn over it. It either shows a progress from 0 to 1
 * as an arc from the top, clockwise (setProgress moves the bar there at the spin speed,
 * setInstantProgress jumps), or spins without end (startSpinning). It starts in progress mode at
 * 0.
 */
public class ProgressWheel extends View {
    /** Shortest and longest arc, in degrees, while spinning. */
    private static final float MIN_SWEEP = 16f;
    private static final float MAX_SWEEP = 270f;
    /** Length of one grow-and-shrink cycle of the spinning arc, in ms. */
    private static final long SWEEP_CYCLE_MS = 1400;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Recomputed by updateBounds; every arc in onDraw uses it.
     */
    private final RectF circleBounds = new RectF();

    private int circleRadius;
    private int barWidth;
    private int rimWidth;
    private int barColor = 0xAA000000;
    private int rimColor = 0x33000000;
    /** Turns per second while spinning, and the speed at which the bar follows setProgress. */
    private float spinSpeed = 0.75f;

    private boolean spinning;
    /** Drawn and target arc of the progress mode, in degrees (0..360). */
    private float progressDegrees;
    private float targetDegrees;
    /** Start of the spinning arc, in degrees. */
    private float spinAngle;
    /**
     * Origin of the sweep cycle, so the arc is at its shortest at the moment spinning starts.
     */
    private long spinStartTime;
    /**
     * Uptime in ms of the last frame drawn, or of the last reset before motion.
     */
    private long lastFrameTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults are a 28 dp radius and 4 dp strokes in pixels; at density 2 that is a 56 px
        // radius and 8 px strokes.
        circleRadius = Math.round(28 * density);
        barWidth = Math.round(4 * density);
        rimWidth = Math.round(4 * density);
        // Only the bar gets round caps, because the rim is always a full circle.
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setStyle(Paint.Style.STROKE);
        // Colour and width reach the paints only through updatePaints, which is why every setter
        // that changes them calls it.
        updatePaints();
    }

    private void updatePaints() {
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wrap_content size is the full diameter plus padding; resolveSize lets an exact or
        // at-most spec override it.
        int diameter = circleRadius * 2;
        int width = diameter + getPaddingLeft() + getPaddingRight();
        int height = diameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    /**
     * The circle is centred in the padded area, at most circleRadius across and inset so the
     * thicker of bar and rim stays inside.
     */
    private void updateBounds() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For a 100×80 content area, a 56 px radius and 8 px strokes: diameter = min(80, 112) = 80
        // and radius = (80 - 8) / 2 = 36. Half of the stroke lies on each side of the path, so the
        // outer edge stays within the 80 px.
        float diameter = Math.min(Math.min(contentWidth, contentHeight), circleRadius * 2);
        float stroke = Math.max(barWidth, rimWidth);
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // Clamped at 0 when the area is thinner than the stroke.
        float radius = Math.max(0f, (diameter - stroke) / 2f);
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rimWidth > 0) {
            canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        }
        long now = SystemClock.uptimeMillis();
        // While the wheel is idle this gap can be long, which is why the clock is reset before
        // motion starts.
        float elapsedSeconds = (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        // The floor of 0.01 turns per second keeps a zero or negative speed from freezing or
        // reversing the bar; a speed of 0.75 gives 270° per second.
        float degreesPerSecond = Math.max(spinSpeed, 0.01f) * 360f;

        if (spinning) {
            spinAngle = (spinAngle + elapsedSeconds * degreesPerSecond) % 360f;
            // The arc grows and shrinks smoothly between the shortest and longest sweep.
            double phase = ((now - spinStartTime) % SWEEP_CYCLE_MS) / (double) SWEEP_CYCLE_MS;
            float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * (float) (0.5 - 0.5 * Math.cos(phase * 2 * Math.PI));
            // Subtracting 90 moves angle 0 from the right to the top.
            canvas.drawArc(circleBounds, spinAngle - 90f, sweep, false, barPaint);
            // While spinning a new frame is always scheduled, so the animation runs until spinning
            // stops.
            postInvalidateOnAnimation();
            return;
        }

        if (progressDegrees != targetDegrees) {
            // At 270° per second and a 16 ms frame the step is about 4.3°. The min and max stop
            // the arc exactly on the target, without overshoot.
            float step = elapsedSeconds * degreesPerSecond;
            if (progressDegrees < targetDegrees) {
                progressDegrees = Math.min(targetDegrees, progressDegrees + step);
            } else {
                progressDegrees = Math.max(targetDegrees, progressDegrees - step);
            }
            // Frames are posted only until the arc reaches the target; after that drawing stops
            // until something changes.
            postInvalidateOnAnimation();
        }
        // At zero progress only the rim is drawn.
        if (progressDegrees > 0) {
            canvas.drawArc(circleBounds, -90f, progressDegrees, false, barPaint);
        }
    }

    public boolean isSpinning() {
        return spinning;
    }

    /**
     * Spins without end until a progress is set or stopSpinning is called.
     */
    public void startSpinning() {
        // Repeat calls leave the running cycle alone. spinAngle is not reset, so spinning resumes
        // from the last angle.
        if (!spinning) {
            spinning = true;
            spinStartTime = SystemClock.uptimeMillis();
            lastFrameTime = spinStartTime;
            invalidate();
        }
    }

    /**
     * Stops spinning and shows no progress.
     */
    public void stopSpinning() {
        spinning = false;
        // Both values are cleared, so the bar vanishes at once instead of animating back.
        progressDegrees = 0f;
        targetDegrees = 0f;
        invalidate();
    }

    /**
     * @return the progress shown (0..1), or -1 while spinning
     */
    public float getProgress() {
        return spinning ? -1f : progressDegrees / 360f;
    }

    /**
     * Moves the bar to progress (0..1) at the spin speed; stops spinning first. Values outside
     * 0..1 are clamped.
     */
    public void setProgress(float progress) {
        // Leaving spin mode starts the bar from 0, not from the spinning arc.
        if (spinning) {
            spinning = false;
            progressDegrees = 0f;
        }
        // For example 0.5 gives 180°, 1.5 is clamped to 360° and -0.2 to 0°.
        float target = Math.max(0f, Math.min(1f, progress)) * 360f;
        if (target == targetDegrees && target == progressDegrees) {
            return;
        }
        // The clock is reset only from rest. During motion frames are already running, so
        // lastFrameTime is fresh and must keep counting.
        if (progressDegrees == targetDegrees) {
            lastFrameTime = SystemClock.uptimeMillis();
        }
        targetDegrees = target;
        invalidate();
    }

    /**
     * Shows progress (0..1) at once; stops spinning first.
     */
    public void setInstantProgress(float progress) {
        spinning = false;
        progressDegrees = Math.max(0f, Math.min(1f, progress)) * 360f;
        targetDegrees = progressDegrees;
        invalidate();
    }

    public float getSpinSpeed() {
        return spinSpeed;
    }

    /**
     * @param spinSpeed turns per second
     */
    public void setSpinSpeed(float spinSpeed) {
        // Takes effect on the next frame without a redraw; values below 0.01 act as 0.01 in
        // onDraw.
        this.spinSpeed = spinSpeed;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        // Bounds are recomputed too, because the inset depends on the thicker of the two strokes.
        this.barWidth = barWidth;
        updatePaints();
        updateBounds();
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        // A colour change leaves the bounds unchanged.
        this.barColor = barColor;
        updatePaints();
        invalidate();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        updatePaints();
        updateBounds();
        invalidate();
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        updatePaints();
        invalidate();
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    /**
     * @param circleRadius largest radius of the circle in pixels; also the wrap_content size
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        // The wrap_content size depends on the radius, hence the relayout. updateBounds runs now
        // because an unchanged view size would not trigger onSizeChanged.
        requestLayout();
        updateBounds();
        invalidate();
    }
}
