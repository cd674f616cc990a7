/*
 * Stacks a full-size background view under an AutoScaleTextView built from the same XML
 * attributes. The background is coloured and runs a repeating alpha animation, so the text sits
 * over a pulsing background.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.DeviceUtil;

/**
 * 带闪烁背景的自适应文本视图
 */
public class TextViewSetter extends FrameLayout {
    public AutoScaleTextView textView;
    public View backgroundView;

    public TextViewSetter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes -1 as the style attribute, which initViews hands on to AutoScaleTextView.
        initViews(context, attrs,-1,-1);
    }

    public TextViewSetter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, -1);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        textView = new AutoScaleTextView(context, attrs, defStyleAttr);

        //textView设置左右间距
        textView.setPadding(DeviceUtil.dpToPx(2),
                0, DeviceUtil.dpToPx(2), 0);

        //背景
        backgroundView = new View(context);

        backgroundView.setBackgroundResource(R.color.bg_class_setter);

        backgroundView.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.repeat_alpha_class));

        // The background is added first so that it is drawn beneath the text view.
        this.addView(backgroundView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(textView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
