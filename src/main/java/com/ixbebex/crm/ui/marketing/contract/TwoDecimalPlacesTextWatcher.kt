/*
 * Keeps a numeric field to at most two decimals and adds a leading zero.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * <p>
 * 保留两位小数的输入监听
 */
class TwoDecimalPlacesTextWatcher(private val editText: EditText) : TextWatcher {
    var deleteLastChar = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.toString().contains(".")) {
            // "1.234" has length 5 and its dot at index 1; 5 - 1 = 4, so the last character is
            // cut, leaving "1.23".
            deleteLastChar = s.length - s.toString().lastIndexOf(".") >= 4
        }
    }

    override fun afterTextChanged(s: Editable) {
        if (deleteLastChar) {
            editText.setText(s.toString().substring(0, s.toString().length - 1))
            editText.setSelection(editText.text.length)
        }
        // A leading dot gets a zero in front, so "." becomes "0.".
        if (s.toString().startsWith(".")) {
            editText.setText("0$s")
            editText.setSelection(editText.text.length)
        }

    }
}
