/*
 * Collects one follow-up record (method, contact, time, linked sale chance or contract, free text)
 * and submits it through TrendsViewModel. The launch intent supplies a TrendsCreateInfo plus a
 * jump source that decides which related id is fixed and which rows show. Picker popups, a time
 * dialog and child selection activities write their choices both to the views and to
 * mTrendsCreateInfo. On submit, save() copies the view texts back into the model and calls
 * addFollowUpRecord; the LiveData observer in initViewModel then shows loading, or posts a refresh
 * event and finishes on success.
 */
package com.ixbebex.crm.ui.marketing.trends

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Constants
import com.ixbebex.crm.constant.Constants.TrendsPageJumpSource
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.RefreshTrendsListEvent
import com.ixbebex.crm.entity.SalesChance
import com.ixbebex.crm.entity.TrendsCreateInfo
import com.ixbebex.crm.ui.marketing.contract.SelectContractActivity
import com.ixbebex.crm.ui.marketing.sale.SelectContactsActivity
import com.ixbebex.crm.ui.marketing.sale.SelectSaleChanceActivity
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.TrendsViewModel
import com.ixbebex.crm.widget.CustomBottomPopup

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_trends_write_follow_up_create_or_edit.*

import org.greenrobot.eventbus.EventBus

/**
 * Form state lives in two places, the TextViews and mTrendsCreateInfo, and save() reads the views
 * rather than the model for type, time, names and content.
 */
class TrendsWriteFollowUpCreateOrEditActivity : BaseTitleActivity(), View.OnClickListener {
    private lateinit var mTrendsCreateInfo: TrendsCreateInfo
    /**
     * Chosen from the launch intent; it decides which id targetId is copied into and which rows
     * are visible.
     */
    private lateinit var mSource: TrendsPageJumpSource
    /**
     * Created on first access, which happens in initViewModel after initView has run.
     */
    private val mTrendsViewModel by lazy { ViewModelProvider(this).get(TrendsViewModel::class.java) }


    companion object {
        /**
         * Request codes that onActivityResult uses to tell apart the three selection screens.
         */
        const val SELECT_CONTACTS = 101
        const val SELECT_SALE_CHANCE = 102
        const val SELECT_CONTRACT = 103
        /**
         * Content longer than this turns the counter red and disables the publish button; the text
         * itself is not cut.
         */
        const val MAX_INPUT_CONTENT_LENGTH = 500
        /**
         * The extra keys written here must match the ones initView and controlViewVisibility read;
         * every one is later unwrapped with !!, so none may be left out.
         */
        fun start(context: Context, targetId: String, customerId: String, info: TrendsCreateInfo, source: TrendsPageJumpSource) {
            val intent = Intent(context, TrendsWriteFollowUpCreateOrEditActivity::class.java)
            intent.putExtra(Constants.TARGET_ID, targetId)
            intent.putExtra(Constants.CUSTOMER_ID, customerId)
            intent.putExtra("TRENDS_CREATE_INFO", info)
            intent.putExtra("TRENDS_PAGE_JUMP_SOURCE", source)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trends_write_follow_up_create_or_edit)
        // initView must run before initViewModel, since it sets the lateinit fields the observer
        // path later relies on.
        initView()
        initViewModel()

    }

    private fun initView() {
        mTrendsCreateInfo = intent.getParcelableExtra("TRENDS_CREATE_INFO")!!
        // Throws if the source extra is missing or of another type, because of the !! and the hard
        // cast.
        mSource = intent.getSerializableExtra("TRENDS_PAGE_JUMP_SOURCE")!! as TrendsPageJumpSource
        val immersionBar = ImmersionBar.with(this)
        immersionBar.keyboardEnable(true)
        immersionBar.init()
        titleBarTitle.text = "写跟进"
        titleBarRightTxt.text = "发布"
        titleBarLeftLayout.setOnClickListener {
            onBackPressed()
        }
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        titleBarRightLayout.setOnClickListener {
            if (!isSureSave) {
                return@setOnClickListener
            }
            save()
        }

        tvFollowUpType.setOnClickListener(this)
        tvContactName.setOnClickListener(this)
        tvFollowUpTime.setOnClickListener(this)
        tvFollowUpBusiness.setOnClickListener(this)
        tvSaleChance.setOnClickListener(this)
        tvContractName.setOnClickListener(this)
        etFollowUpContent.addTextChangedListener(CustomTextWatcher(etFollowUpContent))
        // Computed here from the view texts as they are before refreshUI fills them; afterwards it
        // is recomputed only when the type or time is picked or the content changes.
        changeTitleBarRightTxtStatus()
        controlViewVisibility()
        refreshUI()
    }

