/*
 * Confirms the import of chosen personal WeChat or enterprise WeChat customers, with an optional
 * customer level. onCreate reads the intent extras to pick which list to fill and whether the
 * import goes to the public sea. It then wires the level dropdown and the confirm button and
 * registers two observers. The level options are fetched last. Until that fetch succeeds,
 * customerLevelDialog stays null and the dropdown does nothing. The import request carries
 * levelId, which is 0 when no level was picked. Only importWeChatCustomerData is observed to drive
 * the loading dialog and closing.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EnterpriseMicroBean
import com.ixbebex.crm.entity.ImportEnterpriseMicroRequest
import com.ixbebex.crm.entity.ImportWechatParamDTO
import com.ixbebex.crm.entity.ImportWxChatRequest
import com.ixbebex.crm.entity.RefreshCustomerList
import com.ixbebex.crm.entity.WeChatCustomer

import kotlinx.android.synthetic.main.wx_import_ensure_activity.*

import org.greenrobot.eventbus.EventBus

class WxImportEnsureActivity : BaseActivity() {
    /**
     * 选中的用户列表
     */
    private val selectUser by lazy { arrayListOf<WeChatCustomer>() }
    /**
     * Filled only when isEnterpriseWeChat is true; otherwise selectUser holds the selection.
     */
    private val eWeChatSelectUser by lazy { arrayListOf<EnterpriseMicroBean>() }
    var customerLevelDialog : CustomerLevelDialog? = null
    /**
     * Tracks whether the level popup is open; the dialog's dismiss callback resets it to false.
     */
    var dialogShow=false
    /**
     * Stays 0 until a level with a non-null id is clicked, and is sent as-is in every import
     * request.
     */
    var levelId=0
    //是否是企业微信客户
    private var isEnterpriseWeChat: Boolean = false
    //是否来自公海列表
    private var fromSea: Boolean = false
    private val allCustomerViewModel:AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    companion object {
        /**
         * 选中的用户列表
         */
        val SELECT_USER = "SELECT_USER"
        /**
         * 选中的企业微信用户列表
         */
        val E_WECHAT_USER = "E_WECHAT_USER"
        /**
         * 该字段为true时，表示点击导入后客户导入到公海
         */
        const val FROM_SEA = "FROM_SEA"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_import_ensure_activity)
        imgClose.setOnClickListener {
            finish()
        }
        linearEmpty.setOnClickListener {
            finish()
        }
        // Missing extras fall back to false, which means a personal WeChat import that does not go
        // to the sea.
        isEnterpriseWeChat = intent?.extras?.getBoolean("isEnterpriseWeChat", false)?:false
        fromSea = intent?.extras?.getBoolean(FROM_SEA, false)?:false
        if (isEnterpriseWeChat) {
            //企业微信
            intent.getParcelableArrayListExtra<EnterpriseMicroBean>(E_WECHAT_USER)?.let { list ->
                eWeChatSelectUser.addAll(list)
                // The count comes from the incoming list, so three beans show "3人".
                tvSum.text = "${list.size}人"
            }
        } else {
            //私人微信
            intent.getParcelableArrayListExtra<WeChatCustomer>(SELECT_USER)?.let {
                selectUser.addAll(it)
                tvSum.text = "${it.size}人"
            }
        }
        // Acts as a toggle. If the popup is open, it is dismissed and the dismiss callback
        // restores the flag and arrow; otherwise it is shown under this row.
        linearSelect.setOnClickListener(View.OnClickListener { view: View ->
            customerLevelDialog?.let {
                if (dialogShow) {
                    it.dismiss()
                } else {
                    dialogShow = true
                    it.customerWidth = view.width
                    // Outside touches do not dismiss the popup and it is not destroyed on dismiss,
                    // so the same dialog instance is reused on each toggle.
                    XPopup.Builder(this)
                        .atView(view)
                        .offsetY(-10)
                        .isClickThrough(true)
                        .hasShadowBg(false)
                        .maxWidth(view.width)
                        .dismissOnTouchOutside(false)
                        .isDestroyOnDismiss(false)
                        .asCustom(it)
                        .show()
                    imgArrow.setImageResource(R.mipmap.pull_up_icon)
                }
            }
        })
        framentEnsure.setOnClickListener {
            if (isEnterpriseWeChat) {
                // mapNotNull drops beans without externalId, so five selected with one null id
                // sends four ids.
                val request = ImportEnterpriseMicroRequest(eWeChatSelectUser.mapNotNull { it.externalId }.toMutableList(), levelId)
                if (fromSea) {
                    //来自公海
                    allCustomerViewModel.importEnterpriseMicroCustomerFromSea(request)
                } else {
                    allCustomerViewModel.importEnterpriseMicroCustomer(request)
                }
                // Returns early so the personal WeChat request below is not also sent.
                return@setOnClickListener
            }
            // Each selected customer becomes a pair of friendWechatId and userId.
            val list = selectUser.map { ImportWechatParamDTO(it.friendWechatId, it.userId) }.toMutableList()
            if (fromSea) {
                //来自公海
                allCustomerViewModel.importWeChatCustomerFromSea(ImportWxChatRequest(list, levelId))
            } else {
                allCustomerViewModel.importWeChatCustomer(ImportWxChatRequest(list, levelId))
            }
        }
        allCustomerViewModel.importWeChatCustomerData.observe(this, Observer {
            Log.i("devuser","导入微信客户："+ Gson().toJson(it))
            // LOADING shows the loading dialog. SUCCESS and ERROR both hide it, but only SUCCESS
            // refreshes and closes the screen.
            if(it.status== Status.LOADING){
                showLoadingDialog("")
            }
            if(it.status== Status.SUCCESS){
                dismissLoadingDialog()
                // Posted before finish so customer lists listening on EventBus reload the imported
                // customers.
                EventBus.getDefault().post(RefreshCustomerList())
                finish()
            }
            if(it.status== Status.ERROR){
                dismissLoadingDialog()
            }
        })

        allCustomerViewModel.customerLevelLiveData.observe(this, Observer {
           if(it.status==Status.SUCCESS){
               it.data?.let {customerLevelDialogData->
                   customerLevelDialog= CustomerLevelDialog(this,customerLevelDialogData.toMutableList())
                   customerLevelDialog?.dimssCallBack = {
                       dialogShow=false
                       imgArrow.setImageResource(R.mipmap.pull_down_icon)
                   }
                   customerLevelDialog?.onClick = { i ->
                       customerLevelDialogData[i].id?.let {
                           levelId=it
                       }
                       tvSelect.text=customerLevelDialogData[i].name
                       tvSelect.setTextColor(ContextCompat.getColor(this,R.color.c_222222))
                   }
               }

           }
        })
        // Called after the observers are registered, so the level result reaches
        // customerLevelLiveData's observer.
        allCustomerViewModel.getCustomerLevel()
    }
}
