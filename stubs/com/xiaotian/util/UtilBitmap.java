// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bitmaps drawn from views and drawables.
 */
public class UtilBitmap {
    private final Context context;

    public UtilBitmap(Context context) {
        this.context = context;
    }

    /**
     * The view drawn at its current layout into a width x height bitmap on white (sizes below 1
     * count as 1). The three factors are accepted for the callers' sake; the view is drawn 1:1.
     */
    public static Bitmap drawViewToBitmap(View view, int width, int height, float factorA, float factorB, float factorC) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The drawable at its own size (1 px where it has none) with every visible pixel painted in
     * color.
     */
    public Bitmap genRenderingIcon(int drawableRes, int color) {
        Drawable drawable = context.getResources().getDrawable(drawableRes, context.getTheme()).mutate();
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
