/*
 * Shows a form for creating a repayment order, seeded from a RepaymentPlanDetailInfo passed in the
 * launching Intent, and submits it through RepaymentPlanViewModel. onCreate reads the extra and
 * fills the fields in initView and refreshUI, then initViewModel loads the capital accounts
 * (preselecting the first) and watches the submit result. Picker screens return through
 * onActivityResult and change customerId and contractId on the shared plan object, while the
 * popups set mAccountId and mPayTypeKey. save checks the visible field texts, builds the request
 * from those fields, and disables the save button until the result arrives; on success it posts a
 * refresh event and closes.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.RefreshRepaymentPlanDetailInfoEvent
import com.ixbebex.crm.entity.RepaymentOrderCreateInfo
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.ui.marketing.contract.SelectContractActivity
import com.ixbebex.crm.ui.marketing.customer_contact.AssociatedCustomersActivity
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel
import com.ixbebex.crm.widget.CustomBottomPopup

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * Handles clicks for five of its own fields; onClick routes each one to its picker.
 */
class GeneralRepaymentOrderCreateActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Set in initView from the Intent extra and changed later by onActivityResult; save reads its
     * contractId and code, so it must be set before any of these run.
     */
    private lateinit var mRepaymentPlanDetailInfo: RepaymentPlanDetailInfo

    /**
     * Both view models are created on first use and scoped to this activity.
     */
    private val mRepaymentPlanViewModel by lazy { ViewModelProvider(this).get(RepaymentPlanViewModel::class.java) }
    private val mCContactViewModel by lazy { ViewModelProvider(this).get(CContactViewModel::class.java) }

    /**
     * Options for the account popup; the capital account observer appends to it and nothing here
     * clears it.
     */
    private val mCapitalAccountList = mutableListOf<ItemData>()
    /**
     * Account id held as text (ItemData.type); save converts it with toInt, so it must hold
     * integer text by then.
     */
    private var mAccountId: String? = ""
    /**
     * Key of the chosen pay type; save sends it with toString, so it goes out as "" if no type was
     * picked.
     */
    private var mPayTypeKey: String? = ""

    companion object {
        /**
         * Request codes that let onActivityResult tell the customer and contract results apart.
         */
        const val SELECT_CUSTOMER = 101
        const val SELECT_CONTRACT = 102
        fun start(context: Context, repaymentPlanDetailInfo: RepaymentPlanDetailInfo) {
            val intent = Intent(context, GeneralRepaymentOrderCreateActivity::class.java)
            // The key must match the one initView reads, or initView fails on its !!.
            intent.putExtra("REPAYMENT_PLAN_DETAIL_INFO", repaymentPlanDetailInfo)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_repayment_order_create)
        initView()
        initViewModel()
    }

    private fun initView() {
        // The !! makes a launch without this extra throw here.
        mRepaymentPlanDetailInfo = intent.getParcelableExtra("REPAYMENT_PLAN_DETAIL_INFO")!!
        ImmersionBar.with(this).keyboardEnable(true).init()
        getTitleBarTitle().text = "新建回款单"
        getTitleBarRightTxt().text = "保存"
        getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        getTitleBarRightLayout().setOnClickListener {
            save()
        }

        findViewById<TextView>(R.id.tvCustomerName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContractName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPlanDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAccount).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPayType).setOnClickListener(this)

        // The plan code fields are display only and are made non-clickable before being filled.
        controlViewEnabledStatus()
        val times = Util.formatPrice(mRepaymentPlanDetailInfo.availablePrice).toDouble()
        findViewById<EditText>(R.id.etPrice).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0!!.isNotEmpty()) {
                    Util.limitDecimalNumberCount(p0)
                    // Text that does not parse counts as 0.0 and is never clamped. With a cap of
                    // 500.0, typing 600 rewrites the field as "500.00" and moves the cursor to the
                    // end; the re-entrant call then sees 500.00, which is not above 500.0, so it
                    // stops.
                    if ((p0.toString().toDoubleOrNull() ?: 0.0) > times) {
                        findViewById<EditText>(R.id.etPrice).setText(String.format(Locale.US, "%.2f", times))
                        findViewById<EditText>(R.id.etPrice).setSelection(findViewById<EditText>(R.id.etPrice).text.length)
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })
        // Runs after the watcher is attached, so filling etPrice passes through it, but the filled
        // value equals the cap and is left unchanged.
        refreshUI()
    }

    /**
     * 设置TextView是否可点击
     */
    private fun controlViewEnabledStatus() {
        Util.setTextViewEnable(findViewById<TextView>(R.id.tvCodeKey), false)
        Util.setTextViewEnable(findViewById<TextView>(R.id.tvCode), false)
    }

    /**
     * Fills the form from the plan. The date defaults to today, and account and pay type start
     * blank until the account observer or a popup fills them.
     */
    override fun refreshUI() {
        super.refreshUI()

        Util.setTextWithEmptyPlaceholder(findViewById(R.id.tvCustomerName), mRepaymentPlanDetailInfo.customerName)
        Util.setTextWithEmptyPlaceholder(findViewById(R.id.tvContractName), mRepaymentPlanDetailInfo.contractName)
        Util.setTextWithEmptyPlaceholder(findViewById(R.id.tvCode), mRepaymentPlanDetailInfo.code)
        Util.setTextWithEmptyPlaceholder(findViewById(R.id.etPrice), Util.formatPrice(mRepaymentPlanDetailInfo.availablePrice))
        Util.setTextWithEmptyPlaceholder(findViewById(R.id.tvPlanDate), DateUtils.getDateToYMD(Date()))
        Util.setTextWithEmptyPlaceholder(findViewById(R.id.tvAccount), "")
        Util.setTextWithEmptyPlaceholder(findViewById(R.id.tvPayType), "")
    }

    /**
     * Checks the fields in order and stops with a toast at the first empty one. It checks the
     * texts on screen, not the ids behind them.
     */
    private fun save() {
        val customerName = findViewById<TextView>(R.id.tvCustomerName).text.toString()
        if (TextUtils.isEmpty(customerName.trim())) {
            ToastUtils.s(this, "关联客户不能为空！")
            return
        }
        val contractName = findViewById<TextView>(R.id.tvContractName).text.toString()
        if (TextUtils.isEmpty(contractName.trim())) {
            ToastUtils.s(this, "关联合同不能为空！")
            return
        }
        val plan = findViewById<TextView>(R.id.tvCode).text.toString()
        if (TextUtils.isEmpty(plan.trim())) {
            ToastUtils.s(this, "关联回款计划不能为空！")
            return
        }
        val needPrice = findViewById<EditText>(R.id.etPrice).text.toString().trim()
        if (TextUtils.isEmpty(needPrice)) {
            ToastUtils.s(this, "回款金额不能为空！")
            return
        }
        val planDate = findViewById<TextView>(R.id.tvPlanDate).text.toString().trim()
        if (TextUtils.isEmpty(planDate)) {
            ToastUtils.s(this, "回款日期不能为空！")
            return
        }
        val account = findViewById<TextView>(R.id.tvAccount).text.toString()
        if (TextUtils.isEmpty(account.trim())) {
            ToastUtils.s(this, "收款账户不能为空！")
            return
        }
        val generalRepaymentOrderInfo = RepaymentOrderCreateInfo()
        generalRepaymentOrderInfo.contractId = mRepaymentPlanDetailInfo.contractId
        generalRepaymentOrderInfo.repayTotalPrice = needPrice
        generalRepaymentOrderInfo.repayDate = planDate
        // Throws NumberFormatException if mAccountId is not integer text.
        generalRepaymentOrderInfo.capitalAccountId = mAccountId!!.toInt()
        generalRepaymentOrderInfo.repayType = mPayTypeKey.toString()
        // Sends a single receipt plan that pairs this plan's code with the whole entered amount.
        generalRepaymentOrderInfo.receiptPlans = listOf(
            RepaymentOrderCreateInfo.ReceiptPlan(
                mRepaymentPlanDetailInfo.code,
                needPrice
            )
        )
        // Blocks a second submit while the request runs; only the ERROR branch turns it back on,
        // because SUCCESS closes the screen.
        getTitleBarRightLayout().isEnabled = false
        mRepaymentPlanViewModel.addGeneralRepaymentOrder(generalRepaymentOrderInfo)
    }

    private fun initViewModel() {
        // On success, appends every returned account, then preselects the first entry's id and
        // title.
        mCContactViewModel.capitalAccountData.observe(this, {
            if (it.status === Status.SUCCESS) {
                if (it.data != null && it.data!!.isNotEmpty()) {
                    for (datum in it.data!!) {
                        mCapitalAccountList.add(ItemData(datum.id, datum.name))
                    }
                }
                if (mCapitalAccountList.isNotEmpty()) {
                    val itemData = mCapitalAccountList[0]
                    mAccountId = itemData.type
                    findViewById<TextView>(R.id.tvAccount).text = itemData.title
                }
            }
        })
        // Sent once per onCreate, after the observer is attached.
        mCContactViewModel.getCapitalAccount()
        // LOADING shows the dialog; SUCCESS confirms, notifies and finishes; ERROR hides the
        // dialog and re-enables save.
        mRepaymentPlanViewModel.addGeneralRepaymentOrderLiveData.observe(this, {
            if (it.status === Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status === Status.SUCCESS) {
                dismissLoadingDialog()
                ToastUtils.s(this, "回款单新建成功")
                notifyRefreshRepaymentPlanDetailInfo()
                finish()
            }
            if (it.status === Status.ERROR) {
                getTitleBarRightLayout().isEnabled = true
                dismissLoadingDialog()
            }
        })
    }

    /**
     * Lets any subscriber to RefreshRepaymentPlanDetailInfoEvent reload once the order exists.
     */
    private fun notifyRefreshRepaymentPlanDetailInfo() {
        EventBus.getDefault().post(RefreshRepaymentPlanDetailInfoEvent())
    }

    /**
     * Matches the clicked view against each field by equality; a null view matches no branch.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<TextView>(R.id.tvCustomerName) -> {
                selectCustomer()
            }
            findViewById<TextView>(R.id.tvContractName) -> {
                selectContract()
            }
            findViewById<TextView>(R.id.tvPlanDate) -> {
                selectDate(view as TextView)
            }
            findViewById<TextView>(R.id.tvAccount) -> {
                selectAccount(view as TextView)
            }
            findViewById<TextView>(R.id.tvPayType) -> {
                selectPayType(view as TextView)
            }
        }
    }

    /**
     * A contract can only be picked once customer text is present; the current customerId is
     * passed as text.
     */
    private fun selectContract() {
        val customerName = findViewById<TextView>(R.id.tvCustomerName).text.toString()
        if (customerName.trim().isEmpty()) {
            ToastUtils.s(this, "请先选择关联客户！")
        } else {
            val intent =
                Intent(this@GeneralRepaymentOrderCreateActivity, SelectContractActivity::class.java)
            intent.putExtra("CUSTOMER_ID", mRepaymentPlanDetailInfo.customerId.toString())
            startActivityForResult(intent, SELECT_CONTRACT)
        }
    }

    private fun selectCustomer() {
        val intent = Intent(
            this@GeneralRepaymentOrderCreateActivity,
            AssociatedCustomersActivity::class.java
        )
        // Passes the current customerId as text to the picker.
        intent.putExtra("CUSTOMER_ID", mRepaymentPlanDetailInfo.customerId.toString())
        startActivityForResult(intent, SELECT_CUSTOMER)
    }

    /**
     * Lists the loaded accounts, so the popup is empty if the request has not succeeded; a choice
     * updates both mAccountId and the shown name.
     */
    private fun selectAccount(targetView: TextView) {
        val bottomPopup =
            CustomBottomPopup(this@GeneralRepaymentOrderCreateActivity, mCapitalAccountList)
        bottomPopup.setListener {
            mAccountId = it.type
            targetView.text = it.title
        }
        // A static XPopup setting, so it also applies to popups opened later.
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this@GeneralRepaymentOrderCreateActivity).atView(targetView)
            .asCustom(bottomPopup)
            .show()
    }

    /**
     * Options come from Util.payTypeList; a choice stores the key and shows the title.
     */
    private fun selectPayType(targetView: TextView) {
        val bottomPopup =
            CustomBottomPopup(this@GeneralRepaymentOrderCreateActivity, Util.payTypeList)
        bottomPopup.setListener {
            mPayTypeKey = it.type
            targetView.text = it.title
        }
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this@GeneralRepaymentOrderCreateActivity).atView(targetView)
            .asCustom(bottomPopup)
            .show()
    }

    /**
     * Year, month and day only, starting at the current date; the chosen date is written back as
     * Y-M-D text, which save sends as repayDate.
     */
    private fun selectDate(targetView: TextView) {     // 回款日期
        val dateInstance = Calendar.getInstance()

        val pvTime: TimePickerView = TimePickerBuilder(
            this@GeneralRepaymentOrderCreateActivity,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    targetView.text = DateUtils.getDateToYMD(date)
                }
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(20)
            .setTitleText("")
            .setOutSideCancelable(true)
            .isCyclic(false)
            .setDate(dateInstance)
            .setLabel("年", "月", "日", "", "", "")
            .isCenterLabel(false)
            .isDialog(true)
            .build()
        val mDialog = pvTime.dialog
        // The picker content spans the full width with no side margins, anchored to the bottom.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params

        // getWindow can return null, so the styling is applied only when a window exists.
        val dialogWindow = mDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }

    /**
     * A new customer updates the name and customerId. If the id differs, the contract text and
     * contractId 0 are cleared, so save's contract check fails until one is chosen again. For
     * example, with plan customer 7, picking 9 clears the contract, while picking 7 again keeps
     * it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_CUSTOMER && resultCode == RESULT_OK) {
            val customerInfo: CustomerInfo? = data?.getParcelableExtra("CUSTOMER_DATA")
            if (customerInfo != null) {
                findViewById<TextView>(R.id.tvCustomerName).text = customerInfo.name
                val changeCustomer =
                    mRepaymentPlanDetailInfo.customerId != customerInfo.id //客户是否更换
                mRepaymentPlanDetailInfo.customerId = customerInfo.id
                if (changeCustomer) {//更换客户后，合同清空
                    findViewById<TextView>(R.id.tvContractName).text = ""
                    mRepaymentPlanDetailInfo.contractId = 0
                }
            }
        } else if (requestCode == SELECT_CONTRACT && resultCode == RESULT_OK) {
            val contract: Contract? = data?.getParcelableExtra("RESULT_DATA")
            if (contract != null) {
                // The contract's id is narrowed with toInt to fit contractId, and its name fills
                // the field that save checks.
                mRepaymentPlanDetailInfo.contractId = contract.id.toInt()
                findViewById<TextView>(R.id.tvContractName).text = contract.name
            }
        }
    }
}
