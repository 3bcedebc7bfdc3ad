/*
 * Shows a list of chosen WeChat contacts, or enterprise WeChat contacts when the
 * isEnterpriseWeChat extra is true, and lets the user untick, re-tick or clear them before
 * returning the selection. The incoming list fills both the selection list for the active mode and
 * the shared source list that the adapter displays. Each toggle updates the row's check flag and
 * the selection list, then refreshes the title count and the adapter. Both the left title button
 * and Back return RESULT_OK with the selection for the active mode.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lxj.xpopup.XPopup
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EnterpriseMicroBean
import com.ixbebex.crm.entity.WeChatCustomer
import com.ixbebex.crm.ui.marketing.customer.adapter.WxImportContactAdapter
import com.ixbebex.crm.util.showShortToast
import kotlinx.android.synthetic.main.wx_select_user_activity.*

class WxSelectUserActivity : BaseTitleActivity() {
    // Read once in onCreate; it decides which selection list is counted, filled and returned.
    private var isEnterpriseWeChat = false //是否是企业微信好友
    // Selection list for personal WeChat mode, returned when isEnterpriseWeChat is false.
    private val selectUser by lazy { ArrayList<WeChatCustomer>() }
    private val eWeChatSelectUser by lazy { ArrayList<EnterpriseMicroBean>() }
    // Rows shown by the adapter, which holds this same list, so changes show after
    // notifyDataSetChanged; it holds either bean type.
    var source: MutableList<Any> = arrayListOf()

    companion object {
        val SEARCH_CODE = 3002
        // Result key in both modes, and the input key in personal mode.
        val SELECT_USER = "SELECT_USER"
        val E_WECHAT_USER = "E_WECHAT_USER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_select_user_activity)
        isEnterpriseWeChat = intent?.extras?.getBoolean("isEnterpriseWeChat", false) ?: false
        //更改右侧
        titleBar.findViewById<AppCompatTextView>(R.id.titleBarRightTxt).text = "全部删除"
        // Unticks every row and empties both selection lists, but leaves the rows in source, so
        // they can be ticked again.
        titleBar.findViewById<FrameLayout>(R.id.titleBarRightLayout).setOnClickListener {
            selectUser.clear()
            eWeChatSelectUser.clear()
            source.forEach { any ->
                if (any is WeChatCustomer) {
                    any.check = false
                } else if (any is EnterpriseMicroBean) {
                    any.check = false
                }
            }
            titleBar.titleBarTitle.text = "已选择好友(${if (isEnterpriseWeChat) eWeChatSelectUser.size else selectUser.size})"
            wxImportContactAdapter.notifyDataSetChanged()
        }

        titleBar.titleBarLeftLayout.setOnClickListener {
            // The enterprise list is also put under SELECT_USER, so callers read one key in either
            // mode.
            setResult(Activity.RESULT_OK, Intent().putExtra(SELECT_USER, if (isEnterpriseWeChat) eWeChatSelectUser else selectUser))
            finish()
        }

        //更多
        wxImportContactAdapter.onClickMore = {
            XPopup.Builder(this).dismissOnTouchOutside(true).asCustom(WxCustomerInfoDialog(this, source[it])).show()
        }
        //点击选择事件
        wxImportContactAdapter.onClickSelect = {
            //选择
            val any = source[it]
            if (any is WeChatCustomer) {
                if (any.check) {
                    //已经选中，点击将之变为未选中，将选中集合清除该数据
                    any.check = false
                    // Removes the entry whose id matches, not the same object, since the list may
                    // hold other instances from the intent.
                    selectUser.firstOrNull { item ->
                        any.id == item.id
                    }?.let { weChatCustomer ->
                        selectUser.remove(weChatCustomer)
                    }
                } else {
                    // Caps the selection at 200; with 200 already ticked, tapping an unticked row
                    // only shows a toast and leaves it unticked.
                    if (selectUser.size < 200) {
                        //未满200人时设为选中状态
                        any.check = true
                        selectUser.add(any)
                    } else {
                        showShortToast(this, "最多添加200人")
                    }
                }
            } else if (any is EnterpriseMicroBean) {
                if (any.check) {
                    //已经选中，点击将之变为未选中，将选中集合清除该数据
                    any.check = false
                    eWeChatSelectUser.firstOrNull { item ->
                        any.id == item.id
                    }?.let { enterpriseMicroBean ->
                        eWeChatSelectUser.remove(enterpriseMicroBean)
                    }
                } else {
                    if (eWeChatSelectUser.size < 200) {
                        //未满200人时设为选中状态
                        any.check = true
                        eWeChatSelectUser.add(any)
                    } else {
                        showShortToast(this, "最多添加200人")
                    }
                }
            }
            titleBar.titleBarTitle.text = "已选择好友(${if (isEnterpriseWeChat) eWeChatSelectUser.size else selectUser.size})"
            wxImportContactAdapter.notifyDataSetChanged()
        }

        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = wxImportContactAdapter
        // Items passed in start both displayed and selected; if the extra is absent, the list
        // stays empty and the title is not set here.
        if (isEnterpriseWeChat) {
            intent.getParcelableArrayListExtra<EnterpriseMicroBean>(E_WECHAT_USER)?.let { enterpriseMicroBean ->
                eWeChatSelectUser.addAll(enterpriseMicroBean)
                source.addAll(enterpriseMicroBean)
                titleBar.titleBarTitle.text = "已选择好友(${eWeChatSelectUser.size})"
                wxImportContactAdapter.notifyDataSetChanged()
            }
        } else {
            intent.getParcelableArrayListExtra<WeChatCustomer>(SELECT_USER)?.let { weChatCustomer ->
                selectUser.addAll(weChatCustomer)
                source.addAll(weChatCustomer)
                titleBar.titleBarTitle.text = "已选择好友(${selectUser.size})"
                wxImportContactAdapter.notifyDataSetChanged()
            }
        }
    }

    // Returns the same result as the left title button, so system Back keeps the edits.
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent().putExtra(SELECT_USER, if (isEnterpriseWeChat) eWeChatSelectUser else selectUser))
        finish()
    }

    // Lazy, so it is built on first use in onCreate, after source has been set up.
    private val wxImportContactAdapter by lazy { WxImportContactAdapter(this, source) }
}
