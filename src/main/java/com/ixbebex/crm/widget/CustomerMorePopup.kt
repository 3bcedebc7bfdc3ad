/*
 * Shows an anchored drop-down menu with manual create, quick import and enterprise WeChat import
 * rows for customers. Each row is shown or hidden by a permission check chosen by fromSea. The
 * constructor inflates the layout, configures the window, wires the three rows to the optional
 * listener and computes row and divider visibility once. Util.setBackgroundAlpha is called with
 * 0.7f at construction and with 1f on each path that closes the popup. Callers then use
 * showPopupWindow to toggle the popup under an anchor view.
 */
package com.ixbebex.crm.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import com.ixbebex.crm.R
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.viewVisibleOrGone

class CustomerMorePopup(
    context: Activity,
    private val listener: OnPopWindowItemClickListener?,
    var fromSea: Boolean = false,
    var isWeChatWork: Boolean = false
) :
    PopupWindow() {

    /**
     * Tells the host which row was tapped; each callback fires before the popup restores alpha and
     * dismisses itself.
     */
    interface OnPopWindowItemClickListener {
        fun onManualCreateClick()
        fun onFastImportClick()
        fun onEnterpriseWeChatClick()
    }

    var context: Activity

    init {
        this.context = context
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_popup_customer_more, null)
        contentView = view
        width = LayoutParams.WRAP_CONTENT
        height = LayoutParams.WRAP_CONTENT
        // Being focusable and outside-touchable lets an outside tap or the back key close the
        // window, which then reaches the dismiss listener below.
        isFocusable = true
        isOutsideTouchable = true
        Util.setBackgroundAlpha(this.context,0.7f)
        update()
        setBackgroundDrawable(ColorDrawable(0x00000000))
        // 动画效果
        animationStyle = R.style.AnimationMainTitleMore
        val llFastImport = view.findViewById<View>(R.id.llFastImport)
        val llEnterpriseWeChat = view.findViewById<View>(R.id.llEnterpriseWeChat)
        val llManualCreate = view.findViewById<View>(R.id.llManualCreate)
        val view_line_one = view.findViewById<View>(R.id.view_1)
        val view_line_two = view.findViewById<View>(R.id.view_2)
        //手动新建
        llManualCreate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onManualCreateClick()
                Util.setBackgroundAlpha(this@CustomerMorePopup.context,1f)
                dismiss()
            }
        })

        //快速导入
        llFastImport.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onFastImportClick()
                Util.setBackgroundAlpha(this@CustomerMorePopup.context,1f)
                dismiss()
            }
        })
        //企业微信
        llEnterpriseWeChat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onEnterpriseWeChatClick()
                Util.setBackgroundAlpha(this@CustomerMorePopup.context,1f)
                dismiss()
            }
        })
        llFastImport.visibility = View.GONE
        // When fromSea is true the Oc-prefixed authority getters decide visibility, otherwise the
        // plain customer getters do; run { this } returns the visibility unchanged.
        llEnterpriseWeChat.visibility = if (fromSea) {
            viewVisibleOrGone(AllAuthorityUtil.instant.getOcCustomerImportWework()).run {
                this
            }
        } else {
            viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerImportWework()).run { this }
        }
        llFastImport.visibility = if (fromSea) {
            viewVisibleOrGone(AllAuthorityUtil.instant.getOcCustomerImportWechat())
        } else {
            viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerWechatImport()).run { this }
        }

        llManualCreate.visibility = if (fromSea) {
            viewVisibleOrGone(AllAuthorityUtil.instant.getOcCustomerAdd())
        } else {
            viewVisibleOrGone(AllAuthorityUtil.instant.getCustomerAdd())
        }

        // A divider shows only when both rows beside it are visible. For example, if manual create
        // and enterprise WeChat are visible but quick import is gone, both view_1 and view_2 are
        // GONE.
        view_line_one.visibility = if (llManualCreate.visibility == View.VISIBLE &&
            llFastImport.visibility == View.VISIBLE
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        view_line_two.visibility = if (llEnterpriseWeChat.visibility == View.VISIBLE &&
            llFastImport.visibility == View.VISIBLE
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Covers closes that bypass the row handlers, such as outside taps or the back key, so
        // alpha returns to 1f however the window goes away.
        setOnDismissListener(object : OnDismissListener {
            override fun onDismiss() {
                Util.setBackgroundAlpha(this@CustomerMorePopup.context,1f)

            }
        })
    }

    /**
     * Acts as a toggle: when hidden it shows the popup 10 pixels below the anchor's bottom-left
     * corner, otherwise it resets alpha and dismisses.
     */
    fun showPopupWindow(parent: View) {
        if (!isShowing) {
            showAsDropDown(parent, 0, 10)
        } else {
            Util.setBackgroundAlpha(this@CustomerMorePopup.context,1f)
            dismiss()
        }
    }
}
