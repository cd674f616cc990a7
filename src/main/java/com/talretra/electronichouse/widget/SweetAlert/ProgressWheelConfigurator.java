/*
 * Holds the settings for a ProgressWheel and applies them once a wheel is attached. The defaults
 * are read from resources in the constructor: spinning at 0.75 speed, no rim, progress -1, and bar
 * width and radius from dimensions. attachWheel stores the wheel and then pushes every setting to
 * it.
 */
package com.talretra.electronichouse.widget.SweetAlert;

import android.content.Context;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.view.ProgressWheel;

public class ProgressWheelConfigurator {
    private ProgressWheel wheel;
    private boolean spinning = true;
    private float spinSpeed = 0.75f;
    private int barWidth;
    private int barColor;
    private int rimWidth;
    private int rimColor;
    private boolean instantProgress;
    private float progress;
    private int circleRadius;

    public ProgressWheelConfigurator(Context context) {
        // The bar is one pixel wider than the common_circle_width dimension.
        barWidth = context.getResources().getDimensionPixelSize(R.dimen.common_circle_width) + 1;
        barColor = context.getResources().getColor(R.color.success_stroke_color);
        rimWidth = 0;
        rimColor = 0;
        instantProgress = false;
        progress = -1f;
        circleRadius = context.getResources().getDimensionPixelOffset(R.dimen.progress_circle_radius);
    }

    private void applySettings() {
        if (wheel != null) {
            // Spinning is started or stopped only when the wheel's current state differs from the
            // spinning flag.
            if (!spinning && wheel.isSpinning()) {
                wheel.stopSpinning();
            } else if (spinning && !wheel.isSpinning()) {
                wheel.startSpinning();
            }
            // Each value is written only when it differs from what the wheel reports. This avoids
            // calling setters that are not needed.
            if (spinSpeed != wheel.getSpinSpeed()) {
                wheel.setSpinSpeed(spinSpeed);
            }
            if (barWidth != wheel.getBarWidth()) {
                wheel.setBarWidth(barWidth);
            }
            if (barColor != wheel.getBarColor()) {
                wheel.setBarColor(barColor);
            }
            if (rimWidth != wheel.getRimWidth()) {
                wheel.setRimWidth(rimWidth);
            }
            if (rimColor != wheel.getRimColor()) {
                wheel.setRimColor(rimColor);
            }
            if (progress != wheel.getProgress()) {
                // The instantProgress flag decides between jumping straight to the value and
                // animating toward it.
                if (instantProgress) {
                    wheel.setInstantProgress(progress);
                } else {
                    wheel.setProgress(progress);
                }
            }
            if (circleRadius != wheel.getCircleRadius()) {
                wheel.setCircleRadius(circleRadius);
            }
        }
    }

    public void attachWheel(ProgressWheel wheel) {
        this.wheel = wheel;
        // The settings are pushed right away, so the wheel shows them as soon as it is attached.
        applySettings();
    }
}
