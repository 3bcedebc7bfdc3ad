/*
 * Builds a horizontal settings row in code: a title taken from android:text that fills the spare
 * width, and a Switch at the end. The switch's own listener forwards every change to
 * checkListener, so setCheckedImmediately silences notifications by clearing that field around the
 * change.
 */
package com.ixbebex.crm.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

/**
 * A settings row: its title (android:text) and a switch.
 */
class SettingItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val switchView = Switch(context)
    private var checkListener: CompoundButton.OnCheckedChangeListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // With a one-entry attribute array, android:text is read at index 0; recycle returns the
        // TypedArray once the text is copied.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = a.getText(0)
        a.recycle()
        titleView.textSize = 15f
        titleView.setTextColor(0xFF222222.toInt())
        // Width 0 with weight 1 gives the title all the width the switch leaves.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switchView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        switchView.setOnCheckedChangeListener { button, isChecked -> checkListener?.onCheckedChanged(button, isChecked) }
    }

    fun setSwitchCheckListener(listener: CompoundButton.OnCheckedChangeListener?) {
        checkListener = listener
    }

    /**
     * A touch listener that returns true consumes the touches, so the switch no longer toggles by
     * itself.
     */
    fun setSwitchTouchListener(listener: View.OnTouchListener?) {
        switchView.setOnTouchListener(listener)
    }

    /** Sets the switch; the check listener hears of a change. */
    fun setChecked(checked: Boolean) {
        switchView.isChecked = checked
    }

    /** Sets the switch without telling the check listener. */
    fun setCheckedImmediately(checked: Boolean) {
        val listener = checkListener
        checkListener = null
        // Switch.setChecked calls its listener synchronously, so while the field is null the
        // forwarder finds nothing to call; when the state does not change, nothing fires anyway.
        switchView.isChecked = checked
        checkListener = listener
    }

    fun isChecked(): Boolean = switchView.isChecked
}
