/*
 * Debounces edits from a text field and a SwitchButton: each event cancels any pending delayed
 * message and posts a new one 200 ms out, so only the last event in a burst reaches the handler.
 * The handler calls dispatchChange, which passes this watcher to the OnInputChangedListener if
 * still enabled.
 */
package com.talretra.electronichouse.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.talretra.electronichouse.view.SwitchButton;

/**
 * Reports text and switch changes to the callback once they have been quiet for 200 ms.
 */
public class DelayedInputWatcher implements TextWatcher, SwitchButton.OnCheckedChangeListener {
    private OnInputChangedListener callback;
    private Handler handler;
    private boolean enabled;

    public DelayedInputWatcher(OnInputChangedListener callback) {
        super();
        this.callback = callback;
        this.enabled = true;
        // The Handler binds to the looper of the thread that builds the watcher, so construction
        // must happen on a thread with a Looper, normally the UI thread; returning true marks the
        // message as consumed.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                onDelayElapsed(DelayedInputWatcher.this);
                return true;
            }
        });
    }

    private void dispatchChange() {
        if (enabled) {
            callback.onInputChanged(this);
        }
    }

    public static void onDelayElapsed(DelayedInputWatcher delayedInputWatcher) {
        delayedInputWatcher.dispatchChange();
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean isOn) {
        this.handler.removeMessages(17417);
        this.handler.sendEmptyMessageDelayed(17417, 200L);
    }

    public final void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.handler.removeMessages(17417);
        // The pending message is cancelled before this check, so a text edit made while disabled
        // never fires; switch changes still post, but dispatchChange drops them while disabled.
        if (!this.enabled) {
            return;
        }
        this.handler.sendEmptyMessageDelayed(17417, 200L);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
