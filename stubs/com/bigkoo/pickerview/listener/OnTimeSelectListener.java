// Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry doesn't serve: told the
// chosen date when the time picker's submit button is pressed.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** @param v the view that was passed to show(View, boolean), or null */
    void onTimeSelect(Date date, View v);
}
