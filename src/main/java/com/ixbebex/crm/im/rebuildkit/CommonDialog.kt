/*
 * A DialogFragment whose settings live only in fields that the Builder copies in. A dialog made
 * with the plain constructor therefore shows the default button texts, no message and no listener.
 * onCreateDialog builds a plain AlertDialog with null button handlers. onStart runs once the
 * buttons exist and puts its own click handlers on them, so each tap calls the listener with the
 * fragment's arguments before dismissing.
 */
package com.ixbebex.crm.im.rebuildkit

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.ixbebex.crm.R

/**
 * A confirmation dialog: a message with a left (negative) and a right (positive) button. Made by
 * its Builder; the listener hears which button was tapped, and the dialog then closes.
 */
class CommonDialog : DialogFragment() {

    private var contentMessage: String? = null
    private var positiveTextRes = 0
    private var negativeTextRes = 0
    private var rightColor: Int? = null
    private var listener: OnDialogButtonClickListener? = null

    interface OnDialogButtonClickListener {
        fun onPositiveClick(v: View?, bundle: Bundle?)

        fun onNegativeClick(v: View?, bundle: Bundle?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The message and listener live only in memory, so a recreated dialog could not act on a tap.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A resource id of 0 means none was chosen, so the default strings are used; the null
        // handlers are fine because onStart replaces them.
        return AlertDialog.Builder(requireContext())
            .setMessage(contentMessage)
            .setPositiveButton(if (positiveTextRes != 0) positiveTextRes else R.string.seal_im_confirm, null)
            .setNegativeButton(if (negativeTextRes != 0) negativeTextRes else R.string.seal_im_cancel, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        // This cast holds because onCreateDialog always returns an AlertDialog.
        val dialog = dialog as AlertDialog
        val positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Only the right button is recoloured, and only when a colour was set; the left keeps the
        // theme's colour.
        rightColor?.let { positive.setTextColor(it) }
        positive.setOnClickListener {
            // arguments is null unless the caller set a Bundle on the fragment.
            listener?.onPositiveClick(it, arguments)
            dismiss()
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            listener?.onNegativeClick(it, arguments)
            dismiss()
        }
    }

    /**
     * Keeps the five settings until build copies them into a new CommonDialog; each build gives a
     * fresh dialog with the current values, so one Builder can make several.
     */
    class Builder {
        private var contentMessage: String? = null
        private var positiveTextRes = 0
        private var negativeTextRes = 0
        private var rightColor: Int? = null
        private var listener: OnDialogButtonClickListener? = null

        fun setContentMessage(message: String?): Builder = apply { contentMessage = message }

        /** The texts of the right (positive) and left (negative) buttons; 0 keeps 确定 / 取消. */
        fun setButtonText(positiveTextRes: Int, negativeTextRes: Int): Builder = apply {
            this.positiveTextRes = positiveTextRes
            this.negativeTextRes = negativeTextRes
        }

        fun setButtonRightColor(color: Int): Builder = apply { rightColor = color }

        fun setDialogButtonClickListener(listener: OnDialogButtonClickListener?): Builder = apply { this.listener = listener }

        fun build(): CommonDialog = CommonDialog().also {
            it.contentMessage = contentMessage
            it.positiveTextRes = positiveTextRes
            it.negativeTextRes = negativeTextRes
            it.rightColor = rightColor
            it.listener = listener
        }
    }
}
