// Stand-in for Android-PickerView's item interface (com.contrarywind.interfaces), which the registry
// doesn't serve: an option item tells the options picker the text its wheel shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
