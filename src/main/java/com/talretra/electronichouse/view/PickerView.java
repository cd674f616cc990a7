/*
 * A plain View with no drawing, measuring or state of its own; its constructors only forward to
 * View, so all it shows comes from attributes such as its background.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colour swatch of the colour-band tools; the band colour is set as its background.
 */
public class PickerView extends View {

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
