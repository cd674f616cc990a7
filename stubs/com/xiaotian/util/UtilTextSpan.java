// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Text with images in it.
 */
public class UtilTextSpan {
    private final Activity activity;

    public UtilTextSpan(Activity activity) {
        this.activity = activity;
    }

    /**
     * The text with its first placeholder shown as the drawable (at its own size); the text
     * unchanged when the placeholder is absent.
     */
    public CharSequence genImageSpan(String text, String placeholder, int drawableRes) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(placeholder);
        if (start >= 0) {
            Drawable drawable = activity.getResources().getDrawable(drawableRes, activity.getTheme());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + placeholder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
