/*
 * Popup list of text rows used like a spinner. The constructor inflates the container and adds one
 * 44 dp row per item, and each row click is forwarded to the caller's listener before the popup
 * dismisses. Each row carries its item text as the tag R.id.value, which is how the listener tells
 * which item was picked.
 */
package com.talretra.electronichouse.common;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;

import com.talretra.electronichouse.R;

public class SpinnerPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View.OnClickListener listener;

    public SpinnerPopupWindow(Context context, CharSequence[] items, View.OnClickListener listener) {
        super(context, null, 0, R.style.PopWindow);
        this.context = context;
        this.listener = listener;
        setWidth(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_spinner, null, false);
        LinearLayoutCompat llcContainer = contentView.findViewById(R.id.llc_container);
        setContentView(contentView);
        setOutsideTouchable(false);
        setFocusable(true);
        for (CharSequence item : items) {
            // createItemView is public and called from the constructor, so an override in a
            // subclass runs before that subclass's own fields are initialized.
            View view = createItemView(context, item);
            view.setTag(R.id.value, item);
            view.setClickable(true);
            view.setOnClickListener(this);
            LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPx(context, 44));
            llcContainer.addView(view, params);
        }
    }

    public View createItemView(Context context, CharSequence item) {
        TextView textView = new TextView(context);
        textView.setText(item);
        textView.setId(View.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ActivityCompat.getColor(context, R.color.color_text_black));
        // View.setForeground on a plain TextView exists only from Android M, so older systems get
        // rows without the ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            textView.setForeground(context.getDrawable(R.drawable.ripple_foreground));
        textView.setPadding(DeviceUtil.dpToPx(context, 8), 0, DeviceUtil.dpToPx(context, 8), 0);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return textView;
    }


    @Override
    public void onClick(View v) {
        // The listener runs before dismiss and receives the clicked row as v; with a null listener
        // the popup still dismisses.
        if (listener != null) listener.onClick(v);
        dismiss();
    }

}
