/*
 * Draws a toggle switch itself and keeps its own checked flag, as Checkable requires. A click
 * listener set in the constructor calls toggle, which goes through setChecked, so taps and code
 * share one path: an unchanged value is ignored, otherwise the view redraws and the listener is
 * told. onMeasure asks for a fixed 46×26 dp plus padding, and onDraw fits the track and thumb into
 * whatever padded area it gets.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.talretra.electronichouse.R;

/**
 * On/off switch: a rounded track with a round thumb, on at the right in the primary colour.
 * A tap toggles it; every change, by tap or setChecked, is reported to the listener.
 */
public class SwitchButton extends View implements Checkable {
    private static final int DEFAULT_WIDTH_DP = 46;
    private static final int DEFAULT_HEIGHT_DP = 26;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int onColor;
    private final int offColor = Color.parseColor("#DDDDDD");
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The on colour is read once, at construction.
        onColor = ContextCompat.getColor(context, R.color.colorPrimary);
        setClickable(true);
        // A caller's own setOnClickListener would replace this one, and taps would then stop
        // toggling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * Told after the switch has changed state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value gives no redraw and no callback, so a listener that sets the current
        // state again cannot start a loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            // The listener runs after the state is stored, and it also fires for changes made in
            // code.
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 3 this asks for 138×78 px plus padding.
        int width = Math.round(DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn unless the padded area is wider than it is tall, since the thumb needs
        // room to travel.
        if (right - left <= height || height <= 0) {
            return;
        }
        // A corner radius of half the height gives fully round ends.
        float radius = height / 2f;
        track.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? onColor : offColor);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The inset is height / 12, at least 1 px. A track 78 px tall has radius 39, inset 6.5 and
        // thumb radius 32.5.
        float inset = Math.max(1f, height / 12f);
        float thumbRadius = radius - inset;
        // The thumb's centre is the centre of the track's left or right end circle.
        float cx = checked ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
