/*
 * Shows a small centered, dimmed, cancellable dialog with a hint message and two buttons. The
 * positive button runs the caller's listener and then closes the dialog, while cancel only closes
 * it. The text is held in a field until onCreate inflates the layout that displays it.
 */
package com.talretra.electronichouse.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talretra.electronichouse.R;

public class PermissionHintDialog extends Dialog {

    String hintText;
    View.OnClickListener clickListener;

    public PermissionHintDialog(@NonNull Context context, String text, View.OnClickListener okClick) {
        super(context);
        this.clickListener = okClick;
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // Writes back the attributes unchanged; only the gravity, the 0.25 dim and FLAG_DIM_BEHIND
        // alter the window.
        window.setAttributes(params);
        window.setDimAmount(0.25f); //设置背景透明程度
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.hintText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_permission_hint);
        ((TextView)findViewById(R.id.tv_hint_content)).setText(this.hintText);

        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.tv_positive).setOnClickListener(this::onPositiveClicked);
    }

    private void onPositiveClicked(View v) {
        // The caller's listener gets the button view and runs before dismiss; a null okClick
        // throws here on the first tap.
        clickListener.onClick(v);
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }
}
