/*
 * Shows a modal panel built entirely in onCreate, without a layout resource. The panel is a
 * vertical LinearLayout on a rounded, translucent black background, holding an optional
 * ProgressWheel above a line of white text. The type passed to the constructor decides, once,
 * whether the wheel is added and whether the text gets a top gap.
 */
package com.talretra.electronichouse.widget.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretra.electronichouse.view.ProgressWheel;

/**
 * Small modal dialog: a dark rounded panel with a spinning wheel and "加载中...". Its content is
 * built in code. The setters return the dialog so calls can be chained.
 */
public class LoadingDialog extends Dialog {
    /**
     * The spinning-wheel kind; other kinds show the text alone.
     */
    public static final int PROGRESS_TYPE = 5;

    /**
     * Fixed at construction and read only in onCreate.
     */
    private final int type;

    public LoadingDialog(Context context, int type) {
        super(context);
        this.type = type;
        // Window features must be requested before any content is set, so this cannot wait until
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Padding, minimum width, corner radius and gap are given in dp and converted with the
        // screen density.
        int padding = Math.round(20 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        // The minimum width keeps the panel from shrinking to the width of the text.
        panel.setMinimumWidth(Math.round(120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        panel.setBackground(background);

        if (type == PROGRESS_TYPE) {
            ProgressWheel wheel = new ProgressWheel(context);
            new ProgressWheelConfigurator(context).attachWheel(wheel);
            panel.addView(wheel, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        text.setTextSize(14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The gap is added only when the wheel sits above the text.
        textParams.topMargin = type == PROGRESS_TYPE ? Math.round(12 * density) : 0;
        panel.addView(text, textParams);

        setContentView(panel);
    }

    public LoadingDialog setCancelableFlag(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public LoadingDialog setCanceledOnTouchOutsideFlag(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param colorRes colour resource for the window behind the panel
     */
    public LoadingDialog setBackgroundColorRes(int colorRes) {
        Window window = getWindow();
        // No window means there is nothing to recolour, and the call is ignored.
        if (window != null) {
            window.setBackgroundDrawableResource(colorRes);
        }
        return this;
    }

    /**
     * Dismisses the dialog if it is showing; a window already gone with its activity is ignored.
     */
    public void dismissDialog() {
        // Calling it when the dialog is not showing does nothing.
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (IllegalArgumentException windowGone) {
            // The activity's window was removed before the dialog.
        }
    }
}
