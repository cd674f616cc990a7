// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * EditText helpers.
 */
public final class UtilEditText {
    private UtilEditText() {
    }

    /** Hides the soft keyboard shown for the edit text's window. */
    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
