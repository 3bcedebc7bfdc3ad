/*
 * When the field loses focus, a trailing dot is dropped, e.g. "12." becomes "12", and the cursor
 * moves to the end.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.view.View
import android.widget.EditText

class TwoDecimalPlacesFocusListener(private val editText: EditText) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val et = v as EditText
        // Nothing changes while focus is gained or when the text has no trailing dot.
        if (!hasFocus && et.text?.toString()?.endsWith(".") == true) {
            editText.setText(et.text.subSequence(0, et.text.length - 1))
            editText.setSelection(editText.text.length)
        }
    }
}
