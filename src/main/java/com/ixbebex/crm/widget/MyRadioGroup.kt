/*
 * Lets a RadioGroup drop its selection silently: it keeps a copy of the listener, detaches it
 * around clearCheck and puts it back afterwards.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * RadioGroup whose selection can be cleared without telling the checked-change listener
 * (clearCheck alone would report the id -1 to it).
 */
class MyRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    private var checkedChangeListener: OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        checkedChangeListener = listener
        super.setOnCheckedChangeListener(listener)
    }

    fun clearAllStatus() {
        // Detaching must come before clearCheck, or the listener hears -1. If no listener was ever
        // set, null is put back.
        super.setOnCheckedChangeListener(null)
        clearCheck()
        super.setOnCheckedChangeListener(checkedChangeListener)
    }
}
