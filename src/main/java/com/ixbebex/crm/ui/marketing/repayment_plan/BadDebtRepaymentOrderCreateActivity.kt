/*
 * Builds a screen for creating a bad-debt repayment order from the RepaymentPlanDetailInfo passed
 * in by start. The intent extra fills mRepaymentPlanDetailInfo, initView wires listeners and fills
 * the fields through refreshUI, and save validates the shown text, builds a
 * RepaymentOrderCreateInfo and hands it to RepaymentPlanViewModel. The LiveData observer set up in
 * initViewModel then reacts to the result. Customer and contract pickers return through
 * onActivityResult, which updates the shared mRepaymentPlanDetailInfo, so save sends the
 * contractId chosen last.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.RefreshRepaymentPlanDetailInfoEvent
import com.ixbebex.crm.entity.RepaymentOrderCreateInfo
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.ui.marketing.contract.SelectContractActivity
import com.ixbebex.crm.ui.marketing.customer_contact.AssociatedCustomersActivity
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener itself so that the customer, contract and date views can share
 * one onClick dispatcher.
 */
class BadDebtRepaymentOrderCreateActivity : BaseTitleActivity(), View.OnClickListener{
    /**
     * Set once in initView and later changed by onActivityResult through customerId and
     * contractId, so it holds the current selection and not only the launch data.
     */
    private lateinit var mRepaymentPlanDetailInfo: RepaymentPlanDetailInfo

    /**
     * Lazily created and scoped to this activity; first touched in initViewModel, so the observer
     * exists before save can trigger a request.
     */
    private val mRepaymentPlanViewModel by lazy { ViewModelProvider(this).get(RepaymentPlanViewModel::class.java) }

    /**
     * The two request codes are matched again in onActivityResult to tell the customer result from
     * the contract result.
     */
    companion object{
        const val SELECT_CUSTOMER = 101
        const val SELECT_CONTRACT = 102
        /**
         * Puts the plan under the same key that initView reads with !!, so launching the activity
         * any other way without that extra throws there.
         */
        fun start(context: Context, repaymentPlanDetailInfo: RepaymentPlanDetailInfo){
            val intent = Intent(context,BadDebtRepaymentOrderCreateActivity::class.java)
            intent.putExtra("REPAYMENT_PLAN_DETAIL_INFO",repaymentPlanDetailInfo)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bad_debt_repayment_order_create)

        // initView must run before initViewModel and save, because both rely on
        // mRepaymentPlanDetailInfo being initialized.
        initView()
        initViewModel()
    }

