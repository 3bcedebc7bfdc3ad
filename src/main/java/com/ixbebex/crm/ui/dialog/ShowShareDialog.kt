/*
 * Bottom share sheet offering three targets and a cancel button. Each target tap sends one of the
 * companion's string keys to onClickCallBack and then dismisses, while cancel only dismisses. The
 * overridden dismiss runs onDismissCallBack after the parent's dismiss, so it fires for target
 * taps, for cancel and for any other call to dismiss.
 */
package com.ixbebex.crm.ui.dialog

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R

class ShowShareDialog(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_share_help_center
    }

    var onClickCallBack: ((String) -> Unit) ?= null
    var onDismissCallBack: (() -> Unit) ?= null

    fun builder(
        callBack: ((String) -> Unit) = { _ ->
        }, dismiss: () -> Unit = {

        }
    ) {
        onClickCallBack = callBack
        onDismissCallBack = dismiss
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.tv_wx).setOnClickListener {
            onClickCallBack?.invoke(WX)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_wx_circle).setOnClickListener {
            onClickCallBack?.invoke(WX_CIRCLE)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_qq).setOnClickListener {
            onClickCallBack?.invoke(QQ)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * A target tap calls onClickCallBack before reaching this, so the click callback always runs
     * before the dismiss callback.
     */
    override fun dismiss() {
        super.dismiss()
        onDismissCallBack?.invoke()
    }

    companion object{
        const val WX = "WX"
        const val WX_CIRCLE = "WX_CIRCLE"
        const val QQ = "QQ"
    }
}
