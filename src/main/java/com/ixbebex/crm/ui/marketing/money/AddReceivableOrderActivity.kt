/*
 * Collects and submits a receivable order in one of three modes chosen from the launching intent:
 * editing an existing order, creating a red reverse order against an earlier order, or creating a
 * normal order from a contract or from customer and contract extras. initView fills the form for
 * the mode and wires the widgets. initModel observes MoneyViewModel and CContactViewModel and then
 * loads capital accounts. The amount field, sumAvailablePrice and repayPlanVOS are kept in step: a
 * plan load or a plan-detail result writes the plan sum into the amount, and each amount edit is
 * capped at sumAvailablePrice and spread back over the plans by cutDownMoney. Customer, contract
 * and plan-detail pickers report back through onActivityResult, and a successful save finishes the
 * screen and posts EventBus refresh events.
 */
package com.ixbebex.crm.ui.marketing.money

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.control.halfUp2InputFilter
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.PlanItem
import com.ixbebex.crm.entity.ReceiptPlanItem
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity
import com.ixbebex.crm.entity.RedOrderEntity
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshReceivableOrderList
import com.ixbebex.crm.entity.RepaymentOrderCreateInfos
import com.ixbebex.crm.ui.marketing.contract.SelectContractActivity
import com.ixbebex.crm.ui.marketing.customer.SelectSuperiorCustomerActivity
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.viewmodel.MoneyViewModel
import com.ixbebex.crm.widget.CustomBottomPopup
import java.io.Serializable
import java.math.BigDecimal
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

/**
 * Relies on BaseTitleActivity's titleBarLeftLayout, titleBarTitle and titleBarRightTxt as the back
 * button, the mode title and the save action.
 */
class AddReceivableOrderActivity : BaseTitleActivity() {

    companion object {
        const val FROM_CONTRACT = "FROM_CONTRACT"
        const val CUSTOMER_ID = "CUSTOMER_ID"
        const val CUSTOMER_NAME = "CUSTOMER_NAME"
        const val CONTRACT_ID = "CONTRACT_ID"
        const val CONTRACT_NAME = "CONTRACT_NAME"
        const val TOTAL_PRICE = "TOTAL_PRICE"

        /**
         * ORDER_TYPE value that selects the red reverse mode; in that mode RED_DATA must hold a
         * RedOrderEntity.
         */
        const val RED_ORDER = "RED_ORDER"
        const val RED_DATA = "RED_DATA"

        /**
         * Request codes that onActivityResult uses to tell the customer, contract and plan-detail
         * results apart.
         */
        const val SUPER_CUSTOMER = 2003
        const val SELECT_CONTRACT = 2004
        const val SELECT_REPLAY_PLANE = 2005

        /**
         * CONTRACT_DATA has the same string value as CONTRACT_NAME, so one extra key is read as a
         * Contract parcel in the FROM_CONTRACT path and as a String in the other new-order path.
         */
        const val CONTRACT_DATA = "CONTRACT_NAME"
        const val ORDER_TYPE = "ORDER_TYPE"
        const val ORDER_DATA = "ORDER_DATA"
        const val IS_EDIT = "IS_EDIT"
    }
    /**
     * One-shot switch. onActivityResult clears it before writing the returned plan sum into the
     * amount field, so the watcher's cutDownMoney call keeps the amounts chosen on the detail
     * screen instead of redistributing them; cutDownMoney then sets it back to true.
     */
    private var canCutDown = true
    /**
     * Filled only in edit mode, where it is the sole order identifier sent by postEditReplayOrder.
     */
    private var orderId = ""
    private var customerId = ""
    private var customerName = ""
    private var contractId = ""
    /**
     * Ceiling for the amount field; afterTextChanged resets larger input to it. It comes from the
     * edited order's price, the red order's price, TOTAL_PRICE or the plan response's
     * availablePrice, and is zeroed when the customer changes.
     */
    private var sumAvailablePrice = BigDecimal(0)
    /**
     * Read only in the red-order branches; the !! makes the first access throw
     * NullPointerException if RED_DATA is absent.
     */
    val redOrderEntity by lazy {
        intent.getParcelableExtra<RedOrderEntity>(RED_DATA)!!
    }
    /**
     * Plans this order pays against. On each item a non-null inputPrice is that plan's share of
     * the amount, and null stands for its full availablePrice. cutDownMoney changes the items in
     * place, and a plan load or detail result replaces the whole list.
     */
    private val repayPlanVOS = mutableListOf<PlanItem>()
    private var startCalendar: Calendar = Calendar.getInstance()
    /**
     * Starts as today's date in DateUtils.getDateToYMD form, so the date check on save passes
     * without the picker being opened.
     */
    var statementTimeStr: String = DateUtils.getDateToYMD(startCalendar.time)
    /**
     * Stays empty until the user picks an account or a default account arrives from
     * getCapitalAccount.
     */
    private var accountId = ""
    private val capitalAccountList = mutableListOf<ItemData>()
    /**
     * type is the code sent to the server and title is what the popup and tvPayType show; edit
     * mode finds the title by code.
     */
    private val payTypeList = mutableListOf(
        ItemData("BANK", "网银转账"),
        ItemData("CHECK", "支票"),
        ItemData("CASH", "现金"),
        ItemData("WIRE_TRANSFER", "电汇"),
        ItemData("ACCEPTANCE_BILL", "承兑汇票")
    )
    /**
     * May stay empty: neither canSave nor the save checks require a pay type.
     */
    private var payType = ""

