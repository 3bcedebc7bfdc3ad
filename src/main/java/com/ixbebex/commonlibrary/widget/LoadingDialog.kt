/*
 * Shows a non-cancelable, title-less dialog fragment with a loading indicator and an optional
 * message over a transparent window. A message stored through setLoadingInformation before the
 * view exists is applied in onCreateView, while setMessage and setLoadingBg act only on views
 * already inflated and return the dialog for chaining.
 */
package com.ixbebex.commonlibrary.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.wang.avi.AVLoadingIndicatorView
import com.ixbebex.commonlibrary.R

open class LoadingDialog : DialogFragment() {

    /**
     * These view references stay null until onCreateView runs.
     */
    private var avi: AVLoadingIndicatorView? = null
    private var rlRootLoading: RelativeLayout? = null
    private var tvContent: TextView? = null
    /**
     * Kept so a message set before inflation can be applied once the view exists.
     */
    private var loadingInfo: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_loading_dialog, container, false)
        avi = view.findViewById(R.id.avi)
        rlRootLoading = view.findViewById(R.id.rlRootLoading)
        tvContent = view.findViewById(R.id.tvMessage)
        // A null or empty message hides the text view entirely rather than showing a blank line.
        if (TextUtils.isEmpty(loadingInfo)) {
            tvContent?.visibility = View.GONE
        } else {
            tvContent?.text = loadingInfo
        }
        // Neither the back key nor an outside touch dismisses the dialog.
        isCancelable = false
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    fun setLoadingInformation(info: String?) {
        loadingInfo = info
        // A null or empty info leaves the current text and visibility unchanged.
        if (!TextUtils.isEmpty(info)) {
            tvContent?.let {
                it.text = info
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Takes an ARGB color int, not a color resource id.
     */
    fun setLoadingBg(colorBg: Int): LoadingDialog {
        rlRootLoading?.setBackgroundColor(colorBg)
        return this
    }

    fun setMessage(message: String?): LoadingDialog {
        tvContent?.text = message
        return this
    }

    override fun onStart() {
        super.onStart()
        // Both the dialog and its window are asserted non-null.
        val window = dialog!!.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val fragmentTransaction = manager.beginTransaction()
            // Removing any earlier add of this fragment first avoids the already-added failure
            // when show is called twice; any exception is printed and swallowed.
            fragmentTransaction.remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The indicator is hidden only after the base dismissal.
        avi?.smoothToHide()
    }
}
