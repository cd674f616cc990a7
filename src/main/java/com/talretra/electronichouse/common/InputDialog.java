/*
 * Shows a centred text-input dialog with an optional title and cancel and confirm buttons. Setters
 * store their values and apply them at once if the views exist; otherwise onCreate, which runs on
 * the first show(), replays them after binding the views. Confirm stays disabled while the field
 * is empty, and a confirm click, or Done or Enter, puts the text on the EditText as a tag under
 * R.id.value, passes that EditText to the listener and dismisses. Dismissal clears focus and hides
 * the keyboard.
 */
package com.talretra.electronichouse.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talretra.electronichouse.R;
import com.xiaotian.util.UtilDateTime;

/**
 * 输入Dialog
 */

public class InputDialog extends Dialog implements DialogInterface.OnDismissListener,
        TextWatcher, View.OnClickListener {

    private TextView titleView;
    private View titleLine;
    private EditText inputField;
    private TextView cancelView, positiveView;

    private String title;
    private String hint;
    private String content;
    private String cancelText;
    private String positiveText;

    private View.OnClickListener confirmListener;

    /**
     * The listener receives the EditText, not the button, and reads the entered text with
     * getTag(R.id.value); if it is null, confirm only dismisses.
     */
    public InputDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);
        // Dims the content behind the dialog to 25%; tapping outside or pressing Back cancels it.
        window.setDimAmount(0.25f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(this);
        this.confirmListener = listener;
    }

    private void showKeyboard() {
        inputField.requestFocus();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the keyboard state, so this relies on the keyboard being hidden
        // when the dialog appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void show() {
        super.show();
        if (inputField != null) {
            // super.show() runs onCreate on the first call, so inputField is bound here; posting
            // defers the keyboard until the field is attached and can take focus.
            inputField.post(() -> showKeyboard());
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done action or the Enter key acts like the positive button. The event is consumed
        // even when the button is disabled or a fast repeat is dropped.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            //防止连续点击
            if (!positiveView.isEnabled() || DeviceUtil.isFastClick()) {
                return true;
            }
            onClick(positiveView);
            return true;
        }
        return false;
    }

    public InputDialog setDialogTitle(String title) {
        this.title = title;
        // A null or empty title leaves the title views as the layout defines them; this never
        // hides them.
        if (DeviceUtil.isNotEmpty(this.title)) {
            if (titleView != null && titleLine != null) {
                titleView.setText(this.title);
                titleView.setVisibility(View.VISIBLE);
                titleLine.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables confirm with the darker text colour only for non-empty text; clearing the field
        // disables it again.
        if (positiveView != null && DeviceUtil.isNotEmpty(inputField.getText().toString())) {
            positiveView.setEnabled(true);
            positiveView.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_33));

        } else {
            positiveView.setEnabled(false);
            positiveView.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_99));
        }
    }

    public InputDialog setHint(String hint) {
        this.hint = hint;
        if (this.hint != null && inputField != null) {
            inputField.setHint(hint);
        }
        return this;
    }

    public InputDialog setContent(String content) {
        this.content = content;
        if (this.content != null && inputField != null) {
            // setText fires afterTextChanged, so a non-empty prefill enables the confirm button.
            inputField.setText(this.content);
        }
        return this;
    }

    public InputDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (this.cancelText != null && cancelView != null) {
            cancelView.setText(cancelText);
        }
        return this;
    }

    public InputDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        if (this.positiveText != null && positiveView != null) {
            positiveView.setText(positiveText);
        }
        return this;
    }


    @Override
    public void onClick(View v) {
        // This check covers both buttons and is separate from the DeviceUtil.isFastClick() check
        // in onEditorAction.
        if (UtilDateTime.isClickFast()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_cancel:
                break;
            case R.id.tv_positive:
                if (confirmListener != null) {
                    // The text is attached as a tag before the callback so the listener can read
                    // it from the view it receives.
                    inputField.setTag(R.id.value, inputField.getText().toString());
                    confirmListener.onClick(inputField);
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        titleView = findViewById(R.id.tv_title);
        titleLine = findViewById(R.id.v_line_title);
        inputField = findViewById(R.id.et_content);
        cancelView = findViewById(R.id.tv_cancel);
        positiveView = findViewById(R.id.tv_positive);

        cancelView.setOnClickListener(this);
        positiveView.setOnClickListener(this);
        // The watcher is registered before the setters below replay stored values;
        // setContent("abc") called before show() first leaves confirm disabled here, then enables
        // it when the replayed text arrives.
        inputField.addTextChangedListener(this);
        inputField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        if (!DeviceUtil.isNotEmpty(inputField.getText().toString())) {
            positiveView.setEnabled(false);
            positiveView.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_99));
        }
        setDialogTitle(title);
        setHint(hint);
        setContent(content);
        setCancelText(cancelText);
        setPositiveText(positiveText);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (inputField != null) {
            inputField.clearFocus();
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }
}