    private fun controlViewVisibility() {
        // Both ids are unwrapped with !!, so a null extra throws; an empty string keeps whatever
        // the parcelled info already held.
        val targetId = intent.getStringExtra(Constants.TARGET_ID)!!
        if (!TextUtils.isEmpty(targetId)) {
            mTrendsCreateInfo.targetId = targetId
        }
        val customerId = intent.getStringExtra(Constants.CUSTOMER_ID)!!
        if (!TextUtils.isEmpty(customerId)) {
            mTrendsCreateInfo.customerId = customerId
        }
        // Copies targetId into the id field matching the source; e.g. source CONTACTS with
        // targetId "c1" sets contactsId = "c1" and hides the contact row, since the contact is
        // already fixed.
        when (mSource) {
            TrendsPageJumpSource.CUSTOMER//客户详情里
            -> {
                // For CUSTOMER this overwrites any customerId taken from the extra just above, so
                // the target is the customer.
                mTrendsCreateInfo.customerId = mTrendsCreateInfo.targetId
                llContacts.visibility = View.VISIBLE
                llFollowUpBusiness.visibility = View.VISIBLE

            }
            TrendsPageJumpSource.CONTACTS//联系人详情里
            -> {
                mTrendsCreateInfo.contactsId = mTrendsCreateInfo.targetId
                llContacts.visibility = View.GONE
                llFollowUpBusiness.visibility = View.VISIBLE
            }
            TrendsPageJumpSource.SALE_CHANCE//销售机会详情里
            -> {
                mTrendsCreateInfo.saleChanceId = mTrendsCreateInfo.targetId
                llContacts.visibility = View.VISIBLE
                llFollowUpBusiness.visibility = View.GONE
            }
            TrendsPageJumpSource.CONTRACT//合同详情里
            -> {
                mTrendsCreateInfo.contractId = mTrendsCreateInfo.targetId
                llContacts.visibility = View.VISIBLE
                llFollowUpBusiness.visibility = View.GONE
            }
            else -> {
            }
        }

    }

    /**
     * Fills each field from mTrendsCreateInfo; stored keys for follow-up type and business type
     * are turned into display text by looking them up in the matching Util list.
     */
    override fun refreshUI() {
        super.refreshUI()
        Util.setTextWithEmptyPlaceholder(tvFollowUpType, Util.getItemDataValueByKey(mTrendsCreateInfo.followUpType, (Util.trendsFollowUpTypeList)))
        Util.setTextWithEmptyPlaceholder(tvContactName, mTrendsCreateInfo.contactsName)
        // The current time, formatted the same way as picked times, is passed as the placeholder
        // for an unset follow-up time.
        Util.setTextWithPlaceholder(tvFollowUpTime, mTrendsCreateInfo.followUpTime, DateUtils.getDateToYMDHM(Date()))
        Util.setTextWithEmptyPlaceholder(tvFollowUpBusiness, Util.getItemDataValueByKey(mTrendsCreateInfo.followUpBusinessType, (Util.trendsFollowUpBusinessTypeList)))
        Util.setTextWithEmptyPlaceholder(tvSaleChance, mTrendsCreateInfo.saleChanceName)
        Util.setTextWithEmptyPlaceholder(tvContractName, mTrendsCreateInfo.contractName)
        Util.setTextWithEmptyPlaceholder(etFollowUpContent, mTrendsCreateInfo.content)


    }

    private fun changeTitleBarRightTxtStatus() {
        // Enabled only when a type and a time are shown and the content is at most 500 characters;
        // e.g. 501 characters disables it even with both fields set.
        val isEnabled = tvFollowUpType.text.isNotEmpty() && tvFollowUpTime.text.isNotEmpty() && etFollowUpContent.text.length <= MAX_INPUT_CONTENT_LENGTH
        titleBarRightLayout.isEnabled = isEnabled
        if (isEnabled) {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        } else {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        }
    }

    /**
     * Set to false just before the request is sent and back to true when the LiveData reports
     * LOADING; while false, publish taps are ignored.
     */
    private var isSureSave = true  //定义一个全局变量确保新建或者编辑时点击确定按钮只能点击一次，防止重复点击

