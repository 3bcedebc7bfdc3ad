/*
 * Places the dialog window each time the fragment starts, once the dialog and its window exist, so
 * subclasses only supply content.
 */
package com.ixbebex.crm.ui.dialog

import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/**
 * A dialog fragment shown along the bottom edge at full width; the keyboard pushes it up.
 * Subclasses supply the content in onCreateView.
 */
open class BaseBottomDialog : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // The window is reached through the created dialog, which is why this runs in onStart;
        // MATCH_PARENT makes the panel span the full width.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }
}
