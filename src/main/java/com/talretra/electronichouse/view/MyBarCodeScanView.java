/*
 * Shows a scan frame with a bar that sweeps up and down inside it. The two images come from an
 * inflated layout and are recolored with the app's dark primary color. The sweep animation is
 * built on the first layout pass, once the frame has real bounds, and then repeats without end.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talretra.electronichouse.R;
import com.xiaotian.util.UtilBitmap;

/**
 * 条码扫描视图，有动画效果
 */
public class MyBarCodeScanView extends FrameLayout {
    private ImageView scanBox;//扫描框
    private ImageView scanBar;//扫描条
    private Animation scanAnimation;

    public MyBarCodeScanView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with this view as the root, so the layout's views become children of this
        // FrameLayout.
        View view = layoutInflater.inflate(R.layout.my_barscanview, this);

        this.scanBox = view.findViewById(R.id.bar_scan_box);
        this.scanBar = view.findViewById(R.id.bar_scan_bar);

        final UtilBitmap util = new UtilBitmap(context);
        this.scanBox.setImageBitmap(util.genRenderingIcon(R.drawable.scan_box, getResources().getColor(R.color.colorPrimaryDark)));
        this.scanBar.setImageBitmap(util.genRenderingIcon(R.drawable.scan_08, getResources().getColor(R.color.colorPrimaryDark)));
    }

    public void startScanAnimation() {
        // The null check means the animation is built and started once; later layouts reuse it,
        // even if the frame has moved.
        if (scanAnimation == null) {
            //创建位移动画
            scanAnimation = new TranslateAnimation(0, 0, scanBox.getTop(), scanBox.getBottom() - scanBar.getMeasuredHeight());
            scanAnimation.setDuration(800);//时间
            scanAnimation.setFillAfter(true);//保留在动画结束位置
            scanAnimation.setRepeatMode(Animation.REVERSE);//重复动画的方式
            // REVERSE with INFINITE repeats moves the bar down in 800 ms and back up in 800 ms,
            // over and over.
            scanAnimation.setRepeatCount(Animation.INFINITE);//无限动画
            scanAnimation.setInterpolator(new AccelerateDecelerateInterpolator());//动画加速器：先加速后减速
            scanBar.startAnimation(scanAnimation);//开始动画
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The frame's bounds are known only after layout, which is why the animation starts here
        // and not in the constructor.
        startScanAnimation();
    }
}
