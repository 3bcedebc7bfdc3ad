// Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry doesn't serve: told the
// index of each wheel each time one of the options picker's wheels settles.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
