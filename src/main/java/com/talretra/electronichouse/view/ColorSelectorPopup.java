/*
 * Shows a focusable popup listing colors, one row per element of the array given to a constructor.
 * Each row is a colored swatch with a name. The setup inflates the container first, then adds the
 * rows into it in array order. A tap on a row goes to the caller's listener, and then the popup
 * closes.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.entity.InductanceColor;
import com.talretra.electronichouse.entity.ResistanceColor;

public class ColorSelectorPopup extends PopupWindow implements View.OnClickListener {

    LayoutInflater inflater;
    LinearLayoutCompat buttonContainer;

    int itemHeight;
    View.OnClickListener clickListener;
    /**
     * Holds the array from whichever constructor ran. Each row's tag is the matching element of
     * this array.
     */
    Object[] colors;

    public ColorSelectorPopup(Context context, InductanceColor[] colors, View.OnClickListener clickListener) {
        super(context, null, 0, R.style.PopWindow);
        this.clickListener = clickListener;
        this.colors = colors;
        setupPopup(context);
        for (InductanceColor color : colors) {
            addColorItem(color, color.getColor(), color.getNameColor());

        }
    }

    public ColorSelectorPopup(Context context, ResistanceColor[] colors, View.OnClickListener clickListener) {
        super(context, null, 0, R.style.PopWindow);
        this.clickListener = clickListener;
        this.colors = colors;
        setupPopup(context);
        for (ResistanceColor color : colors) {
            addColorItem(color, color.getColor(), color.getNameColor());

        }
    }


    private void setupPopup(Context context) {
        inflater = LayoutInflater.from(context);
        // Each row gets a fixed height of 40dp, converted to pixels once here and reused for every
        // row added.
        itemHeight = DeviceUtil.dpToPx(context, 40);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.popwindow_color_selector, null, false);
        this.setContentView(popupWindowView);
        // The popup is focusable and not outside-touchable, so it holds input focus while it is
        // showing.
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        // Rows are appended to this container, so setupPopup must run before any addColorItem
        // call.
        buttonContainer = popupWindowView.findViewById(R.id.llc_root);
    }



    private void addColorItem(Object tag, int color, String name) {
        View view = inflater.inflate(R.layout.item_color_selector, null);
        LinearLayout item = view.findViewById(R.id.ll_item);
        item.setOnClickListener(this);
        // The color element is stored under R.id.value. The caller's listener can then read back
        // which color was chosen by calling getTag(R.id.value) on the clicked view.
        item.setTag(R.id.value, tag) ;
        TextView itemName = view.findViewById(R.id.tv_name);
        View itemColor = view.findViewById(R.id.v_color);

        itemName.setText(name);
        itemColor.setBackgroundColor(color);

        buttonContainer.addView(view, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }

        // The caller's listener runs first, while the popup is still showing. The popup is
        // dismissed after any row click, even when no listener was given.
        this.dismiss();
    }
}
