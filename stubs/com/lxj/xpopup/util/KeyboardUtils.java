// Stand-in for XPopup (com.lxj.xpopup), which the registry doesn't serve: closing the soft
// keyboard.
package com.lxj.xpopup.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    /** Hides the keyboard of the window that holds the view. */
    public static void hideSoftInput(View view) {
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideSoftInput(focused != null ? focused : activity.getWindow().getDecorView());
    }
}
