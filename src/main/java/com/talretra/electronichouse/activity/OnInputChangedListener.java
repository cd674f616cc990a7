package com.talretra.electronichouse.activity;

/**
 * Receives the watcher once its input has settled.
 */
public interface OnInputChangedListener {
    /**
     * Runs on the watcher's handler thread after 200 ms with no further change.
     */
    void onInputChanged(DelayedInputWatcher delayedInputWatcher);
}
