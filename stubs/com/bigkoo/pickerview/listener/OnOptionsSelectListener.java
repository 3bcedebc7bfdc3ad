// Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry doesn't serve: told the
// chosen index of each wheel when the options picker's submit button is pressed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** @param v the view that was passed to show(View, boolean), or null */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
