// Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry doesn't serve: told the
// date the time picker's wheels show each time one of them settles.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