    private fun initView() {
        mRepaymentPlanDetailInfo = intent.getParcelableExtra("REPAYMENT_PLAN_DETAIL_INFO")!!

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init()

        titleBarTitle.text = "新建坏账回款单"
        titleBarRightTxt.text = "保存"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this,R.color.c_5969FF))
        titleBarRightLayout.setOnClickListener{save()}

        findViewById<TextView>(R.id.tvCustomerName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContractName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPlanDate).setOnClickListener(this)
        // The watcher compares its view with etRemark, so it only updates the remark counter.
        findViewById<EditText>(R.id.etRemark).addTextChangedListener(CustomTextWatcher(findViewById(R.id.etRemark)))

        //控制各个View的enable状态
        controlViewEnabledStatus()

        var maxAmount = 0.0
        // The cap is the formatted available price parsed back to a Double; if formatPrice yields
        // "120.50", maxAmount is 120.5.
        maxAmount = Util.formatPrice(mRepaymentPlanDetailInfo.availablePrice).toDouble()
        findViewById<EditText>(R.id.etBadDebtPrice).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Any amount above the cap is replaced by the cap with two decimals, so typing 200
                // against 120.5 leaves "120.50". The setText call runs this watcher again, but the
                // new value equals the cap, so the replacement happens only once.
                if(p0!!.length > 0){
                    Util.limitDecimalNumberCount(p0)
                    val bigDecimalValue = p0.toString().toDouble()
                    if(bigDecimalValue > maxAmount){
                        findViewById<EditText>(R.id.etBadDebtPrice).setText(String.format(Locale.US, "%.2f",maxAmount))
                        findViewById<EditText>(R.id.etBadDebtPrice).setSelection(findViewById<EditText>(R.id.etBadDebtPrice).text.length)    //将光标移至文字末尾
                    }
                }
            }
        })

        //刷新View的值
        refreshUI()
    }

    /**
     * 控制EditText和TextView的enabled属性
     */
    private fun controlViewEnabledStatus(){
        //客户名
        val tvCustomerNameKey = findViewById<TextView>(R.id.tvCustomerNameKey)
        // Each label and value pair for customer, contract, plan code and amount is passed false
        // here.
        Util.setTextViewEnable(tvCustomerNameKey,false)
        val tvCustomerName = findViewById<TextView>(R.id.tvCustomerName)
        Util.setTextViewEnable(tvCustomerName,false)
        //合同名
        val tvContractNameKey = findViewById<TextView>(R.id.tvContractNameKey)
        Util.setTextViewEnable(tvContractNameKey,false)
        val tvContractName = findViewById<TextView>(R.id.tvContractName)
        Util.setTextViewEnable(tvContractName,false)
        //回款计划编号
        val tvCodeKey = findViewById<TextView>(R.id.tvCodeKey)
        Util.setTextViewEnable(tvCodeKey,false)
        val tvCode = findViewById<TextView>(R.id.tvCode)
        Util.setTextViewEnable(tvCode,false)
        //坏账金额
        val etBadDebtPriceKey = findViewById<TextView>(R.id.etBadDebtPriceKey)
        Util.setTextViewEnable(etBadDebtPriceKey,false)
        val etBadDebtPrice = findViewById<EditText>(R.id.etBadDebtPrice)
        Util.setTextViewEnable(etBadDebtPrice,false)
    }

    /**
     * 刷新UI
     */
    override fun refreshUI() {
        super.refreshUI()
        Util.setTextWithEmptyPlaceholder(findViewById<TextView>(R.id.tvCustomerName), mRepaymentPlanDetailInfo.customerName)
        Util.setTextWithEmptyPlaceholder(findViewById<TextView>(R.id.tvContractName), mRepaymentPlanDetailInfo.contractName)
        Util.setTextWithEmptyPlaceholder(findViewById<TextView>(R.id.tvCode), mRepaymentPlanDetailInfo.code)
        // The amount starts at the full available price, which is also the upper bound the price
        // watcher enforces.
        Util.setTextWithEmptyPlaceholder(findViewById<EditText>(R.id.etBadDebtPrice), Util.formatPrice(mRepaymentPlanDetailInfo.availablePrice))
        // The date defaults to today in the same format the date picker writes, so save gets one
        // format either way.
        Util.setTextWithEmptyPlaceholder(findViewById<TextView>(R.id.tvPlanDate), DateUtils.getDateToYMD(Date()))
        Util.setTextWithEmptyPlaceholder(findViewById<EditText>(R.id.etRemark), mRepaymentPlanDetailInfo.remark)
    }

    private fun save() {
        // return inside these inline run blocks leaves save itself, so the first blank field shows
        // its toast and stops the save before any request is sent.
        val customerName = findViewById<TextView>(R.id.tvCustomerName).text.toString().run {
            if(this.trim().isEmpty()){
                ToastUtils.s(this@BadDebtRepaymentOrderCreateActivity, "关联客户不能为空！")
                return
            }
            return@run this.trim()
        }
        // A contract cleared in onActivityResult after a customer change leaves this text empty,
        // which blocks saving until a contract is picked again.
        val contractName = findViewById<TextView>(R.id.tvContractName).text.toString().run {
            if(this.trim().isEmpty()){
                ToastUtils.s(this@BadDebtRepaymentOrderCreateActivity, "关联合同不能为空！")
                return
            }
            return@run this.trim()
        }
        val code = findViewById<TextView>(R.id.tvCode).text.toString().run {
            if(this.trim().isEmpty()){
                ToastUtils.s(this@BadDebtRepaymentOrderCreateActivity, "关联回款计划不能为空！")
                return
            }
            return@run this.trim()
        }
        val bdRepayPrice = findViewById<EditText>(R.id.etBadDebtPrice).text.toString().run {
            if(this.trim().isEmpty()){
                ToastUtils.s(this@BadDebtRepaymentOrderCreateActivity, "坏账金额不能为空！")
                return
            }
            return@run this.trim()
        }
        val repayDate = findViewById<TextView>(R.id.tvPlanDate).text.toString().run {
            if(this.trim().isEmpty()){
                ToastUtils.s(this@BadDebtRepaymentOrderCreateActivity, "坏账日期不能为空！")
                return
            }
            return@run this.trim()
        }

        // contractId comes from mRepaymentPlanDetailInfo rather than the shown name, so it
        // reflects the last contract picker result.
        val repaymentOrderCreateInfo = RepaymentOrderCreateInfo()
        repaymentOrderCreateInfo.contractId = mRepaymentPlanDetailInfo.contractId
        repaymentOrderCreateInfo.repayTotalPrice = bdRepayPrice
        repaymentOrderCreateInfo.repayDate = repayDate
        // The single receipt plan uses the plan code and the same amount as repayTotalPrice, so
        // the total always equals that one entry.
        val planReceiptData = RepaymentOrderCreateInfo.ReceiptPlan(mRepaymentPlanDetailInfo.code,bdRepayPrice)
        repaymentOrderCreateInfo.receiptPlans = listOf(planReceiptData)
        repaymentOrderCreateInfo.remark = findViewById<EditText>(R.id.etRemark).text.toString().trim()

        // Disabled until the observer sees ERROR, which enables it again, or SUCCESS, which
        // finishes the activity; this stops repeated submits while a request is pending.
        titleBarRightLayout.isEnabled = false
        mRepaymentPlanViewModel.addBadDebtRepaymentOrder(repaymentOrderCreateInfo)
    }

    private fun initViewModel() {
        mRepaymentPlanViewModel.apply {
            // Bound to this activity's lifecycle; the three status checks are independent, and any
            // other status does nothing.
            addBadDebtRepaymentOrderLiveData.observe(this@BadDebtRepaymentOrderCreateActivity, Observer {
                if(it.status == Status.LOADING)
                    showLoadingDialog("")
                if(it.status == Status.SUCCESS){
                    dismissLoadingDialog()
                    ToastUtils.s(this@BadDebtRepaymentOrderCreateActivity,"坏账回款单新建成功")
                    // Posted before finish so that EventBus subscribers to
                    // RefreshRepaymentPlanDetailInfoEvent can reload the plan detail.
                    notifyRefreshRepaymentPlanDetailInfo()
                    finish()
                }
                if(it.status == Status.ERROR){
                    titleBarRightLayout.isEnabled = true
                    dismissLoadingDialog()
                }
            })
        }
    }

    /**
     * 通知回款计划详情刷新
     */
    private fun notifyRefreshRepaymentPlanDetailInfo() {
        EventBus.getDefault().post(RefreshRepaymentPlanDetailInfoEvent())
    }

    override fun onClick(view: View?) {
        // Matches the clicked view against freshly looked-up views; clicks from any other view
        // fall through with no action.
        when(view){
            findViewById<TextView>(R.id.tvCustomerName) -> selectCustomer()
            findViewById<TextView>(R.id.tvContractName) -> selectContract()
            findViewById<TextView>(R.id.tvPlanDate) -> selectDate(view as TextView)
        }
    }

    /**
     * 选择日期
     */
    private fun selectDate(targetView: TextView) {
        val instance = Calendar.getInstance()
        // The type flags show only year, month and day, and the picker opens at the current time,
        // not at the date already shown. The chosen date is written back into targetView.
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v -> targetView.text = DateUtils.getDateToYMD(date) })
                .setType(booleanArrayOf(true,true,true,false,false,false))
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setDate(instance)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .isDialog(true)
                .build()
        val mDialog = pvTime.getDialog()
        // Makes the picker container full width and pins it to the bottom of its dialog.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime!!.dialogContainerLayout.layoutParams = params

        // The window can be null, so the bottom gravity, slide animation and dim are applied only
        // when it exists.
        val dialogWindow = mDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)//设置阴影范围
        }
        pvTime.show()
    }

    /**
     * 选择合同
     */
    private fun selectContract() {
        // A contract can be chosen only after a customer name is shown; otherwise a toast is shown
        // and the method returns early.
        val customerName = findViewById<TextView>(R.id.tvCustomerName).text.toString().run {
            if(this.trim().isEmpty()){
                ToastUtils.s(this@BadDebtRepaymentOrderCreateActivity, "请先选择关联客户！")
                return
            }
            return@run this.trim()
        }

        val intent = Intent(this, SelectContractActivity::class.java)
        // The customer id is sent as a String extra.
        intent.putExtra("CUSTOMER_ID",mRepaymentPlanDetailInfo.customerId.toString())
        startActivityForResult(intent,
            SELECT_CONTRACT
        )
    }

    /**
     * 选择上游客户
     */
    private fun selectCustomer() {
        // Passes the current customer id as a String, the same way selectContract does.
        val intent = Intent(this, AssociatedCustomersActivity::class.java)
        intent.putExtra("CUSTOMER_ID",mRepaymentPlanDetailInfo.customerId.toString())
        startActivityForResult(intent,
            SELECT_CUSTOMER
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code, or a result code other than RESULT_OK, are ignored;
        // a null parcelable also leaves everything unchanged.
        if(requestCode == SELECT_CUSTOMER && resultCode == Activity.RESULT_OK){
            val customerInfo = data?.getParcelableExtra<CustomerInfo>("CUSTOMER_DATA")
            if(customerInfo != null){
                val tvCustomerName = findViewById<TextView>(R.id.tvCustomerName)
                tvCustomerName.text = customerInfo.name
                // Computed before customerId is overwritten; picking the same customer again keeps
                // the contract, while picking a different one clears it.
                val isClearContractNameData = mRepaymentPlanDetailInfo.customerId != customerInfo.id
                mRepaymentPlanDetailInfo.customerId = customerInfo.id
                //如果前后两次选择的不是同一个上游客户，那么需要清空合同名
                if(isClearContractNameData){
                    findViewById<TextView>(R.id.tvContractName).text = ""
                    // Reset together with the shown name, so save's contract check fails until a
                    // new contract is chosen.
                    mRepaymentPlanDetailInfo.contractId = 0
                }
            }
        }else if(requestCode == SELECT_CONTRACT && resultCode == Activity.RESULT_OK){
            val contractData = data?.getParcelableExtra<Contract>("RESULT_DATA")
            if(contractData != null){
                // The contract id is narrowed with toInt before it is stored in the plan.
                mRepaymentPlanDetailInfo.contractId = contractData.id.toInt()
                findViewById<TextView>(R.id.tvContractName).text = contractData.name
            }
        }
    }

    /**
     * Holds the view it was attached to so afterTextChanged can tell which field changed.
     */
    inner class CustomTextWatcher(val view: View) : TextWatcher {

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(e: Editable?) {
            val length = e!!.length
            when(view){
                findViewById<EditText>(R.id.etRemark) -> {
                    // The counter shows the raw length and changes color above 500 characters; for
                    // example, 501 characters gives "501" in the second color. The text itself is
                    // never cut.
                    if(length > 500)
                        findViewById<TextView>(R.id.tvRemarkNumber).setTextColor(Color.parseColor("#F14747"))
                    else
                        findViewById<TextView>(R.id.tvRemarkNumber).setTextColor(Color.parseColor("#222222"))
                    findViewById<TextView>(R.id.tvRemarkNumber).text = length.toString()
                }
            }
        }
    }
}
