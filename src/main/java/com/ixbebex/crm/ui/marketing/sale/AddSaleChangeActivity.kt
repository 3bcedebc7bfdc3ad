/*
 * Drives a form screen that creates a new sales opportunity or edits an existing one, and the
 * boolean EDIT_SALE extra picks the mode. In edit mode, initView fills the fields from the
 * SaleDetail and SaleProduct extras. In new mode it sets today's date and a default stage, and it
 * adds text watchers that call canSave to switch the save button's look. The customer, leader,
 * contact and product pickers run as child screens for a result, and onActivityResult writes their
 * choices into the shared String fields. submit reads the edit texts, validates the fields and
 * calls addSale or editSale on the view model. The LiveData observers post EventBus refresh events
 * and close the screen on success.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.control.halfUp2InputFilter
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.commonlibrary.util.hideSoftWindow
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.entity.ProductEntity
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshSaleChanceList
import com.ixbebex.crm.entity.SaleDetail
import com.ixbebex.crm.entity.SaleProduct
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.ui.marketing.customer.CustomSelectBottomPopup
import com.ixbebex.crm.ui.marketing.customer.SelectSuperiorCustomerActivity
import com.ixbebex.crm.ui.mine.PeopleAddActivity2

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus

class AddSaleChangeActivity : BaseTitleActivity() {

    /**
     * The view model is created lazily and scoped to this activity. initModel first touches it
     * after the layout is set.
     */
    private val saleViewModel by lazy {
        ViewModelProvider(this).get(SaleViewModel::class.java)
    }

    /**
     * id and code are filled only from SaleDetail in edit mode, and only editSale receives them.
     * An empty string in this and the following String fields means "not chosen yet", which is the
     * value submit, canSave and closeListener test for.
     */
    var id = ""

    var code = ""

    var name = ""

    var leaderId = ""

    var leaderName = ""

    var customerId = ""

    var customerName = ""

    var statementTimeStr = ""

    var contactId = ""

    var contactName = ""

    var salePhaseId = ""

    /**
     * chanceCost and goodsTotalStr are set only from SaleDetail. They pass through to the view
     * model without being changed here.
     */
    var chanceCost = ""

    var goodsTotalStr = ""

    var salePhaseName = ""

    var loseOrderReasonId = ""

    var loseOrderReason = ""

    var loseOrderDesc = ""

    var chanceMoney = ""

    var competitor = ""

    /**
     * Holds the participant user ids joined with commas, built once in initView from
     * SaleDetail.partakeList.
     */
    var partakeIds = ""

    /**
     * Holds the status of the stage picked in the stage popup. The value "LOSE_ORDER" makes a
     * lost-order reason mandatory in both submit and canSave.
     */
    var salePhaseStatue: String? = ""


    /**
     * This is the same list instance that productAdapter displays. Every add or remove here must
     * be followed by notifyDataSetChanged for the rows to update.
     */
    val chanceGoodsForms = mutableListOf<ProductEntity>()

    /**
     * Filled by the saleStageLiveData observer. The popup returns an index into this list, and its
     * check flags record the last pick between popup openings.
     */
    val saleStageList = mutableListOf<ItemData>()

    /**
     * Filled by the lostReasonLiveData observer and indexed the same way by the lost-reason popup.
     */
    val lostReasonList = mutableListOf<ItemData>()

    /**
     * Seeds the date picker's initial selection. In edit mode it is set from the stored closing
     * date, and it is replaced after each pick.
     */
    private var startCalendar = Calendar.getInstance()

    /**
     * The layout must be set before initView, because initView resolves every view with
     * findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_sale_change_activity)
        // keyboardEnable lets the immersive bar adjust the layout when the soft keyboard opens, so
        // lower inputs stay reachable.
        ImmersionBar.with(this).apply {
            keyboardEnable(true)
            init()
        }

        initView()

        // Runs after initView, so the observers and requests start once the views and adapter are
        // wired.
        initModel()

    }

    /**
     * Registers the four observers, then starts the two list requests. Only SUCCESS results are
     * acted on here.
     */
    private fun initModel() {
        saleViewModel.saleStageLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // Entries are appended without clearing the list first. The stage code becomes
                // ItemData.type, which later becomes salePhaseId, and phaseStatus becomes
                // ItemData.status.
                it.data?.forEach { stageItem ->
                    saleStageList.add(
                        ItemData(stageItem.code, stageItem.name, status = stageItem.phaseStatus)
                    )
                }
            }
        })

        saleViewModel.lostReasonLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // The reason code maps to type, which later becomes loseOrderReasonId. desc maps
                // to title, which later becomes loseOrderDesc.
                it.data?.forEach { reasonItem ->
                    lostReasonList.add(
                        ItemData(reasonItem.code, reasonItem.desc)
                    )
                }
            }
        })

        // After a successful create, it refreshes the customer detail and the sale list, then
        // closes the screen.
        saleViewModel.addSaleLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(RefreshCustomerDetail())
                EventBus.getDefault().post(RefreshSaleChanceList(""))
                finish()
            }
        })

        // After a successful edit, only RefreshCustomerDetail is posted before the screen closes.
        saleViewModel.editSaleLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(RefreshCustomerDetail())
                finish()
            }
        })

        // These are fired after the observers are attached, so the stage and reason lists fill as
        // the results arrive.
        saleViewModel.getLostReason()
        saleViewModel.getSaleStage()
    }

    /**
     * Sets the mode-specific state and initial texts, then attaches the click handlers, text
     * watchers and the product list that both modes share.
     */
    private fun initView() {
        // The title bar's back area uses the same close logic as the system back key.
        titleBarLeftLayout.setOnClickListener {
            closeListener()
        }

        if (intent.getBooleanExtra(EDIT_SALE, false)) {
            titleBarTitle.text = "编辑销售机会"
            // In edit mode the save text starts with the active colour and is not disabled.
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
            // If SALE_DATA is absent, every field keeps its empty default and the inputs stay
            // blank.
            intent.getParcelableExtra<SaleDetail>(SALE_DATA)?.let {
                id = it.id
                code = it.code
                name = it.name
                leaderId = it.leaderId
                leaderName = it.leaderName
                customerId = it.customerId
                customerName = it.customerName
                // Keeps the first ten characters, so a value such as "yyyy-MM-dd HH:mm:ss" becomes
                // "yyyy-MM-dd". This needs statementTime to be non-null and at least ten
                // characters long.
                statementTimeStr = it.statementTime!!.substring(0, 10)
                contactId = it.contactId
                contactName = it.contactName
                salePhaseId = it.salePhaseId
                chanceCost = it.chanceCostStr
                goodsTotalStr = it.goodsTotalStr
                salePhaseName = it.salePhaseName
                loseOrderReasonId = it.loseOrderReasonId
                loseOrderReason = it.loseOrderReason
                loseOrderDesc = it.loseOrderDesc
                chanceMoney = it.chanceMoneyStr
                competitor = it.competitor
                // For participants u1 and u2, this loop builds "u1,u2,". The block below drops the
                // trailing comma to give "u1,u2". With no participants, the field stays empty.
                it.partakeList?.forEach { partake ->
                    partakeIds = "$partakeIds${partake.userId},"
                }
                if (partakeIds.isNotEmpty()) {
                    partakeIds = partakeIds.substring(0, partakeIds.length - 1)
                }

                findViewById<EditText>(R.id.editChangeName).setText(name)
                findViewById<TextView>(R.id.tvStatementData).text = statementTimeStr
                findViewById<TextView>(R.id.tvRelationCustomer).text = customerName
                findViewById<TextView>(R.id.tvContacts).text = contactName
                findViewById<TextView>(R.id.tvChargeName).text = leaderName
                findViewById<EditText>(R.id.editMoney).setText(chanceMoney)
                findViewById<EditText>(R.id.editOpponent).setText(competitor)
                findViewById<EditText>(R.id.editLostOrder).setText(loseOrderReason)
                findViewById<TextView>(R.id.tvSaleStage).text = salePhaseName
                // Parses the trimmed date back into the calendar, so the picker opens on the
                // stored day.
                startCalendar.time = DateUtils.getStrToYMD(statementTimeStr)
            }
            // Copies each stored product into a ProductEntity. The image field is passed from
            // goods.images.
            intent.getParcelableExtra<SaleProduct>(PRODUCT_DATA)?.let { saleProduct ->
                saleProduct.chanceGoods.forEach { goods ->
                    chanceGoodsForms.add(
                        ProductEntity(goods.id, goods.amount, goods.sellPrice, goods.rebate, goods.cost, "", goods.price, goods.subtotal, goods.name, goods.images)
                    )
                }
                // Pads a total with one decimal digit, so "12.5" is shown as 12.50. A total such
                // as "12" or "12.50" is shown as is. totalPrice must be non-null here.
                if (saleProduct.totalPrice?.split(".")!!.size > 1 && saleProduct.totalPrice?.split(".")!![1].length == 1) {
                    findViewById<TextView>(R.id.tvProductSum).text = "产品合计：${saleProduct.totalPrice}0"
                } else {
                    findViewById<TextView>(R.id.tvProductSum).text = "产品合计：${saleProduct.totalPrice}"
                }
                // This is the first touch of productAdapter, which creates it lazily before the
                // RecyclerView is wired further below.
                productAdapter.notifyDataSetChanged()
                // Shows the product list when rows exist, and otherwise shows the empty-state
                // text.
                if (chanceGoodsForms.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.linearProduct).visibility = View.GONE
                    findViewById<TextView>(R.id.tvNoProduct).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.linearProduct).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvNoProduct).visibility = View.GONE
                }
            }

            // When editing, the customer row and stage row cannot be tapped and are greyed out.
            // tvTpm2 is shown and tvTmp1 is hidden.
            findViewById<RelativeLayout>(R.id.relativeRelationCustomer).isEnabled = false
            findViewById<RelativeLayout>(R.id.relativeSaleStage).isEnabled = false
            findViewById<TextView>(R.id.tvSaleStage).setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
            findViewById<TextView>(R.id.tvTpm2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRelationCustomer).setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
            findViewById<TextView>(R.id.tvTmp1).visibility = View.INVISIBLE
        } else {
            // In new mode, save starts greyed and disabled. Only the final two branches of canSave
            // enable it again.
            titleBarTitle.text = "新建销售机会"
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
            titleBarRightTxt.isEnabled = false

            // A caller can preset the customer. It is taken only when both the id and the name
            // extras are non-empty.
            val cId = intent.getStringExtra("CUSTOMER_ID")
            val cName = intent.getStringExtra("CUSTOMER_NAME")
            if (!cId.isNullOrEmpty()) {
                if (!cName.isNullOrEmpty()) {
                    customerId = cId
                    customerName = cName
                    findViewById<TextView>(R.id.tvRelationCustomer).text = customerName
                }
            }
            // Presets the leader under the same rule: both the id and the name must be non-empty.
            val leader = intent.getStringExtra("LEADER_ID")
            val leaderN = intent.getStringExtra("LEADER_NAME")
            if (!leader.isNullOrEmpty()) {
                if (!leaderN.isNullOrEmpty()) {
                    leaderId = leader
                    leaderName = leaderN
                    findViewById<TextView>(R.id.tvChargeName).text = leaderName
                }
            }
            // A new record defaults to today's date. It also gets the stage shown in the label
            // together with id "1".
            statementTimeStr = DateUtils.getDateToYMD(Date())
            findViewById<TextView>(R.id.tvStatementData).text = statementTimeStr
            findViewById<TextView>(R.id.tvSaleStage).text = "需求交流"
            salePhaseId = "1"
            // The name is read back from the label, so salePhaseName matches the shown text
            // exactly.
            salePhaseName = findViewById<TextView>(R.id.tvSaleStage).text.toString().trim()

            // Each of the four watchers below recomputes the save state after every edit. They are
            // registered only in new mode.
            findViewById<EditText>(R.id.editChangeName).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    canSave()
                }
            })
            findViewById<EditText>(R.id.editMoney).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    canSave()
                }
            })

            findViewById<EditText>(R.id.editOpponent).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    canSave()
                }
            })

            findViewById<EditText>(R.id.editLostOrder).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    canSave()
                }
            })
        }

        // The save label and the input filter are set in both modes.
        titleBarRightTxt.text = "保存"

        val editMoney = findViewById<EditText>(R.id.editMoney)
        // Assigning the array replaces any filters declared in the layout, so only
        // halfUp2InputFilter applies to the amount.
        editMoney.filters = arrayOf<InputFilter>(halfUp2InputFilter)

        titleBarRightTxt.setOnClickListener {
            submit()
        }

        // The contact list belongs to a customer, so this picker opens only after a customer is
        // set. Request code 2010 is handled in onActivityResult.
        findViewById<RelativeLayout>(R.id.relativeContacts).setOnClickListener {
            if (customerId != "") {
                val intent = Intent(this, SelectContactsActivity::class.java)
                intent.putExtra("CUSTOMER_ID", customerId)
                startActivityForResult(intent, 2010)
            } else {
                ToastUtils.s(this, "请先选择客户")
            }
        }

        findViewById<RelativeLayout>(R.id.relativeStatementData).setOnClickListener {
            showStartTimePicker()
        }

        // The click has no effect in edit mode, because the row was disabled above.
        findViewById<RelativeLayout>(R.id.relativeRelationCustomer).setOnClickListener {
            selectCustomer()
        }

        // Opens the people picker. Its result arrives under request code 10006.
        findViewById<RelativeLayout>(R.id.relativeChargeUser).setOnClickListener {
            selectCharge()
        }

        // The popup's callback receives the tapped index. It stores the code as loseOrderReasonId
        // and the title as both loseOrderDesc and the shown text. It clears all check flags and
        // then marks only the chosen item. loseOrderReason is separate, and submit fills it from
        // the editLostOrder text.
        findViewById<RelativeLayout>(R.id.relativeLostOrder).setOnClickListener {
            val dialog = CustomSelectBottomPopup(this, lostReasonList, "输单原因")
            dialog.listener = {
                loseOrderReasonId = lostReasonList[it].type
                loseOrderDesc = lostReasonList[it].title
                findViewById<TextView>(R.id.tvLostOrder).text = lostReasonList[it].title
                lostReasonList.forEach { item ->
                    item.check = false
                }
                lostReasonList[it].check = true
                canSave()
            }
            // Both popups are anchored at tvDecisionRelation.
            XPopup.Builder(this)
                .atView(findViewById<TextView>(R.id.tvDecisionRelation))
                .asCustom(dialog)
                .show()
        }

        // Picking a stage stores its code, title and status. A "LOSE_ORDER" status reveals the
        // lost-order block. Any other status hides it, but earlier lost-reason values stay in
        // their fields.
        findViewById<RelativeLayout>(R.id.relativeSaleStage).setOnClickListener {
            val dialog = CustomSelectBottomPopup(this, saleStageList, "销售阶段")
            dialog.listener = {
                salePhaseId = saleStageList[it].type
                salePhaseName = saleStageList[it].title
                findViewById<TextView>(R.id.tvSaleStage).text = saleStageList[it].title
                saleStageList.forEach { item ->
                    item.check = false
                }
                saleStageList[it].check = true


                salePhaseStatue = saleStageList[it].status
                if (saleStageList[it].status == "LOSE_ORDER") {
                    findViewById<LinearLayout>(R.id.linearLostOrder).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.relativeLostOrder).visibility = View.VISIBLE
                    findViewById<View>(R.id.line).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.linearLostOrder).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.relativeLostOrder).visibility = View.GONE
                    findViewById<View>(R.id.line).visibility = View.GONE
                }
                canSave()

            }
            XPopup.Builder(this)
                .atView(findViewById<TextView>(R.id.tvDecisionRelation))
                .asCustom(dialog)
                .show()
        }

        // Registered in both modes, this watcher shows the reason text's length in tvNum. Above
        // 2000 characters, the counter turns red and a toast appears after every change. submit
        // enforces the same 2000 limit.
        findViewById<EditText>(R.id.editLostOrder).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    findViewById<TextView>(R.id.tvNum).text = p0.length.toString()
                    if (p0.length > 2000) {
                        findViewById<TextView>(R.id.tvNum).setTextColor(ContextCompat.getColor(this@AddSaleChangeActivity, R.color.c_FF4038))
                        findViewById<TextView>(R.id.tvSum).setTextColor(ContextCompat.getColor(this@AddSaleChangeActivity, R.color.c_FF4038))
                        ToastUtils.s(this@AddSaleChangeActivity, "备注超出字数限制，请修改")
                    } else {
                        findViewById<TextView>(R.id.tvNum).setTextColor(ContextCompat.getColor(this@AddSaleChangeActivity, R.color.c_999))
                        findViewById<TextView>(R.id.tvSum).setTextColor(ContextCompat.getColor(this@AddSaleChangeActivity, R.color.c_222222))
                    }
                }
            }
        })

        titleBarRightTxt.setOnClickListener {
            submit()
        }

        // Hides the keyboard before leaving for the product picker. Its result returns under
        // SELECT_PRODUCT.
        findViewById<TextView>(R.id.tvAddProduct).setOnClickListener {
            hideSoftWindow(this, it)
            val intent = Intent(this, AddSaleProductActivity::class.java)
            startActivityForResult(intent, SELECT_PRODUCT)
        }

        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = productAdapter
        // The adapter's delete callback passes the row position. The total is then recomputed as
        // the sum of amount times sellPrice, using price when sellPrice is empty. For example,
        // rows with 2 × price "3.5" and 1 × sellPrice "10.00" give 7.0 + 10.00 = 17.00.
        // Non-numeric strings would make BigDecimal throw.
        productAdapter.onClick = {
            chanceGoodsForms.removeAt(it)
            var total = BigDecimal(0)
            chanceGoodsForms.forEach { pro ->
                total = total.add(BigDecimal(pro.amount).multiply(BigDecimal(if (pro.sellPrice == "") pro.price else pro.sellPrice)))
            }
            findViewById<TextView>(R.id.tvProductSum).text = "产品合计：$total"
            productAdapter.notifyDataSetChanged()

        }
    }

    /**
     * Copies the four edit texts into their fields, then checks the required values in a fixed
     * order. The first missing one shows a toast and returns without any request.
     */
    private fun submit() {
        name = findViewById<EditText>(R.id.editChangeName).editableText.toString()

        chanceMoney = findViewById<EditText>(R.id.editMoney).editableText.toString()

        loseOrderReason = findViewById<EditText>(R.id.editLostOrder).editableText.toString()

        competitor = findViewById<EditText>(R.id.editOpponent).editableText.toString()

        // The order of checks is name, closing date, customer, leader, amount, then stage. Only
        // the first failing check is reported.
        if (name == "") {
            ToastUtils.s(this, "请输入机会名称")
            return
        }
        if (statementTimeStr == "") {
            ToastUtils.s(this, "请选择结单日期")
            return
        }
        if (customerId == "") {
            ToastUtils.s(this, "请选择关联客户")
            return
        }
        if (leaderId == "") {
            ToastUtils.s(this, "请选择负责人")
            return
        }
        if (chanceMoney == "") {
            ToastUtils.s(this, "请输入金额")
            return
        }
        if (salePhaseId == "") {
            ToastUtils.s(this, "请选择销售阶段")
            return
        }

        // The lost-order stage adds two more checks: a chosen reason id, and reason text of at
        // most 2000 characters.
        if (salePhaseStatue == "LOSE_ORDER") {
            if (loseOrderReasonId == "") {
                ToastUtils.s(this, "请选择输单理由")
                return
            }
            if (loseOrderReason.length > 2000) {
                ToastUtils.s(this, "输单理由过长")
                return
            }
            // The edit request adds id and code in front of the same field list that addSale
            // receives.
            if (intent.getBooleanExtra(EDIT_SALE, false)) {
                saleViewModel.editSale(
                    id,
                    code,
                    name,
                    leaderId,
                    leaderName,
                    customerId,
                    customerName,
                    statementTimeStr,
                    contactId,
                    contactName,
                    salePhaseId,
                    chanceCost,
                    goodsTotalStr,
                    salePhaseName,
                    loseOrderReasonId,
                    loseOrderReason,
                    loseOrderDesc,
                    chanceMoney,
                    competitor,
                    partakeIds,
                    chanceGoodsForms
                )
            } else {
                saleViewModel.addSale(
                    name,
                    leaderId,
                    leaderName,
                    customerId,
                    customerName,
                    statementTimeStr,
                    contactId,
                    contactName,
                    salePhaseId,
                    chanceCost,
                    goodsTotalStr,
                    salePhaseName,
                    loseOrderReasonId,
                    loseOrderReason,
                    loseOrderDesc,
                    chanceMoney,
                    competitor,
                    partakeIds,
                    chanceGoodsForms
                )
            }
        } else {
            if (intent.getBooleanExtra(EDIT_SALE, false)) {
                saleViewModel.editSale(
                    id,
                    code,
                    name,
                    leaderId,
                    leaderName,
                    customerId,
                    customerName,
                    statementTimeStr,
                    contactId,
                    contactName,
                    salePhaseId,
                    chanceCost,
                    goodsTotalStr,
                    salePhaseName,
                    loseOrderReasonId,
                    loseOrderReason,
                    loseOrderDesc,
                    chanceMoney,
                    competitor,
                    partakeIds,
                    chanceGoodsForms
                )
            } else {
                saleViewModel.addSale(
                    name,
                    leaderId,
                    leaderName,
                    customerId,
                    customerName,
                    statementTimeStr,
                    contactId,
                    contactName,
                    salePhaseId,
                    chanceCost,
                    goodsTotalStr,
                    salePhaseName,
                    loseOrderReasonId,
                    loseOrderReason,
                    loseOrderDesc,
                    chanceMoney,
                    competitor,
                    partakeIds,
                    chanceGoodsForms
                )
            }
        }
    }

    /**
     * The current customer is passed as SELECT_ID only when one is set, so the picker can mark it.
     */
    private fun selectCustomer() {
        val intent = Intent(this, SelectSuperiorCustomerActivity::class.java)
        if (customerId != "") {
            intent.putExtra("SELECT_ID", customerId)
        }
        startActivityForResult(intent, SUPER_CUSTOMER)
    }

    /**
     * The leader id is passed even when empty. The result is read under request code 10006.
     */
    private fun selectCharge() {
        val intent = Intent(this, PeopleAddActivity2::class.java)
        intent.putExtra("SELECT_ID", leaderId)
        startActivityForResult(intent, 10006)
    }

    /**
     * Builds a bottom-sheet style date picker showing year, month and day only: the first three
     * flags are true and the time flags are false. The picker opens on startCalendar.
     */
    private fun showStartTimePicker() {
        //时间选择器
        val pvTime = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v -> //选中事件回调
                startCalendar = Calendar.getInstance()
                // A fresh Calendar is taken for each pick, then formatted with getDateToYMD, which
                // is the same formatter used for the default date.
                startCalendar.time = date
                statementTimeStr = DateUtils.getDateToYMD(startCalendar.time)
                findViewById<TextView>(R.id.tvStatementData).text = statementTimeStr
                canSave()
            })
            .setDate(startCalendar)
            .setTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") }
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    true,
                    false,
                    false,
                    false
                )
            ).isDialog(true)
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setItemVisibleCount(7)

            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build()

        // The picker's content is made full width and pinned to the bottom of its dialog. The
        // dialog window also sits at the bottom, slides in and dims what is behind it to 0.3.
        val mDialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params
        val dialogWindow = mDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(com.ixbebex.crm.R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }

    /**
     * Only RESULT_OK results are handled, and each request code updates its own fields and then
     * calls canSave.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
//          选择负责人
            if (requestCode == 10006) {
                // Only the first selected user becomes the leader. A null or empty list leaves the
                // current leader unchanged.
                val selectedUserList = data?.getParcelableArrayListExtra<UserInfoClick>("SELECTED_USER_LIST")

                if (selectedUserList != null) {
                    if (selectedUserList.size > 0) {
                        leaderId = selectedUserList[0].id
                        leaderName = selectedUserList[0].realname
                        findViewById<TextView>(R.id.tvChargeName).text = selectedUserList[0].realname
                    }
                }
                canSave()
            }
            // A different customer clears the chosen contact, because contacts are picked per
            // customer. The leader is then replaced by the customer's leader, or by an empty value
            // if the customer has none.
            if (requestCode == SUPER_CUSTOMER) {
                val customerInfo = data?.getParcelableExtra<CustomerInfo>("CUSTOMER_INFO")

                findViewById<TextView>(R.id.tvRelationCustomer).text = customerInfo?.name
                if (customerInfo?.id.toString() != customerId) {
                    customerId = ""
                    customerName = ""
                    contactId = ""
                    contactName = ""
                    findViewById<TextView>(R.id.tvContacts).text =
                        ""
                }
                customerId = customerInfo?.id.toString()
                customerName = customerInfo?.name ?: ""
                leaderId = customerInfo?.leaderId ?: ""
                leaderName = customerInfo?.leaderName ?: ""

                findViewById<TextView>(R.id.tvChargeName).text = leaderName
                canSave()

            }
            // The contact's id and name are stored only when the CONTACTS_INFO extra is present.
            if (requestCode == 2010) {
                val cContact = data?.getParcelableExtra<CContact>("CONTACTS_INFO")
                cContact?.let {
                    findViewById<TextView>(R.id.tvContacts).text = it.name
                    contactId = cContact.id
                    contactName = cContact.name
                }
                canSave()
            }

            // For each returned product, any existing row with the same id is removed first and a
            // new row is appended. Picking a product again therefore replaces it instead of
            // duplicating it. An empty sellPrice or sumPrice falls back to price, and the row
            // keeps only the first image, or "" if there is none.
            if (requestCode == SELECT_PRODUCT) {
                val productSelectedData = data?.getParcelableArrayListExtra<Product>(PRODUCT_DATA)
                productSelectedData?.let {
                    var prices = BigDecimal(0)
                    for (product in it) {
                        val ite = chanceGoodsForms.listIterator()
                        while (ite.hasNext()) {
                            if (ite.next().id == product.id) {
                                ite.remove()
                            }
                        }
                        chanceGoodsForms.add(
                            ProductEntity(
                                product.id,
                                product.number.toString(),
                                if (product.sellPrice == "") product.price else product.sellPrice,
                                product.discount,
                                product.cost,
                                "",
                                product.price,
                                if (product.sumPrice == "") product.price else product.sumPrice,
                                product.name,
                                if (product.imageList.isNotEmpty()) product.imageList[0] else ""
                            )
                        )
                    }
                    // The total sums every row's sumPrice, so rows of "20.00" and "5.5" give
                    // 25.50. This differs from the delete path, which multiplies amount by price.
                    chanceGoodsForms.forEach { pro ->
                        prices = prices.add(BigDecimal(pro.sumPrice))
                    }
                    findViewById<TextView>(R.id.tvProductSum).text = "产品合计：$prices"
                    productAdapter.notifyDataSetChanged()

                    if (chanceGoodsForms.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.linearProduct).visibility = View.GONE
                        findViewById<TextView>(R.id.tvNoProduct).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.linearProduct).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvNoProduct).visibility = View.GONE
                    }
                }
                canSave()
            }
        }
    }

    /**
     * Refreshes the text fields from the inputs before deciding. Edit mode closes at once. New
     * mode closes silently only when every field is empty and no products were added, and
     * otherwise asks for confirmation.
     */
    private fun closeListener() {
        name = findViewById<EditText>(R.id.editChangeName).editableText.toString()

        chanceMoney = findViewById<EditText>(R.id.editMoney).editableText.toString()

        loseOrderReason = findViewById<EditText>(R.id.editLostOrder).editableText.toString()

        competitor = findViewById<EditText>(R.id.editOpponent).editableText.toString()

        if (intent.getBooleanExtra(EDIT_SALE, false)) {
            finish()
        } else {
            if (name == ""
                && leaderId == ""
                && leaderName == ""
                && customerId == ""
                && customerName == ""
                && statementTimeStr == ""
                && contactId == ""
                && contactName == ""
                && salePhaseId == ""
                && chanceCost == ""
                && goodsTotalStr == ""
                && salePhaseName == ""
                && loseOrderReasonId == ""
                && loseOrderReason == ""
                && loseOrderDesc == ""
                && chanceMoney == ""
                && competitor == ""
                && partakeIds == ""
                && chanceGoodsForms.isNullOrEmpty()
            ) {
                finish()
            } else {
                // The first lambda is empty, so that choice keeps the user on the form. The second
                // lambda finishes the screen.
                XPopup.Builder(this).asConfirm(
                    "",
                    resources.getString(R.string.close_dialog),
                    "确认取消", "继续编辑",
                    {

                    },
                    {
                        finish()
                    },
                    false, R.layout.dialog_layout
                )
                    .show()
            }
        }
    }

    /**
     * Backed by chanceGoodsForms itself, so the adapter reflects the list contents after each
     * notifyDataSetChanged.
     */
    private val productAdapter by lazy {
        ProductAdapter(this, chanceGoodsForms)
    }

    /**
     * Walks the required values in order and greys the save text at the first empty one. The name
     * and amount are read live from their inputs, and the rest come from the fields. Those early
     * branches change only the colour. isEnabled is set just in the lost-order and final branches.
     */
    fun canSave() {
        if (findViewById<EditText>(R.id.editChangeName).editableText.toString() == "") {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        } else if (leaderId == "") {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        }
        else if (leaderName == "") {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        }else if (customerId == "") {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        } else if (customerName == "") {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        } else if (statementTimeStr == "") {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        } else if (salePhaseId == "") {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        } else if (findViewById<EditText>(R.id.editMoney).editableText.toString() == "") {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        } else if (salePhaseStatue == "LOSE_ORDER") {
            if (loseOrderReasonId != "") {
                titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
                titleBarRightTxt.isEnabled = true
            } else {
                titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
                titleBarRightTxt.isEnabled = false
            }
        } else {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
            titleBarRightTxt.isEnabled = true
        }

    }

    /**
     * super is not called, so the back key always goes through the same confirm-or-close logic.
     */
    override fun onBackPressed() {
        closeListener()
    }

    companion object {
        const val EDIT_SALE = "EDIT_SALE"
        const val SALE_DATA = "SALE_DATA"
        const val PRODUCT_DATA = "PRODUCT_DATA"
        /**
         * These request codes are matched in onActivityResult, alongside the literal codes 10006
         * and 2010.
         */
        const val SUPER_CUSTOMER = 2003
        const val SELECT_PRODUCT = 2004
        const val FROM_SEA = "FROM_SEA"
        const val CONTACT_DATA = "CONTACT_DATA"
    }
}
