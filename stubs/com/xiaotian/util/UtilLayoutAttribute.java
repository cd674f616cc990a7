// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a view's raw XML attributes by namespace and name, without declared styleables. A value
 * may be written inline ("#bfbfbf", "8dp") or as a resource reference ("@color/x", "@dimen/y").
 */
public class UtilLayoutAttribute {
    /** Namespace of the library's own layout attributes. */
    private static final String NS_XIAOTIAN = "http://schemas.xiaotian.com/apk/res";
    private static final Pattern DIMENSION = Pattern.compile("\\s*(-?[0-9]*\\.?[0-9]+)\\s*(px|dp|dip|sp|pt|in|mm)?\\s*");

    private final Context context;
    private final AttributeSet attrs;

    public UtilLayoutAttribute(Context context, AttributeSet attrs) {
        this.context = context;
        this.attrs = attrs;
    }

    /** The namespace URI to declare in layouts for these attributes. */
    public String getNSXiaoTian() {
        return NS_XIAOTIAN;
    }

    /** The colour, or defValue when the attribute is absent or unreadable. */
    public int getColorAttribute(String namespace, String name, int defValue) {
        if (attrs == null) {
            return defValue;
        }
        try {
            int resId = attrs.getAttributeResourceValue(namespace, name, 0);
            if (resId != 0) {
                return ContextCompat.getColor(context, resId);
            }
            String value = attrs.getAttributeValue(namespace, name);
            return value == null ? defValue : Color.parseColor(value.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    /**
     * The dimension in pixels (a bare number counts as pixels), or defValue when the attribute is
     * absent or unreadable.
     */
    public float getDimension(String namespace, String name, float defValue) {
        if (attrs == null) {
            return defValue;
        }
        try {
            int resId = attrs.getAttributeResourceValue(namespace, name, 0);
            if (resId != 0) {
                return context.getResources().getDimension(resId);
            }
            String value = attrs.getAttributeValue(namespace, name);
            Matcher matcher = value == null ? null : DIMENSION.matcher(value);
            if (matcher == null || !matcher.matches()) {
                return defValue;
            }
            float number = Float.parseFloat(matcher.group(1));
            String unit = matcher.group(2);
            int type = unit == null || unit.equals("px") ? TypedValue.COMPLEX_UNIT_PX
                    : unit.equals("dp") || unit.equals("dip") ? TypedValue.COMPLEX_UNIT_DIP
                    : unit.equals("sp") ? TypedValue.COMPLEX_UNIT_SP
                    : unit.equals("pt") ? TypedValue.COMPLEX_UNIT_PT
                    : unit.equals("in") ? TypedValue.COMPLEX_UNIT_IN
                    : TypedValue.COMPLEX_UNIT_MM;
            return TypedValue.applyDimension(type, number, context.getResources().getDisplayMetrics());
        } catch (RuntimeException e) {
            return defValue;
        }
    }
}