    /**
     * 保存
     */
    private fun save() {
        // Validation checks the shown text, not mTrendsCreateInfo.followUpType, which only the
        // type popup fills.
        val followUpType = tvFollowUpType.text.toString().trim()
        if (TextUtils.isEmpty(followUpType)) {
            ToastUtils.s(this, "跟进方式不能为空！")
            return
        }
        val followUpTime = tvFollowUpTime.text.toString().trim()
        if (TextUtils.isEmpty(followUpTime)) {
            ToastUtils.s(this, "跟进时间不能为空！")
            return
        }
        // Cleared only after both checks pass, so a failed check never leaves the publish button
        // ignoring taps.
        isSureSave = false

        val content = etFollowUpContent.text.toString().trim()
        mTrendsCreateInfo.followUpTime = followUpTime
        mTrendsCreateInfo.content = content
        // Stores the display title of the chosen business type, not its key, which is already held
        // in followUpBusinessType.
        mTrendsCreateInfo.followUpBusinessName = tvFollowUpBusiness.text.toString().trim()//跟进商机或合同 名称
        mTrendsCreateInfo.saleChanceName = tvSaleChance.text.toString().trim() //销售机会名称
        mTrendsCreateInfo.contractName = tvContractName.text.toString().trim() //合同名称
        mTrendsViewModel.addFollowUpRecord(mTrendsCreateInfo)
    }

