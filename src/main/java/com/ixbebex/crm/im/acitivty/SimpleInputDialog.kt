/*
 * Builds an AlertDialog around a single-line EditText that starts with setInputText's text, and on
 * confirm asks the listener whether to close. Both setters must be called before the dialog is
 * created, because onCreateDialog reads their values only once.
 */
package com.ixbebex.crm.im.acitivty

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.ixbebex.crm.R

/**
 * A dialog with one text field (e.g. the group name). The listener hears the confirm tap and
 * answers whether the dialog may close.
 */
class SimpleInputDialog : DialogFragment() {

    interface InputDialogListener {
        /** @return true to close the dialog */
        fun onConfirmClicked(input: EditText): Boolean
    }

    private var inputText: String? = null
    private var listener: InputDialogListener? = null

    fun setInputText(text: String?) {
        inputText = text
    }

    fun setInputDialogListener(listener: InputDialogListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            setSingleLine()
            setText(inputText)
            // Puts the cursor after the starting text; with no text the length is 0.
            setSelection(text.length)
        }
        return AlertDialog.Builder(requireContext())
            .setView(input)
            .setPositiveButton(R.string.seal_im_confirm, null)
            .setNegativeButton(R.string.seal_im_cancel, null)
            .create().apply {
                // The button only exists once the dialog is shown. Replacing its click listener
                // here turns off AlertDialog's automatic dismiss, so confirm closes the dialog
                // only when the listener allows it.
                setOnShowListener {
                    getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                        // With no listener, null != false holds and the dialog closes.
                        if (listener?.onConfirmClicked(input) != false) dismiss()
                    }
                }
            }
    }
}