    private val moneyViewModel by lazy {
        ViewModelProvider(this).get(MoneyViewModel::class.java)
    }
    private val cContactViewModel by lazy {
        ViewModelProvider(this).get(CContactViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_receivable_order_activity)
        // initView runs first, so in the contract path the plan request starts before initModel
        // registers its observer; the reply is still seen because LiveData hands its latest value
        // to an observer that registers later.
        initView()
        initModel()
    }

    private fun initView() {
        // The title-bar back arrow goes through the same discard prompt as the system back key.
        titleBarLeftLayout.setOnClickListener {
            closeListener()
        }
        findViewById<TextView>(R.id.tvReceivableData).text = statementTimeStr
        // Edit mode: the order is already saved, so customer, contract, plans, amount, date and
        // account are shown but locked.
        if (intent.getBooleanExtra(IS_EDIT, false)) {
            val receivableOrderDetailEntity = intent.getParcelableExtra<ReceivableOrderDetailEntity>(ORDER_DATA)
            if (receivableOrderDetailEntity != null) {
                orderId = receivableOrderDetailEntity.id
                // REVERSE and VEFIRY are the two type codes the save path sends. Any other type
                // keeps the layout's default title, but the locking and greying below still apply.
                when (receivableOrderDetailEntity.type) {
                    "REVERSE" -> {
                        titleBarTitle.setText("编辑红冲回款单")
                        findViewById<RelativeLayout>(R.id.relativeCustomer).isEnabled = false
                        findViewById<RelativeLayout>(R.id.relativeContract).isEnabled = false
                        findViewById<RelativeLayout>(R.id.relativeReceivablePlane).isEnabled = false
                        findViewById<TextView>(R.id.tvReceivableMoneyTitle).text = "红冲金额"
                        findViewById<TextView>(R.id.tvDataTitle).text = "红冲日期"
                        findViewById<TextView>(R.id.tvAccountTitle).text = "红冲资金账户"
                        findViewById<TextView>(R.id.tvReplayOrder).visibility = View.VISIBLE
                    }
                    "VEFIRY" -> {
                        titleBarTitle.setText("编辑回款单")
                        findViewById<RelativeLayout>(R.id.relativeCustomer).isEnabled = false
                        findViewById<RelativeLayout>(R.id.relativeContract).isEnabled = false
                        findViewById<RelativeLayout>(R.id.relativeReceivablePlane).isEnabled = false
                    }
                }
                findViewById<TextView>(R.id.tvCustomer).text = receivableOrderDetailEntity.customerName
                findViewById<TextView>(R.id.tvContract).text = receivableOrderDetailEntity.contractName
                customerId = receivableOrderDetailEntity.customerId
                contractId = receivableOrderDetailEntity.contractId
                var planStr = ""
                // Rebuilds the plan list from the saved receipt plans and joins their codes with
                // commas.
                receivableOrderDetailEntity.receiptPlans.forEach {
                    repayPlanVOS.add(PlanItem(it.repayPlanId, it.repayPlanCode, it.repayPrice, null))
                    planStr += "${it.repayPlanCode},"
                }
                // Drops the trailing comma, e.g. "P1,P2," becomes "P1,P2"; with no plans the
                // string stays empty and is left alone.
                if (planStr.isNotEmpty()) {
                    planStr = planStr.substring(0, planStr.length - 1)
                }
                // The detail link is useful only when the amount is split over more than one plan.
                if (repayPlanVOS.size > 1) {
                    findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvReceivablePlane).text = planStr
                // The saved price, rounded half up to two decimals, becomes both the ceiling and
                // the shown amount.
                sumAvailablePrice = BigDecimal(receivableOrderDetailEntity.price).setScale(2, BigDecimal.ROUND_HALF_UP)
                findViewById<EditText>(R.id.editReceivableMoney).setText(sumAvailablePrice.toString())
                // Only the pay type row stays editable, which matches postEditReplayOrder sending
                // just orderId and payType.
                findViewById<EditText>(R.id.editReceivableMoney).isEnabled = false
                findViewById<RelativeLayout>(R.id.relativeAccount).isEnabled = false
                findViewById<TextView>(R.id.tvReceivableData).text = receivableOrderDetailEntity.createTime
                findViewById<RelativeLayout>(R.id.relativeReceivableData).isEnabled = false

                // Locked rows are greyed, and the tvTmp views beside them are hidden.
                findViewById<TextView>(R.id.tvCustomer).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvCustomerTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvTmp1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvContract).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvContractTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvTmp2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvReceivablePlane).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvReceivablePlaneTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvReceivableMoneyTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvDataTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvAccountTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvReceivableData).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvAccount).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvTmp3).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvTmp4).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvTmp5).visibility = View.INVISIBLE

                // Shows "--" when the order has no account name.
                findViewById<TextView>(R.id.tvAccount).text = if (receivableOrderDetailEntity.capitalAccountName.isNullOrEmpty()) "--" else receivableOrderDetailEntity.capitalAccountName
                accountId = receivableOrderDetailEntity.capitalAccountId
                payType = receivableOrderDetailEntity.repayType
                // Looks up the display title for the saved pay code; an unknown code finds nothing
                // and leaves tvPayType with null text.
                val itemData = payTypeList.find {
                    it.type == payType
                }
                findViewById<TextView>(R.id.tvPayType).text = itemData?.title
                // Replaces the amount with the sum of the plan prices. The TextWatcher is attached
                // later in initView, so neither this nor the earlier setText runs clamping or
                // cutDownMoney.
                sumPlaneMoney(repayPlanVOS)
            }
        } else {
            val orderType = intent.getStringExtra(ORDER_TYPE)
            // New red order: customer, contract and plans are copied from the original order and
            // locked, while the amount stays editable up to the red order's price.
            if (orderType == RED_ORDER) {
                titleBarTitle.setText("新建红冲回款单")
                findViewById<RelativeLayout>(R.id.relativeCustomer).isEnabled = false
                findViewById<RelativeLayout>(R.id.relativeContract).isEnabled = false
                findViewById<RelativeLayout>(R.id.relativeReceivablePlane).isEnabled = false

                findViewById<TextView>(R.id.tvCustomer).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvCustomerTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvTmp1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvContract).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvContractTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvTmp2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvReceivablePlane).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvReceivablePlaneTitle).setTextColor(ContextCompat.getColor(this, R.color.c_999))
                findViewById<TextView>(R.id.tvReceivableMoneyTitle).text = "红冲金额"
                findViewById<TextView>(R.id.tvDataTitle).text = "红冲日期"
                findViewById<TextView>(R.id.tvAccountTitle).text = "红冲资金账户"

                findViewById<TextView>(R.id.tvReplayOrder).visibility = View.VISIBLE
                // Shows the code of the original receivable order this red order reverses.
                findViewById<TextView>(R.id.tvReplayOrder).text = "关联原始回款单：${redOrderEntity.repayOrderCode}"

                findViewById<TextView>(R.id.tvCustomer).text = redOrderEntity.customerName
                findViewById<TextView>(R.id.tvContract).text = redOrderEntity.contractName
                customerId = redOrderEntity.customerId
                contractId = redOrderEntity.contractId
                var planStr = ""
                // Same plan rebuild and comma join as in edit mode, but taken from the red order's
                // plan list.
                redOrderEntity.mutableList.forEach {
                    repayPlanVOS.add(PlanItem(it.repayPlanId, it.repayPlanCode, it.repayPrice, null))
                    planStr += "${it.repayPlanCode},"
                }
                if (planStr.isNotEmpty()) {
                    planStr = planStr.substring(0, planStr.length - 1)
                }
                if (repayPlanVOS.size > 1) {
                    findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvReceivablePlane).text = planStr
                sumAvailablePrice = BigDecimal(redOrderEntity.price).setScale(2, BigDecimal.ROUND_HALF_UP)
                findViewById<EditText>(R.id.editReceivableMoney).setText(sumAvailablePrice.toString())
                // The amount starts as the sum of the plan prices rather than the red order's
                // price.
                sumPlaneMoney(repayPlanVOS)
            } else {
                // New normal order opened from a contract: customer and contract are prefilled,
                // and the plans come from the server.
                if (intent.getBooleanExtra(FROM_CONTRACT, false)) {
                    val contract = intent.getParcelableExtra<Contract>(CONTRACT_DATA)
                    if (contract != null) {
                        contractId = contract.id
                        customerId = contract.customerId
                        customerName = contract.customerName
                        findViewById<TextView>(R.id.tvCustomer).text = contract.customerName
                        findViewById<TextView>(R.id.tvContract).text = contract.name
                        // A contract id of "0" gets no plan request, which leaves plans, ceiling
                        // and amount empty.
                        if (contractId != "0") {
                            moneyViewModel.getReplayOrderReplayPlane(contractId)
                        }
                        titleBarTitle.setText("新建回款单")
                    }
                } else {
                    // New normal order from plain extras; a missing extra becomes "".
                    customerId = intent.getStringExtra(CUSTOMER_ID) ?: ""
                    customerName = intent.getStringExtra(CUSTOMER_NAME) ?: ""
                    contractId = intent.getStringExtra(CONTRACT_ID) ?: ""
                    val totalPrice = intent.getStringExtra(TOTAL_PRICE) ?: ""
                    // An empty or unparsable TOTAL_PRICE sets the ceiling to 0. Any positive
                    // amount typed later is then reset to 0, and save refuses it as not greater
                    // than 0.
                    sumAvailablePrice = try {
                        totalPrice.toBigDecimal()
                    } catch (e: Exception) {
                        BigDecimal(0)
                    }
                    findViewById<EditText>(R.id.editReceivableMoney).setText(totalPrice)
                    findViewById<TextView>(R.id.tvContract).text = intent.getStringExtra(CONTRACT_NAME) ?: ""
                    findViewById<TextView>(R.id.tvCustomer).text = customerName
                    titleBarTitle.setText("新建回款单")
                }
            }
        }

        // Save starts grey; canSave turns it to the selected colour once the required fields are
        // filled.
        titleBarRightTxt.text = "保存"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        // The click runs its own checks and does not depend on the colour set by canSave.
        titleBarRightTxt.setOnClickListener {
            if (intent.getBooleanExtra(IS_EDIT, false)) {
                moneyViewModel.postEditReplayOrder(orderId, payType)
            } else {
                // Builds the plan lines to send. A plan's effective price is its inputPrice when
                // that is non-null and non-empty, otherwise its availablePrice; plans whose
                // effective price is zero are left out. Example: availables 100 and 200 with
                // inputs "100" and "0.00" send only the first plan.
                val list = mutableListOf<ReceiptPlanItem>()
                repayPlanVOS.forEach {
                    val realPrice = (it.inputPrice?.takeIf{ it != "" }
                            ?: it.availablePrice).toBigDecimal().compareTo(BigDecimal(0)) != 0
                    if (realPrice)
                        list.add(ReceiptPlanItem(it.code, it.inputPrice ?: it.availablePrice))
                }

                // Checks run in this order: contract, amount present, amount above 0, date,
                // account. The first failure shows its toast, and nothing is posted.
                if (contractId != "") {
                    if (findViewById<EditText>(R.id.editReceivableMoney).text.toString() != "") {
                        if (findViewById<EditText>(R.id.editReceivableMoney).text.toString().toBigDecimal().compareTo(
                                BigDecimal(0)
                            ) == 1) {
                            if (statementTimeStr != "") {
                                if (accountId != "") {
                                    // The order is built as VEFIRY with id 0. contractId must be a
                                    // decimal integer string here, because toInt() throws on
                                    // anything else.
                                    val createInfos = RepaymentOrderCreateInfos(
                                        0, "VEFIRY", contractId.toInt(),
                                        findViewById<EditText>(R.id.editReceivableMoney).text.toString(), list,
                                        statementTimeStr, accountId, payType, ""
                                    )
                                    // In red mode the same payload becomes REVERSE and is linked
                                    // to the original order through verifyReceiptId.
                                    if (intent.getStringExtra(ORDER_TYPE) == RED_ORDER) {
                                        createInfos.type = "REVERSE"
                                        createInfos.verifyReceiptId = redOrderEntity.id.toInt()
                                        moneyViewModel.postRedReplayOrder(createInfos)
                                    } else {
                                        moneyViewModel.postNomalReplayOrder(createInfos)
                                    }
                                } else {
                                    showShortCenterToast("请选择收款账户")
                                }
                            } else {
                                showShortCenterToast("请选择回款时间")
                            }

                        } else {
                            showShortCenterToast("回款金额不能小于等于0")
                        }
                    } else {
                        showShortCenterToast("请填写回款金额")
                    }
                } else {
                    showShortCenterToast("请选择合同")
                }
            }
        }

        findViewById<RelativeLayout>(R.id.relativeCustomer).setOnClickListener {
            selectCustomer()
        }

        // A contract can be picked only after a customer, because the picker receives the customer
        // id.
        findViewById<RelativeLayout>(R.id.relativeContract).setOnClickListener {
            if (customerId == "") {
                showShortCenterToast("请选择客户")
            } else {
                selectContract()
            }
        }
        // The plan-detail screen opens only once a contract is set.
        findViewById<TextView>(R.id.tvDetail).setOnClickListener {
            if (contractId == "") {
                showShortCenterToast("请选择合同")
            } else {
                showDetail()
            }
        }
        // The filter is installed after the mode setup, so the amounts written above are not
        // passed through it.
        findViewById<EditText>(R.id.editReceivableMoney).filters = arrayOf(halfUp2InputFilter)
        findViewById<EditText>(R.id.editReceivableMoney).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Handles every amount change, both typed and set by code (sumPlaneMoney, plan load,
            // clamp, customer reset).
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    var value = s.toString().toBigDecimalOrNull()
                    // compareTo == 1 means the value is larger. Example: with a ceiling of 500,
                    // typing 600 shows a toast, resets the text to 500 and then redistributes 500.
                    if (value != null && value.compareTo(sumAvailablePrice) == 1) {
                        // The title decides which wording the toast uses, so the red-order titles
                        // get the red-reverse message.
                        if (titleBarTitle.text.contains("红冲回款单")) {
                            showShortCenterToast("红冲金额不能大于最大可红冲金额")
                        } else {
                            showShortCenterToast("回款金额不能大于最大可添加金额")
                        }
                        // Setting the text here re-enters this watcher with the ceiling value.
                        // That value passes the check, so the nested call also runs cutDownMoney
                        // and canSave before this outer call continues.
                        findViewById<EditText>(R.id.editReceivableMoney).setText(sumAvailablePrice.toString())
                        value = sumAvailablePrice
                    }
                    if (value != null) {
                        cutDownMoney(value)
                    }
                }
                // Also runs on empty text, so clearing the amount greys the save action again.
                canSave()
            }
        })

        findViewById<RelativeLayout>(R.id.relativeReceivableData).setOnClickListener {
            showStartTimePicker()
        }

        // The popup lists whatever accounts have arrived so far; picking one sets accountId from
        // the item's type.
        findViewById<RelativeLayout>(R.id.relativeAccount).setOnClickListener {
            val customBottomPopup = CustomBottomPopup(this, capitalAccountList)
            customBottomPopup.setListener {
                accountId = it.type
                findViewById<TextView>(R.id.tvAccount).text = it.title
                canSave()
            }
            XPopup.Builder(this).asCustom(customBottomPopup).show()
        }

        findViewById<RelativeLayout>(R.id.relativePayType).setOnClickListener {
            val customBottomPopup = CustomBottomPopup(this, payTypeList)
            customBottomPopup.setListener {
                payType = it.type
                findViewById<TextView>(R.id.tvPayType).text = it.title
                canSave()
            }
            XPopup.Builder(this).asCustom(customBottomPopup).show()
        }
    }

    private fun initModel() {
        // Plan response for the chosen contract: sets the ceiling, the plan codes and the plan
        // list, then the amount.
        moneyViewModel.replayOrderReplayPlaneLiveData.observe(this, Observer {
            val data = it.data
            if (it.status == Status.SUCCESS && data != null) {
                sumAvailablePrice = BigDecimal(data.availablePrice)
                // This amount is overwritten by sumPlaneMoney at the end of the block, and each of
                // the two setText calls runs the watcher.
                findViewById<EditText>(R.id.editReceivableMoney).setText(sumAvailablePrice.toString())
                var planStr = ""
                data.planList.forEach {
                    planStr += "${it.code},"
                }
                if (planStr.isNotEmpty()) {
                    planStr = planStr.substring(0, planStr.length - 1)
                }
                findViewById<TextView>(R.id.tvReceivablePlane).text = planStr
                // The list now holds the response's own PlanItem objects, so later cutDownMoney
                // edits change those objects.
                repayPlanVOS.clear()
                repayPlanVOS.addAll(data.planList)
                if (repayPlanVOS.size > 1) {
                    findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                }
                sumPlaneMoney(data.planList)
            }
        })

        // Each default account (defaulted == 1) is preselected, so if several are flagged the last
        // one wins. In edit mode the account taken from the order is kept.
        cContactViewModel.capitalAccountData.observe(this, Observer {
            val data = it.data
            if (it.status == Status.SUCCESS && data != null) {
                if (data.isNotEmpty()) {
                    data.forEach {
                        capitalAccountList.add(ItemData(it.id, it.name))
                        if (it.defaulted == 1 && !intent.getBooleanExtra(IS_EDIT, false)) {
                            findViewById<TextView>(R.id.tvAccount).text = it.name
                            accountId = it.id
                            canSave()
                        }
                    }
                }
            }
        })
        // Only SUCCESS is handled here; any other status leaves the form open with no message from
        // this observer.
        moneyViewModel.postNomalReplayOrderLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                showShortCenterToast("新增回款单成功")
                finish()
                EventBus.getDefault().post(RefreshReceivableOrderList("Order_ADd"))
            }
        })
        moneyViewModel.postRedReplayOrderLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                showShortCenterToast("新增红冲回款单成功")
                finish()
                EventBus.getDefault().post(RefreshCustomerDetail())
                EventBus.getDefault().post(RefreshReceivableOrderList("ORDER_ADD"))
            }
        })
        moneyViewModel.postEditReplayOrderLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                showShortCenterToast("修改回款单成功")
                finish()
                EventBus.getDefault().post(RefreshCustomerDetail())
                EventBus.getDefault().post(RefreshReceivableOrderList("ORDER_ADD"))
            }
        })
        // The accounts are requested only after all observers are registered.
        cContactViewModel.getCapitalAccount()
    }

    /**
     * Sums each plan's inputPrice, or its availablePrice when that is null, and writes the total
     * rounded half up to two decimals. Example: availables 100 and 200 with inputs null and "150"
     * give "250.00". An empty list leaves the field untouched. Once the watcher is attached, this
     * setText also clamps and redistributes unless canCutDown is false.
     */
    private fun sumPlaneMoney(list: List<PlanItem>) {
        if (list.size > 0) {
            var sumMoney = BigDecimal(0)
            list.forEach {
                val inputPrice = it.inputPrice
                if (inputPrice != null) {
                    sumMoney = sumMoney.add(inputPrice.toBigDecimal())
                } else {
                    sumMoney = sumMoney.add(it.availablePrice.toBigDecimal())
                }
            }
            findViewById<EditText>(R.id.editReceivableMoney).setText(sumMoney.setScale(2, BigDecimal.ROUND_HALF_UP).toString())
        }
    }

    /**
     * Passes the current customer id under CUSTOMER_ID; the result returns under SELECT_CONTRACT.
     */
    private fun selectContract() {
        val intent = Intent(this, SelectContractActivity::class.java)
        intent.putExtra(CUSTOMER_ID, customerId)
        startActivityForResult(intent, SELECT_CONTRACT)
    }

    /**
     * Sends SELECT_ID only when a customer is already chosen.
     */
    private fun selectCustomer() {
        val intent = Intent(this, SelectSuperiorCustomerActivity::class.java)
        if (customerId != "") {
            intent.putExtra("SELECT_ID", customerId)
        }
        startActivityForResult(intent, SUPER_CUSTOMER)
    }

    /**
     * Sends a copy of the plan list and the edit flag; the edited list returns under
     * SELECT_REPLAY_PLANE.
     */
    private fun showDetail() {
        val intent = Intent(this, ReplayPlaneDetailListActivity::class.java)
        intent.putExtra(IS_EDIT, getIntent().getBooleanExtra(IS_EDIT, false))
        intent.putExtra("REPLAY_PLANE", ArrayList(repayPlanVOS) as Serializable)
        startActivityForResult(intent, SELECT_REPLAY_PLANE)
    }

    /**
     * Cancelled or failed picks (anything other than RESULT_OK) change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == SUPER_CUSTOMER) {
                data?.getParcelableExtra<CustomerInfo>("CUSTOMER_INFO")?.let {
                    // Picking the same customer again keeps the form. A different customer clears
                    // the contract, amount, plans and ceiling, because they belonged to the old
                    // customer.
                    if (customerId != it.id.toString()) {
                        customerId = it.id.toString()
                        customerName = it.name ?: ""
                        findViewById<TextView>(R.id.tvCustomer).text = it.name
                        contractId = ""
                        // Setting empty text runs the watcher, which skips the empty value and
                        // only calls canSave.
                        findViewById<EditText>(R.id.editReceivableMoney).setText("")
                        repayPlanVOS.clear()
                        findViewById<TextView>(R.id.tvContract).text = ""
                        findViewById<TextView>(R.id.tvReceivablePlane).text = ""
                        sumAvailablePrice = BigDecimal(0)
                        // The plan list was just cleared, so this call changes nothing.
                        sumPlaneMoney(repayPlanVOS)
                    }
                }
                canSave()
            }
            if (requestCode == SELECT_CONTRACT) {
                data?.getParcelableExtra<Contract>("RESULT_DATA")?.let {
                    // A new contract triggers a fresh plan request, answered through
                    // replayOrderReplayPlaneLiveData; picking the same contract again keeps the
                    // current plans.
                    if (contractId != it.id) {
                        findViewById<TextView>(R.id.tvContract).text = it.name
                        contractId = it.id
                        moneyViewModel.getReplayOrderReplayPlane(contractId)
                    }
                }
                canSave()
            }
            if (requestCode == SELECT_REPLAY_PLANE) {
                data?.getParcelableArrayListExtra<PlanItem>("REPLAY_PLANE")?.let {
                    repayPlanVOS.clear()
                    repayPlanVOS.addAll(it)
                    if (repayPlanVOS.size > 1) {
                        findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                    }
                }
                // Suppresses the next redistribution so that the per-plan amounts chosen on the
                // detail screen survive. The setText in sumPlaneMoney consumes the flag through
                // the watcher.
                canCutDown = false
                sumPlaneMoney(repayPlanVOS)
            }

        }
    }

    /**
     * Date-only picker (year, month and day columns). A pick updates both startCalendar and
     * statementTimeStr, so reopening the picker starts from the last chosen date.
     */
    private fun showStartTimePicker() {
        //时间选择器
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            val calendar = Calendar.getInstance()
            calendar.time = date
            startCalendar = calendar
            findViewById<TextView>(R.id.tvReceivableData).text = DateUtils.getDateToYMD(startCalendar.time)
            statementTimeStr = DateUtils.getDateToYMD(startCalendar.time)
            canSave()
        })
            .setDate(startCalendar)
            .setTimeSelectChangeListener { date -> Log.i("pvTime", "onTimeSelectChanged") }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setItemVisibleCount(7)
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build()

        // Restyles the picker dialog as a full-width sheet pinned to the bottom, with a slide
        // animation and a light dim.
        val dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)

        params.leftMargin = 0;
        params.rightMargin = 0;
        pvTime.dialogContainerLayout.layoutParams = params;

        val dialogWindow = dialog.window;
        dialogWindow?.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
        dialogWindow?.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
        dialogWindow?.setDimAmount(0.3f);
        pvTime.show();
    }

    override fun onBackPressed() {
        closeListener()
    }

    /**
     * Edit mode closes at once. A new order asks for confirmation if any field is set.
     * statementTimeStr starts as today's date, so this condition holds whenever that string is
     * non-empty, even on an untouched form.
     */
    private fun closeListener() {
        if (intent.getBooleanExtra(IS_EDIT, false)) {
            finish()
        } else {
            if (customerId != "" || contractId != "" || findViewById<EditText>(R.id.editReceivableMoney).text.toString() != ""
                || statementTimeStr != "" || payType != "" || accountId != ""
            ) {
                // In XPopup's asConfirm argument order, the empty lambda is the confirm listener,
                // which only dismisses the dialog, and the finish lambda is the cancel listener.
                XPopup.Builder(this)
                    .asConfirm("", resources.getString(R.string.close_dialog), "确认取消", "继续编辑", {
                    }, {
                        finish()
                    }, false, R.layout.dialog_layout)
                    .show()
            } else {
                finish()
            }
        }
    }


    /**
     * Spreads money over the plans, keeping earlier plans whole and cutting from the last plan
     * backwards. Example: availables 100, 200 and 300 (ceiling 600) with money 250 give a surplus
     * of 350. The last plan drops to 0.00, leaving 50 to cut; the middle plan becomes 150, and the
     * first stays at 100, for a total of 250.
     */
    private fun cutDownMoney(money: BigDecimal) {
        if (canCutDown) {
            // Every pass starts from full plans, so the result depends only on money and not on
            // earlier edits.
            repayPlanVOS.forEach {
                it.inputPrice = it.availablePrice
            }
            if (sumAvailablePrice.compareTo(money) == 0) {
                repayPlanVOS.forEach {
                    it.inputPrice = it.availablePrice
                }
            } else if (sumAvailablePrice.compareTo(money) == 1) {
                var surPlusMoney = sumAvailablePrice.subtract(money)
                // The surplus left after subtracting this plan's availablePrice decides the case:
                // if it is still positive, the whole plan is cut.
                repayPlanVOS.asReversed().forEach {
                    surPlusMoney = surPlusMoney.subtract(it.availablePrice.toBigDecimal())
                    if (surPlusMoney.compareTo(BigDecimal(0)) == 1) {
                        it.inputPrice = BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    } else {
                        // This works out to availablePrice minus the surplus remaining before this
                        // plan, i.e. the part of the plan that is kept. forEach is inline, so this
                        // return leaves cutDownMoney at once, and the earlier plans keep their
                        // full prices.
                        it.inputPrice = it.availablePrice.toBigDecimal().subtract(surPlusMoney.add(it.availablePrice.toBigDecimal())).toString()
                        return
                    }
                }
            }
        }
        // Reached when redistribution was skipped or no plan needed a partial cut, and it re-arms
        // the switch for the next change.
        canCutDown = true
    }

    /**
     * Only recolours the save text; it does not check payType and does not block the click, which
     * validates on its own.
     */
    private fun canSave() {
        if (customerId != "" && contractId != ""
            && findViewById<EditText>(R.id.editReceivableMoney).text.toString() != ""
            && statementTimeStr != ""
            && accountId != ""
        ) {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
        } else {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        }
    }
}
