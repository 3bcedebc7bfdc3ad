/*
 * Area node with code, type, name and child cities; pickers display its name.
 */
package com.ixbebex.crm.entity

import com.contrarywind.interfaces.IPickerViewData

data class Area(val code:String,val type:String,val name:String,val children: MutableList<City>):IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