    private fun initViewModel() {
        // Observer is bound to this activity's lifecycle, so updates stop once it is destroyed.
        mTrendsViewModel.addFollowUpRecordLiveData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                this.showLoadingDialog("")
                isSureSave = true
            }
            if (it.status == Status.SUCCESS) {
                this.dismissLoadingDialog()
                ToastUtils.s(this, "发布完成")
                // The refresh event is posted before finish so list screens subscribed to it
                // reload with the new record.
                notifyRefreshTrendListInfo()
                finish()
            }
            if (it.status == Status.ERROR) {
                // On error the dialog closes and the page stays open with its fields intact so the
                // user can retry.
                this.dismissLoadingDialog()
            }

        })
    }

    private fun notifyRefreshTrendListInfo() {
        // Any EventBus subscriber for RefreshTrendsListEvent receives this; the activity does not
        // check whether one exists.
        EventBus.getDefault().post(RefreshTrendsListEvent())
    }

    override fun onClick(view: View?) {
        // Dispatch is by view identity; the casts hold because all these fields are TextViews.
        if (view == tvFollowUpType) {
            selectFollowUpType(view as TextView)
        } else if (view == tvContactName) {
            selectContacts()
        } else if (view == tvFollowUpTime) {
            selectDate(view as TextView)
        } else if (view == tvFollowUpBusiness) {
            selectFollowUpBusiness(view as TextView)
        } else if (view == tvSaleChance) {
            selectSaleChance()
        } else if (view == tvContractName) {
            selectContract()
        }
    }

    /**
     * 选择联系人
     */
    private fun selectContacts() {
        val intent = Intent(this, SelectContactsActivity::class.java)
        // The selection screens are filtered by customerId, which may be unset when the source did
        // not provide one.
        intent.putExtra(Constants.CUSTOMER_ID, mTrendsCreateInfo.customerId)
        startActivityForResult(intent, SELECT_CONTACTS)
    }

    /**
     * 选择合同
     */
    private fun selectContract() {
        val intent = Intent(this, SelectContractActivity::class.java)
        intent.putExtra(Constants.CUSTOMER_ID, mTrendsCreateInfo.customerId)
        startActivityForResult(intent, SELECT_CONTRACT)
    }

    /**
     * 选择销售机会
     */
    private fun selectSaleChance() {
        val intent = Intent(this, SelectSaleChanceActivity::class.java)
        intent.putExtra(Constants.CUSTOMER_ID, mTrendsCreateInfo.customerId)
        startActivityForResult(intent, SELECT_SALE_CHANCE)
    }

    /**
     * 选择跟进方式
     */
    private fun selectFollowUpType(targetView: TextView) {

        // The popup lists Util.trendsFollowUpTypeList; the chosen item's type key goes into the
        // model and its title into the view.
        val customBottomPopup = CustomBottomPopup(this, Util.trendsFollowUpTypeList)
        customBottomPopup.setListener {
            mTrendsCreateInfo.followUpType = it.type
            targetView.text = it.title
            changeTitleBarRightTxtStatus()
        }
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this).atView(targetView).asCustom(customBottomPopup).show()
    }

    /**
     * 选择跟进商机
     */
    private fun selectFollowUpBusiness(targetView: TextView) {

        val customBottomPopup = CustomBottomPopup(this, Util.trendsFollowUpBusinessTypeList)
        customBottomPopup.setListener {
            mTrendsCreateInfo.followUpBusinessType = it.type
            targetView.text = it.title

            // Sale chance and contract are mutually exclusive: choosing one shows its row, hides
            // the other and clears the other's name and id so a hidden value is not submitted.
            // Other type keys leave both rows as they are.
            when (it.type) {
                "SALE_CHANCE" -> {
                    //如果是销售机会，显示销售机会，影藏合同选项。判断合同选择的值是否为空，如果不为空，置空
                    llSaleChance.visibility = View.VISIBLE
                    llContract.visibility = View.GONE
                    if (tvContractName.text.isNotEmpty()) {
                        tvContractName.text = ""
                        mTrendsCreateInfo.contractName = ""
                        mTrendsCreateInfo.contractId = ""
                    }
                }
                "CONTRACT_ORDER" -> {
                    //如果是合同订单，显示合同，影藏销售机会选项。判断销售机会的值是否为空，如果不为空，置空
                    llSaleChance.visibility = View.GONE
                    llContract.visibility = View.VISIBLE
                    if (tvSaleChance.text.isNotEmpty()) {
                        tvSaleChance.text = ""
                        mTrendsCreateInfo.saleChanceName = ""
                        mTrendsCreateInfo.saleChanceId = ""
                    }
                }
            }
        }
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this).atView(targetView).asCustom(customBottomPopup).show()

    }

    /**
     * 选择时间
     */
    private fun selectDate(targetView: TextView) {
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            targetView.text = DateUtils.getDateToYMDHM(date)
            changeTitleBarRightTxtStatus()
        })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setDate(Calendar.getInstance())// 如果不设置的话，默认是系统时间
                .setLabel("年", "月", "日", "时", "分", "")//设置空字符串以隐藏单位提示   hide label
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(true)
                .build()
        val mDialog = pvTime.dialog
        // Full-width, bottom-anchored layout for the container so the picker sits as a sheet at
        // the screen bottom.
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params
        // The window can be null before the dialog is attached, so styling is skipped in that
        // case.
        val dialogWindow = mDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }

    /**
     * Each request code reads its own extra key; results that are not RESULT_OK, or that carry no
     * parcel, leave the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_CONTACTS && resultCode == Activity.RESULT_OK) {
            // Only the contact id is stored in the model here; the name shown on screen is what
            // save() and refreshUI rely on.
            val contactsInfo: CContact? = data?.getParcelableExtra("CONTACTS_INFO")
            if (contactsInfo != null) {
                mTrendsCreateInfo.contactsId = contactsInfo.id
                tvContactName.text = contactsInfo.name
            }
        } else if (requestCode == SELECT_CONTRACT && resultCode == Activity.RESULT_OK) {
            val contractInfo: Contract? = data?.getParcelableExtra("RESULT_DATA")
            if (contractInfo != null) {
                mTrendsCreateInfo.contractId = contractInfo.id
                tvContractName.text = contractInfo.name
            }
        } else if (requestCode == SELECT_SALE_CHANCE && resultCode == Activity.RESULT_OK) {
            val saleChanceInfo: SalesChance? = data?.getParcelableExtra("SALE_CHANCE_INFO")
            if (saleChanceInfo != null) {
                mTrendsCreateInfo.saleChanceId = saleChanceInfo.id
                tvSaleChance.text = saleChanceInfo.name
            }
        }
    }

    override fun onBackPressed() {
        // Any non-empty field, including a follow-up time that may have been filled by default,
        // makes back ask for confirmation instead of closing.
        if (tvFollowUpType.text.isNotEmpty()
                || tvContactName.text.isNotEmpty()
                || tvFollowUpTime.text.isNotEmpty()
                || tvFollowUpBusiness.text.isNotEmpty()
                || tvContractName.text.isNotEmpty()
                || tvSaleChance.text.isNotEmpty()
                || etFollowUpContent.text.isNotEmpty()) {
            // Per XPopup's asConfirm order, the cancel-side button finishes the activity, while
            // the confirm-side listener is empty, so that button only closes the dialog and keeps
            // the form.
            XPopup.Builder(this)
                    .asConfirm("", resources.getString(R.string.close_dialog),
                            "确认取消", "继续编辑",
                            OnConfirmListener { },
                            OnCancelListener { finish() },
                            false, R.layout.dialog_layout)
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Keeps the view it watches so one class could serve several inputs; only etFollowUpContent is
     * handled.
     */
    inner class CustomTextWatcher(val view: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(e: Editable?) {
            // Throws if the framework passes a null Editable.
            val editContent = e!!
            val intValue = editContent.length
            when (view) {
                etFollowUpContent -> {
                    // Counts characters after the change; e.g. 500 keeps the counter dark, 501
                    // turns it red, and the publish state is refreshed either way.
                    if (intValue > MAX_INPUT_CONTENT_LENGTH) {
                        tvNumber.setTextColor(Color.parseColor("#ff0000"))
                    } else {
                        tvNumber.setTextColor(Color.parseColor("#222222"))
                    }
                    tvNumber.text = intValue.toString()
                    changeTitleBarRightTxtStatus()
                }
            }


        }

    }


}
