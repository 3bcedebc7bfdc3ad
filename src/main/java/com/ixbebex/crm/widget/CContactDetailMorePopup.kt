/*
 * Drops down a menu of contact actions anchored to a view through XPopup's AttachPopupView.
 * onCreate shows the edit, delete and create-sale-leads items only when the matching
 * AllAuthorityUtil check passes, and it always hides the change-principal and edit-players items.
 * Each item dismisses the popup, then passes its key string to listener. listener is lateinit, so
 * it must be assigned before any item is tapped.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone

/**
 * Description: 顶部弹窗菜单
 */
class CContactDetailMorePopup(context: Context) : AttachPopupView(context) {
    /**
     * createSaleLeads 创建销售机会
     * changePrincipal 变更负责人
     * editorPlayers 编辑团队成员
     * editor 编辑
     * delete 删除
     */
    lateinit var listener: (type: String) -> Unit
    override fun getImplLayoutId(): Int {
        return R.layout.layout_c_contact_more_popup
    }

    override fun onCreate() {
        super.onCreate()
        // viewVisibleOrGone maps each permission check to a visibility, which is run once when the
        // popup is created.
        findViewById<TextView>(R.id.tvEditor).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getContactsEdit.invoke())

        findViewById<TextView>(R.id.tvDelete).visibility =
            viewVisibleOrGone(AllAuthorityUtil.instant.getContactsDelete.invoke())

        findViewById<View>(R.id.view_line_2).visibility = findViewById<TextView>(R.id.tvEditorPlayers).visibility

        findViewById<TextView>(R.id.tvChangePrincipal).visibility = viewVisibleOrGone(false)
        findViewById<TextView>(R.id.tvEditorPlayers).visibility = viewVisibleOrGone(false)

        findViewById<TextView>(R.id.tvCreateSaleLeads).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getSaleChanceAdd.invoke())
        // Must follow the previous line, so the divider is hidden whenever the create-sale-leads
        // item is hidden.
        findViewById<View>(R.id.view_line_1).visibility = findViewById<TextView>(R.id.tvCreateSaleLeads).visibility
        //创建销售机会
        findViewById<TextView>(R.id.tvCreateSaleLeads).setOnClickListener {
            // The popup starts closing before the listener runs, so the handler can open another
            // screen or dialog straight away.
            dismiss()
            listener.invoke("createSaleLeads")
        }
        //变更负责人
        findViewById<TextView>(R.id.tvChangePrincipal).setOnClickListener {
            dismiss()
            listener.invoke("changePrincipal")
        }
        //编辑团队成员
        findViewById<TextView>(R.id.tvEditorPlayers).setOnClickListener {
            dismiss()
            listener.invoke("editorPlayers")
        }
        findViewById<TextView>(R.id.tvEditor).setOnClickListener {
            dismiss()
            listener.invoke("editor")
        }
        findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            dismiss()
            listener.invoke("delete")
        }
    }
}
