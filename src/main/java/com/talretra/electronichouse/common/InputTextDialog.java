/*
 * A centered, dimmed dialog with one text field and Cancel and Confirm buttons that hands itself
 * to an OnInputConfirmListener, which reads the trimmed text from it. The constructor configures
 * the window and stores the initial text, hint and input type. The views exist only after
 * onCreate, which runs on the first show, so getInputText and the view fields must not be used
 * before the dialog has been shown. Text changes enable or disable Confirm, Done or Enter on the
 * keyboard acts as a Confirm click, and dismissing hides the soft keyboard.
 */
package com.talretra.electronichouse.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talretra.electronichouse.R;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilNotNull;

public class InputTextDialog extends Dialog implements DialogInterface.OnDismissListener,
        TextWatcher, View.OnClickListener {
    private EditText etInput;
    private TextView tvCancel;
    private TextView tvPositive;
    private Context context;
    private OnInputConfirmListener confirmListener;
    private String initialText;
    private String hintText;
    private int inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;

    public InputTextDialog(@NonNull Context context, String initialText, String hint, OnInputConfirmListener listener) {
        this(context, initialText, hint, InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT, listener);
    }

    public InputTextDialog(@NonNull Context context, String initialText, String hint, int inputType, OnInputConfirmListener listener) {
        super(context, R.style.dialog);
        this.confirmListener = listener;
        this.context = context;
        this.initialText = initialText;
        this.hintText = hint;
        this.inputType = inputType;
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attrs = dialogWindow.getAttributes();
        dialogWindow.setAttributes(attrs);
        // Dims what lies behind the dialog to 25%; FLAG_DIM_BEHIND is what makes the dim amount
        // take effect.
        dialogWindow.setDimAmount(0.25f);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.setOnDismissListener(this);
    }

    private boolean onEditorAction(@NonNull TextView textView, int actionId, KeyEvent event) {
        // Only the Done action or an Enter key event is handled; anything else returns false so
        // the field keeps its default behavior.
        if (actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))
            return false;
        // A repeat within 500 ms, or a press while Confirm is disabled, is still consumed (returns
        // true) so the IME does not act on it, but it does not confirm.
        if (!tvPositive.isEnabled() || DeviceUtil.isFastClick()) return true;
        // Goes through onClick, so the separate UtilDateTime.isClickFast guard there applies as
        // well.
        onClick(tvPositive);
        return true;
    }

    private void focusInput() {
        etInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so this shows the keyboard only if it was hidden when the
        // dialog opened; onDismiss hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public String getInputText() {
        // Trimmed, so whitespace-only input enables Confirm but comes back as an empty string.
        return etInput.getText().toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check uses untrimmed text, so a single space enables Confirm. The initial text is
        // set in onCreate before this watcher is added, so this does not run for that text, and
        // Confirm starts in whatever state the layout gives it.
        if (tvPositive != null && DeviceUtil.isNotEmpty(etInput.getText().toString())) {
            tvPositive.setEnabled(true);
            tvPositive.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_33));
        } else {
            tvPositive.setEnabled(false);
            tvPositive.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_99));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        if (UtilDateTime.isClickFast()) return;
        switch (v.getId()) {
            case R.id.tv_cancel: {
                dismiss();
                break;
            }
            case R.id.tv_positive: {
                // Confirm leaves the dialog open; closing it is up to the listener.
                if (confirmListener != null) confirmListener.onConfirm(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_text);
        etInput = findViewById(R.id.et_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvPositive = findViewById(R.id.tv_positive);
        if (UtilNotNull.check(initialText)) etInput.setText(initialText);
        if (UtilNotNull.check(hintText)) etInput.setHint(hintText);
        tvCancel.setOnClickListener(this);
        tvPositive.setOnClickListener(this);
        etInput.addTextChangedListener(this);
        etInput.setInputType(inputType);
        etInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // etInput is null if the dialog is dismissed before onCreate has ever run.
        if (etInput != null) {
            etInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void show() {
        super.show();
        // On the first show super.show() runs onCreate, so etInput is already set at this point;
        // posting waits until the view is attached before requesting focus and the keyboard.
        if (etInput != null) etInput.post(() -> focusInput());
    }

    public interface OnInputConfirmListener {
        void onConfirm(InputTextDialog dialog);
    }
}
