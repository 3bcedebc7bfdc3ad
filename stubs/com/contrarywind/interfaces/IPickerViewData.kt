// Stand-in for Android-PickerView's item interface (com.contrarywind.interfaces), which the
// registry doesn't serve: an item of an options picker supplies the text the wheel shows.
package com.contrarywind.interfaces

interface IPickerViewData {
    fun getPickerViewText(): String
}
