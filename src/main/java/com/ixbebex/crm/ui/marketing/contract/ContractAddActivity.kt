/*
 * Runs the screen that creates a sales contract or, when an EDITOR_CONTRACT_ID extra is given,
 * edits one loaded through ContractViewModel. Launch extras pre-fill customer, contact, sale
 * chance, leader and products, and picker screens started for result fill in the rest through
 * onActivityResult. Three adapters hold products, receipt orders and receipt plans. Changes to
 * them, or to discount, other fee and coupon, pass through calculateContractAmount and the
 * calculate* helpers into changeAddFormOrPlanAmount, which derives the amount still open for
 * receipts. Saving runs saveContract, which may fetch the customer team first, and then
 * uploadContract. LiveData observers handle the server reply by posting EventBus refreshes and
 * then either finishing or calling saveContractResult.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.ContractGoodsForms
import com.ixbebex.crm.entity.ContractReceiptPlan
import com.ixbebex.crm.entity.ContractReceiptPlanList
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.entity.ReceiptForm
import com.ixbebex.crm.entity.ReceiptFormList
import com.ixbebex.crm.entity.RefreshContractDetail
import com.ixbebex.crm.entity.RefreshContractList
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.SaleProductItem
import com.ixbebex.crm.entity.SalesChance
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.ui.marketing.contract.adapter.ContractProductAdapter
import com.ixbebex.crm.ui.marketing.contract.adapter.ContractReceiptPlanAdapter
import com.ixbebex.crm.ui.marketing.contract.adapter.ReceiptFormAdapter
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer_contact.AssociatedCustomersActivity
import com.ixbebex.crm.ui.marketing.money.AddReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.sale.SelectContactsActivity
import com.ixbebex.crm.ui.marketing.sale.SelectSaleChanceActivity
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.viewmodel.ContractViewModel

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_contract_add.*

import org.greenrobot.eventbus.EventBus

/**
 * The form state is split between views and fields: the id fields hold the references that get
 * uploaded, and the TextViews hold the names shown and sent alongside them. Many members are
 * internal, and the helper click listeners and BottomDialogProvider are all built with this
 * activity as their argument.
 */
class ContractAddActivity : BaseTitleActivity() {

    internal var isExpandOpen = false
    /**
     * Products passed in by the caller under PRODUCT_LIST, read lazily once by getProductData and
     * turned into Product rows; null or empty means the form starts with no products.
     */
    private val productAlreadyList by lazy { intent?.getParcelableArrayListExtra<SaleProductItem>("PRODUCT_LIST") }
    /**
     * Product total from the caller, as a string; getProductData shows it as it is and parses it
     * into productAmount, falling back to 0.0 when it is missing or not a number.
     */
    private val totalPrice by lazy { intent?.getStringExtra("TOTAL_PRICE") ?: "" }
    /**
     * When true, finish sets RESULT_OK, so a caller that started this screen for result receives
     * OK on any path that calls finish.
     */
    private val isStageAdvancement by lazy { intent?.getBooleanExtra("STAGE_ADVANCEMENT", false) ?: false }
    /**
     * The ViewModels are created lazily on first use and scoped to this activity through
     * ViewModelProvider.
     */
    private val contractViewModel by lazy { ViewModelProvider(this).get(ContractViewModel::class.java) }
    private val customerViewModel by lazy { ViewModelProvider(this).get(AllCustomerViewModel::class.java) }
    private val cContactViewModel by lazy { ViewModelProvider(this).get(CContactViewModel::class.java) }
    private var mContract: Contract? = null
    /**
     * A non-null value switches the screen into edit mode: title, initial load, upload call,
     * amount rules and back handling all branch on it. In this class it is set only from the
     * EDITOR_CONTRACT_ID extra.
     */
    internal var contractId: String? = null
    /**
     * Sum of product row totals before the discount; recomputed by summing the adapter rows after
     * a product pick, or reduced by subtraction when a row is deleted.
     */
    private var productAmount = 0.0
    /**
     * Discounted products plus other fee minus coupon, from calculateContractAmount; in edit mode
     * it starts as the loaded price. saveContract checks it against 0 and 999999999.99.
     */
    private var contractAmount = 0.0
    /**
     * Sum of repayTotalPrice over the receipt order rows; only the create-mode formula in
     * changeAddFormOrPlanAmount subtracts it.
     */
    private var receiptFormAmount = 0.0
    /**
     * Sum of price over the receipt plan rows, kept by calculateReceiptPlanAmount.
     */
    private var receiptPlanAmount = 0.0
    /**
     * Amount still open for new receipt orders and plans. It is derived in
     * changeAddFormOrPlanAmount and passed as TOTAL_AMOUNT to the receipt screens, and the add
     * buttons are enabled only while it is above zero.
     */
    private var residueAddAmount = 0.0
    /**
     * Edit-mode base for the open amount: the server's remaining figure plus the plans already
     * counted, so that subtracting receiptPlanAmount again gives back the server figure when
     * nothing has changed.
     */
    private var editorAmount = 0.0
    private lateinit var contractProductAdapter: ContractProductAdapter
    private lateinit var receiptFormAdapter: ReceiptFormAdapter
    internal lateinit var contractReceiptPlanAdapter: ContractReceiptPlanAdapter
    /**
     * Popup opened from the save button; non-null means it is showing, and the next tap on the
     * button dismisses it and clears this field.
     */
    internal var showBottomDialog: BasePopupView? = null

    /**
     * Each ItemData pairs the code sent to the server (type) with the label shown (title);
     * setContractData matches loaded codes against type to find the label.
     */
    internal val contractStatusList = mutableListOf(
        ItemData("SIGN_UP", "签约"),
        ItemData("ACTIVE", "执行中"),
        ItemData("DONE", "完毕"),
        ItemData("STOP", "终止")
    )
    internal val contractTypeList = mutableListOf(
        ItemData("DIRECT_SELL", "直销合同"),
        ItemData("AGENT", "代理合同"),
        ItemData("SERVICE", "服务合同"),
        ItemData("FAST_SELL", "快销合同"),
        ItemData("INSTALLMENT", "分期合同"),
        ItemData("ENTRUSTMENT", "委托合同"),
        ItemData("ENTRUSTMENT_INSTALLMENT", "委托+分期合同")
    )
    internal val payTypeList = mutableListOf(
        ItemData("BANK", "网银转账"),
        ItemData("CASH", "现金"),
        ItemData("CHECK", "支票"),
        ItemData("WIRE_TRANSFER", "电汇"),
        ItemData("ACCEPTANCE_BILL", "承兑汇票"),
        ItemData("WECHAT", "微信"),
        ItemData("ALIPAY", "支付宝")
    )
    internal val deliveryStatusList = mutableListOf(
        ItemData("OUT_OF_STOCK", "缺货"),
        ItemData("TO_BE_DELIVERED", "待发货"),
        ItemData("DELIVERED", "已发货")
    )
    internal val expressCompanyList = mutableListOf(
        ItemData("SF", "顺丰快递"),
        ItemData("STO", "申通快递"),
        ItemData("YTO", "圆通快递"),
        ItemData("EMS", "EMS"),
        ItemData("YUNDA", "韵达快递"),
        ItemData("DEPPON", "德邦快递"),
        ItemData("BEST", "百世快递")
    )
    /**
     * Selected codes from the lists above, sent as they are by uploadContract; an empty string
     * means nothing has been chosen.
     */
    internal var expressCompany = ""
    internal var deliveryStatus = ""
    /**
     * Defaults to the first status code, which matches the label that initView writes into
     * tvContractStatus.
     */
    internal var contractStatus = "SIGN_UP"
    internal var contractType = ""
    /**
     * Selected ids for the upload; onBackPressed treats null or empty as not filled in.
     */
    private var contactId: String? = ""
    private var saleChanceId: String? = ""
    internal var payType = ""
    internal var customerId: String? = ""
    private var signId: String? = ""
    private var principalId: String? = ""
    private var customerName: String? = ""
    /**
     * Backing lists handed to the adapters in initAdapter; the rest of the class reads the rows
     * through each adapter's mData.
     */
    internal var receiptFormList = mutableListOf<ReceiptFormList>()
    internal var contractReceiptPlanList = mutableListOf<ContractReceiptPlanList>()
    /**
     * Filled by getProductData before the product adapter is created around it.
     */
    private var productList = mutableListOf<Product>()

    /**
     * Row being edited in the receipt order and plan lists. -1 means none, and results for the
     * edit requests are ignored until a row click sets a position.
     */
    private var orderPosition = -1
    private var planPosition = -1

    /**
     * Compared with "保存并创建回款" when a create succeeds; on a match, startNewReceipt opens the
     * receivable screen instead of just showing a toast.
     */
    internal var bottomClickType = ""

    /**
     * Factory called each time the save button opens its popup, so every opening builds a new
     * popup.
     */
    private val getBottomDialog: () -> BasePopupView = BottomDialogProvider(this)

    /**
     * Request codes for startActivityForResult, which onActivityResult dispatches on. Adding and
     * editing the same kind of item use separate codes, so a result can append a row or replace
     * one.
     */
    companion object{
        const val TAG_PAGE_ADD_CUSTOMER = 666
        const val TAG_PAGE_ADD_CONTACT = 667
        const val TAG_PAGE_ADD_PRINCIPAL = 668
        const val TAG_PAGE_ADD_SIGN = 669
        const val TAG_PAGE_ADD_SALE_CHANCE = 700
        const val TAG_PAGE_ADD_RECEIPT_ORDER = 701
        const val TAG_PAGE_EDITOR_RECEIPT_ORDER = 702
        const val TAG_PAGE_ADD_RECEIPT_PLAN = 703
        const val TAG_PAGE_EDITOR_RECEIPT_PLAN = 704
        const val TAG_PAGE_BATCH_RECEIPT_PLAN = 705
        const val TAG_PAGE_ADD_PRODUCT = 706
        const val TAG_PAGE_EDITOR_PRODUCT = 707
    }

    /**
     * Reads the launch extras before wiring the screen, because initView, initAdapter and the
     * observers all depend on contractId, customerId and the leader fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_add)

        contractId = intent.getStringExtra("EDITOR_CONTRACT_ID")
        customerId = intent.getStringExtra("CUSTOMER_ID")
        customerName = intent.getStringExtra("CUSTOMER_NAME")
        leaderId = intent.getStringExtra("LEADER_ID")

        // Requests the capital accounts at once; the observer registered later in initViewModel
        // keeps the first account's id and name.
        cContactViewModel.getCapitalAccount()

        // A leader passed in becomes the default principal, with its name taken from LEADER_NAME.
        if (leaderId != null) {
            principalId = leaderId
            tvPrincipal.text = intent?.getStringExtra("LEADER_NAME") ?: ""
        }

        // Contact and sale chance can be picked only for a known customer. Their pickers are
        // enabled and their titles darkened only when both customer id and name arrive, and the
        // contract name then defaults to the customer name.
        if (customerId != null && customerName != null) {
            tvCustomer.text = customerName
            etContractName.setText(customerName)
            tvContact.isEnabled = true
            tvSaleChance.isEnabled = true
            tvContactTitle.setTextColor(ContextCompat.getColor(this, R.color.c_222))
            tvSaleChanceTitle.setTextColor(ContextCompat.getColor(this, R.color.c_222))
        } else {
            // Set to empty rather than null, so later isNullOrEmpty checks and the non-null
            // assertion in uploadContract get a string.
            customerId = ""
        }

        val contactId = intent.getStringExtra("CONTACT_ID")
        val contactName = intent.getStringExtra("CONTACT_NAME")
        // These local vals shadow the fields; the fields are set only when both id and name are
        // non-empty, which keeps id and label matched.
        if (!contactId.isNullOrEmpty() && !contactName.isNullOrEmpty()) {
            this.contactId = contactId
            tvContact.text = contactName
        }

        val saleChanceId = intent.getStringExtra("SALE_CHANGE_ID")
        val saleChanceName = intent.getStringExtra("SALE_CHANGE_NAME")
        // Same pairing rule as for the contact: both the id and the name must be non-empty.
        if (!saleChanceId.isNullOrEmpty() && !saleChanceName.isNullOrEmpty()) {
            this.saleChanceId = saleChanceId
            tvSaleChance.text = saleChanceName
        }

        ImmersionBar.with(this)
            .keyboardEnable(true).init()

        // The order matters. initView may start the edit-mode load and sets defaults; initAdapter
        // creates the lateinit adapters and the product total; initViewModel registers the
        // observers last, so any result that reaches setContractData finds the adapters ready.
        initView()
        initAdapter()
        initViewModel()
    }


    /**
     * Registers every LiveData observer with this activity as lifecycle owner. The three contract
     * observers show the loading dialog on LOADING and hide it on SUCCESS or ERROR.
     */
    private fun initViewModel() {
        //监听保存合同的结果
        contractViewModel.contractCreateData.observe(this) {
            if (it.status == Status.LOADING) showLoadingDialog("")
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // A successful create posts three events in turn: the plain "AdvanceStage" string,
                // then refreshes for the customer detail and the contract list.
                EventBus.getDefault().post("AdvanceStage")
                //刷新客户详情页面数据
                EventBus.getDefault().post(RefreshCustomerDetail())
                //刷新合同列表页面数据
                EventBus.getDefault().post(RefreshContractList(""))
                // With no callback set, this is the normal save: optionally go on to a new
                // receivable, then close. With a callback set, the screen stays open and the new
                // id is passed to it instead.
                if (saveContractResult == null) {
                    if ("保存并创建回款" == bottomClickType) {
                        startNewReceipt(it.data)
                    } else {
                        showShortCenterToast(this, "创建成功")
                    }
                    finish()
                } else {
                    // Nothing is called when the response has no contract or the contract has no
                    // id.
                    it.data?.let {
                        it.id?.let { id -> saveContractResult?.invoke(id) }
                    }
                }
            }
            if (it.status == Status.ERROR) dismissLoadingDialog()
        }

        //监听到合同详情数据
        contractViewModel.contractDetailEditorData.observe(this) {
            if (it.status == Status.LOADING) showLoadingDialog("")
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                //赋值
                contractData = it.data
                // The field keeps the loaded contract because calculateContractAmount reads its
                // price, availablePrice and invoicePrice in edit mode.
                contractData?.let { contract -> setContractData(contract) }
            }
            if (it.status == Status.ERROR) dismissLoadingDialog()
        }

        //监听合同编辑的结果
        contractViewModel.contractEditorData.observe(this) {
            if (it.status == Status.LOADING) showLoadingDialog("")
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // A successful edit posts only the contract detail refresh tagged "Product"; the
                // callback gets the existing contractId, or empty if it is null.
                EventBus.getDefault().post(RefreshContractDetail("Product"))
                if (saveContractResult == null) {
                    finish()
                } else {
                    saveContractResult?.invoke(contractId.orEmpty())
                }
            }
            if (it.status == Status.ERROR) dismissLoadingDialog()
        }

        // No loading dialog here. An empty or failed list, or a null first entry, leaves accountId
        // and accountName at their earlier values or empty.
        cContactViewModel.capitalAccountData.observe(this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let { list ->
                    if (list.isNotEmpty()) {
                        accountId = list[0]?.id ?: ""
                        accountName = list[0]?.name ?: ""
                    }
                }
            }
        }

        // Reply to the team request made by saveContract. Success uploads with the member ids, and
        // an error still uploads without them, so the save goes ahead either way.
        customerViewModel.customerTeamLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                var ids = ""
                // map is used only for its side effect of appending each userId followed by a
                // comma. Example: members u1 and u2 give "u1,u2,", which is trimmed below to
                // "u1,u2".
                it.data?.partakeList?.map { member ->
                    ids += member.userId + ","
                }
                // Drops the trailing comma; an empty or missing team leaves ids as an empty
                // string.
                if (ids.isNotEmpty()) {
                    ids = ids.substring(0, ids.length - 1)
                }
                uploadContract(ids)
            }

            if (it.status == Status.ERROR) {
                uploadContract()
            }
        }
    }

    /**
     * Opens the receivable screen for the new contract only when some amount is still open. The
     * check uses the local residueAddAmount computed before saving, not a value from the response.
     */
    private fun startNewReceipt(data: Contract?) {
        if (residueAddAmount > 0) {
            val goReceivable = Intent(this, AddReceivableOrderActivity::class.java)
            goReceivable.putExtra("CUSTOMER_ID", customerId)
            goReceivable.putExtra("CUSTOMER_NAME", tvCustomer.text.toString())
            goReceivable.putExtra("CONTRACT_ID", data?.id)
            goReceivable.putExtra("CONTRACT_NAME", data?.name)
            goReceivable.putExtra("TOTAL_PRICE", data?.price)
            startActivity(goReceivable)
        } else {
            ToastUtils.s(this, "回款单可添加金额为0！")
        }
    }

    /**
     * Builds the three lists. getProductData runs first because the product adapter is created
     * around productList and must see any preloaded rows.
     */
    private fun initAdapter() {
        getProductData()

        contractProductAdapter = ContractProductAdapter(this, productList)
        productRecyclerView.layoutManager = LinearLayoutManager(this)
        productRecyclerView.adapter = contractProductAdapter
        // A click on any product opens the editor with the whole current list, not just the
        // clicked row. Request code 707 equals TAG_PAGE_EDITOR_PRODUCT, so the result lands in
        // that branch of onActivityResult.
        contractProductAdapter.setOnItemClickListener { position ->
            val intent = Intent(this, ProductEditorActivity::class.java)
            intent.putExtra("SELECTED_PRODUCT_DATA",contractProductAdapter.mData as ArrayList<Product>)
            startActivityForResult(intent, 707)
        }
        // The row total is subtracted before the row is removed, because it is read by index; the
        // contract amount is then recomputed. When the last row goes, the product block is hidden
        // and the empty hint is shown again.
        contractProductAdapter.deleteListener = {
            productAmount -= contractProductAdapter.mData[it].total.toDouble()
            tvProductAmount.text = "产品合计：" + String.format("%.2f", productAmount)
            contractProductAdapter.deletePositionData(it)
            calculateContractAmount()
            tv_no_add_product.visibility = View.GONE
            if (contractProductAdapter.mData.size < 1) {
                llProductList.visibility = View.GONE
                tvNoProduct.visibility = View.GONE
                tv_no_add_product.visibility = View.VISIBLE
            }
        }


        receiptFormAdapter = ReceiptFormAdapter(this, receiptFormList)
        orderRecyclerView.layoutManager = LinearLayoutManager(this)
        orderRecyclerView.adapter = receiptFormAdapter
        // Only rows flagged isEnable can be edited. The position is remembered so the result
        // replaces that row, and the open amount is passed as the limit.
        receiptFormAdapter.setOnItemClickListener { position ->
            if (receiptFormList[position].isEnable) {
                orderPosition = position
                val intent = Intent(this, ReceiptOrderCreateActivity::class.java)
                intent.putExtra("TOTAL_AMOUNT", residueAddAmount)
                intent.putExtra("RECEIPT_FORM_DATA", receiptFormList[position].receiptForm as Parcelable)
                startActivityForResult(intent, TAG_PAGE_EDITOR_RECEIPT_ORDER)
            }
        }
        // After a removal, the order total and the open amount are recomputed, and the list view
        // is hidden once it is empty.
        receiptFormAdapter.deleteListener = {
            receiptFormAdapter.deletePositionData(it)
            calculateReceiptOrderAmount()
            if (receiptFormAdapter.mData.size < 1) {
                orderRecyclerView.visibility = View.GONE
            }
        }


        contractReceiptPlanAdapter = ContractReceiptPlanAdapter(this, contractReceiptPlanList)
        planRecyclerView.layoutManager = LinearLayoutManager(this)
        planRecyclerView.adapter = contractReceiptPlanAdapter
        // Same rule as for receipt orders: only enabled plan rows open the editor, which gets the
        // open amount and remembers planPosition.
        contractReceiptPlanAdapter.setOnItemClickListener { position ->
            if (contractReceiptPlanList[position].isEnable) {
                planPosition = position
                val intent = Intent(this, ReceiptPlanCreateActivity::class.java)
                intent.putExtra("TOTAL_AMOUNT", residueAddAmount)
                intent.putExtra("CONTRACT_RECEIPT_PLAN", contractReceiptPlanList[position].contractReceiptPlan as Parcelable)
                startActivityForResult(intent, TAG_PAGE_EDITOR_RECEIPT_PLAN)
            }
        }
        contractReceiptPlanAdapter.deleteListener = {
            contractReceiptPlanAdapter.deletePositionData(it)
            calculateReceiptPlanAmount()
            if (contractReceiptPlanAdapter.mData.size < 1) {
                planRecyclerView.visibility = View.GONE
            }
        }

        // Caps the remark at 200 characters by deleting the character at index 200 after each
        // edit, then updates the counter. Example: typing a 201st character removes it and the
        // counter reads 200/200.
        tvRemark.addTextChangedListenerEx(afterTextChanged = {
            if ((it?.length ?: 0) > 200) it?.delete(200, 201)
            tvRemarkNumber.text = "${it?.length ?: 0}/200"
        })
    }

    /**
     * Converts the caller's SaleProductItem list into Product rows. The product total shown and
     * stored comes from the TOTAL_PRICE extra, not from a sum of the rows.
     */
    private fun getProductData() {
        if (!productAlreadyList.isNullOrEmpty()) {
            tv_no_add_product.visibility = View.GONE
            llProductList.visibility = View.VISIBLE
            tvProductAmount.text = "产品合计：$totalPrice"
            productAlreadyList?.map {
                val product = Product()
                product.id = it.id
                product.name = it.name
                product.price = it.unitPrice
                product.sellPrice = it.sellPrice
                product.total = it.subtotal
                // A missing or non-numeric amount becomes quantity 0.
                product.number = it.amount?.toIntOrNull() ?: 0
                product.cost = it.cost
                product.imageList = mutableListOf(it.images)
                productList.add(product)
            }
            // The contract amount is then derived from this total, which also refreshes the open
            // receipt amount.
            productAmount = totalPrice.toDoubleOrNull() ?: 0.0
            calculateContractAmount()
        }
    }

    /**
     * Sets the title and the mode-specific start, the disabled look of the save button, the
     * default sign date, the coupon guard and all listeners, then fills the signer from the
     * logged-in user.
     */
    private fun initView() {
        if (contractId != null) {
            titleBarTitle.text = "编辑合同"
            contractViewModel.getContractEditorData(contractId)
        } else {
            titleBarTitle.text = "新建合同"
            // In create mode the open amount is shown right away; it is 0 at this point because no
            // products have been loaded yet.
            changeAddFormOrPlanAmount()
        }

        // Shown here and hidden later by getProductData or setContractData when there are
        // products.
        tv_no_add_product.visibility = View.VISIBLE

        titleBarRightTxt.text = "保存"
        // Save starts disabled; checkChangeSaveStatus enables it once the required fields are
        // filled in.
        titleBarRightLayout.isEnabled = false
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        // The right title button toggles the bottom popup: the first tap builds and shows one, the
        // next tap dismisses it and forgets it.
        titleBarRightLayout.setOnClickListener {
            if (showBottomDialog == null) {
                showBottomDialog = getBottomDialog.invoke()
                showBottomDialog?.show()
            } else {
                showBottomDialog?.dismiss()
                showBottomDialog = null
            }
        }
        titleBarLeftLayout.setOnClickListener { onBackPressed() }

        // The sign date defaults to today, and the required-field check counts on it being set.
        tvSignDate.text = DateUtils.getDateToYMD(Date())

        etCoupon.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                // Empty input is allowed; a coupon larger than the amount before the coupon is
                // cleared with a toast. Example: products 1000 at discount 90 give 900.00, and
                // other fee 50 makes 950, so a coupon of 960 is cleared while 950 is kept.
                if (!p0.isNullOrEmpty()) {
                    // Compared with the discounted product total plus other fee, before any
                    // coupon is subtracted.
                    val discountD = etDiscount.text.toString().toDoubleOrNull() ?: 100.0
                    val otherFeeD = etOtherFee.text.toString().toDoubleOrNull() ?: 0.0
                    val amountBeforeCoupon =
                        String.format(Locale.US, "%.2f", productAmount * (discountD / 100)).toDouble() + otherFeeD
                    if (p0.toString().toDouble() > amountBeforeCoupon) {
                        etCoupon.setText("")
                        showShortCenterToast(
                            this@ContractAddActivity,
                            "优惠金额不能大于合同金额"
                        )
                    }
                }
            }
        })

        initListener()

        // The signer defaults to the logged-in user and the status to the SIGN_UP label, so both
        // required fields are set before the first save check.
        val loginUserData = UserCacheUtil.getUserData()
        tvSignName.text = loginUserData.realname
        signId = loginUserData.userId
        tvContractStatus.text = "签约"

        // 保存按钮
        checkChangeSaveStatus()
    }

    //上传合同
    private fun uploadContract(ids: String = "") {
        // 需要判断做编辑还是新建上传
        if (contractId != null) {
            // Edit passes the same fields as create, with the contract id first. The product,
            // receipt order and receipt plan lists are rebuilt from the adapters at the time of
            // the call, and customerId must be non-null here.
            contractViewModel.editorContractData(
                contractId!!,
                etContractName.text.toString(),
                customerId!!,
                tvCustomer.text.toString(),
                contactId.orEmpty(),
                saleChanceId.orEmpty(),
                signId.orEmpty(),
                tvSignName.text.toString(),
                principalId.orEmpty(),
                tvPrincipal.text.toString(),
                tvSignDate.text.toString(),
                contractStatus,
                tvExpireDate.text.toString(),
                etDiscount.text.toString(),
                etOtherFee.text.toString(),
                etCoupon.text.toString(),
                contractType,
                payType,
                deliveryStatus,
                expressCompany,
                etExpressNo.text.toString(),
                getProductList(),
                getReceiptOrderList(),
                getReceiptPlanList(),
                tvRemark.text.toString(),
                ids
            )
        } else {
            // For a create, the text views supply names and dates as shown, the id fields supply
            // the references, and ids is the comma-joined team list or empty.
            contractViewModel.createContractData(
                etContractName.text.toString(),
                customerId!!,
                tvCustomer.text.toString(),
                contactId.orEmpty(),
                saleChanceId.orEmpty(),
                signId.orEmpty(),
                tvSignName.text.toString(),
                principalId.orEmpty(),
                tvPrincipal.text.toString(),
                tvSignDate.text.toString(),
                contractStatus,
                tvExpireDate.text.toString(),
                etDiscount.text.toString(),
                etOtherFee.text.toString(),
                etCoupon.text.toString(),
                contractType,
                payType,
                deliveryStatus,
                expressCompany,
                etExpressNo.text.toString(),
                getProductList(),
                getReceiptOrderList(),
                getReceiptPlanList(),
                tvRemark.text.toString(),
                ids
            )
        }
    }

    /**
     * isOnlySave skips the amount limits. Calls without it, such as the receipt-add results in
     * onActivityResult, need a contract amount in (0, 999999999.99].
     */
    internal fun saveContract(isOnlySave: Boolean = false) {
        if (!isOnlySave && contractAmount <= 0.00) {
            showShortCenterToast(this@ContractAddActivity,"合同金额须大于0才可以创建回款")
            return
        }
        if (!isOnlySave && contractAmount > 999999999.99) {
            showShortCenterToast(this@ContractAddActivity, "合同金额须在0-999999999.99之间")
            return
        }
        // When the user may read customer details, the team is fetched first and its observer does
        // the upload; otherwise the upload starts at once. A null customerId means let skips the
        // request and nothing is sent.
        if (AllAuthorityUtil.instant.getCustomerReadDetail()) {
            customerId?.let { customerViewModel.getCustomerTeam(it) }
        } else {
            uploadContract()
        }
    }

    /**
     * Contract loaded in edit mode. calculateContractAmount dereferences it with !! whenever
     * contractId is set, so it must be loaded before any amount is recalculated in edit mode.
     */
    internal var contractData: Contract? = null

    //赋值
    private fun setContractData(contractData: Contract) {
        // Fills the form from the loaded contract and locks the name, customer and sale chance by
        // greying and disabling them. The server price is taken as contractAmount without
        // recomputing it from the fields.
        contractAmount = contractData.price.toDouble()
        tvContractTitle.setTextColor(ContextCompat.getColor(this, R.color.c_999))
        etContractName.setText(contractData.name)
        etContractName.setTextColor(ContextCompat.getColor(this, R.color.c_999))
        // Both focus flags are cleared, so the name can be focused neither by keyboard nor by
        // touch.
        etContractName.isFocusable = false
        etContractName.isFocusableInTouchMode = false

        tvCustomerTitle.setTextColor(ContextCompat.getColor(this, R.color.c_999))
        this.customerId = contractData.customerId
        tvCustomer.text = contractData.customerName
        tvCustomer.setTextColor(ContextCompat.getColor(this, R.color.c_999))
        tvCustomer.isEnabled = false
        imgCustomer.visibility = View.GONE

        tvContact.text = contractData.contactsName
        this.contactId = contractData.contactsId
        tvContact.setTextColor(ContextCompat.getColor(this, R.color.c_999))
        imgContact.visibility = View.GONE

        tvRemark.setText(contractData.remark ?: "")

        tvSaleChance.text = contractData.chanceName
        this.saleChanceId = contractData.saleChanceId
        tvSaleChance.setTextColor(ContextCompat.getColor(this, R.color.c_999))
        tvSaleChance.isEnabled = false
        imgSaleChance.visibility = View.GONE

        tvSignName.text = contractData.signName
        signId = contractData.signUserId

        tvPrincipal.text = contractData.leaderName
        principalId = contractData.leaderId

        tvSignDate.text = contractData.signDate


        // map is used as a loop: the matching entry sets both the label and the code. A status
        // with no match leaves the SIGN_UP defaults from initView.
        contractStatusList.map {
            if (it.type == contractData.status) {
                tvContractStatus.text = it.title
                contractStatus = contractData.status
            }
        }

        tvExpireDate.text = contractData.expireDate

        etDiscount.setText(contractData.discountRate)
        etOtherFee.setText(contractData.otherFee)

        tvContractAmount.text = contractData.price

        etExpressNo.setText(contractData.expressNo)

        // The same lookup runs for type, pay type, delivery status and express company; an
        // unmatched code leaves both its label and its field unchanged.
        contractTypeList.map {
            if (it.type == contractData.type) {
                tvContractType.text = it.title
                contractType = contractData.type
            }
        }
        payTypeList.map {
            if (it.type == contractData.payType) {
                tvPayType.text = it.title
                payType = contractData.payType
            }
        }
        deliveryStatusList.map {
            if (it.type == contractData.deliveryStatus) {
                tvDeliveryStatus.text = it.title
                deliveryStatus = contractData.deliveryStatus
            }
        }
        expressCompanyList.map {
            if (it.type == contractData.expressCompany) {
                tvExpressCompany.text = it.title
                expressCompany = contractData.expressCompany
            }
        }

        // Server goods become Product rows, and the product total is recomputed by summing each
        // row's totalRealPrice instead of being taken from the contract.
        if (contractData.contractGoodsVOs.size > 0) {
            val productList = mutableListOf<Product>()
            contractData.contractGoodsVOs.map {
                val product = Product()
                product.id = it.goodsId
                product.name = it.name
                product.price = it.unitPrice
                product.sellPrice = it.sellPrice
                product.total = it.totalRealPrice
                product.discount = it.discountRate
                product.number = it.goodsCount.toInt()
                product.cost = it.cost
                product.imageList = mutableListOf(it.images)
                productList.add(product)
            }
            llProductList.visibility = View.VISIBLE
            tvNoProduct.visibility = View.GONE
            contractProductAdapter.addListData(productList, true)

            productAmount = 0.0
            contractProductAdapter.mData.map {
                productAmount += it.total.toDouble()
            }
            tv_no_add_product.visibility = View.GONE
            tvProductAmount.text = "产品合计：" + String.format("%.2f", productAmount)
        }
        // Set once the product total is known, which the coupon is checked against.
        etCoupon.setText(contractData.discountPrice)

        // Existing receipt orders are loaded with both boolean flags false, unlike rows added
        // later, which get (false, form, true). receiptFormAmount is not recomputed here, and the
        // edit-mode formula does not use it.
        if (contractData.receiptSimpleVOS.size > 0) {
            val receiptFormList = mutableListOf<ReceiptFormList>()
            contractData.receiptSimpleVOS.map {
                val receiptForm = ReceiptForm(
                    it.price,
                    it.repayDate,
                    it.capitalAccountId,
                    it.capitalAccountName,
                    it.type,
                    it.id,
                    it.code
                )
                receiptFormList.add(ReceiptFormList(false, receiptForm, false))
            }
            orderRecyclerView.visibility = View.VISIBLE
            receiptFormAdapter.addListData(receiptFormList, true)
        }

        if (contractData.repayPlanVOS.size > 0) {
            val planList = mutableListOf<ContractReceiptPlanList>()
            contractData.repayPlanVOS.map {
                val contractReceiptPlan = ContractReceiptPlan(
                    it.id,
                    it.price,
                    it.status,
                    it.type,
                    it.planDate,
                    it.code
                )
                // Only plans still unpaid (status UNREPAY) get both flags true; every other plan
                // gets both false.
                if (contractReceiptPlan.status == "UNREPAY") {
                    planList.add(ContractReceiptPlanList(true, contractReceiptPlan, true))
                } else {
                    planList.add(ContractReceiptPlanList(false, contractReceiptPlan, false))
                }
            }
            planRecyclerView.visibility = View.VISIBLE
            contractReceiptPlanAdapter.addListData(planList, true)
            // receiptPlanAmount has to be known before editorAmount is derived below. The refresh
            // this call triggers uses the old editorAmount and is overwritten by the refresh at
            // the end of this method.
            calculateReceiptPlanAmount()
        }
        // Adding receipt orders is switched off in edit mode from the start.
        imgAddReceiptOrder.setImageResource(R.mipmap.icon_contract_add_unclick)
        imgAddReceiptOrder.isEnabled = false
        // availablePrice is the server's remaining figure, and editorAmount adds the plans back
        // because changeAddFormOrPlanAmount subtracts them again. Example: 400 available and 250
        // in plans give 650, so the open amount shows 400.
        residueAddAmount = contractData.availablePrice.toDouble()
        if (contractId != null) {
            editorAmount = residueAddAmount + receiptPlanAmount
        }
        changeAddFormOrPlanAmount()
        //保存按钮
        checkChangeSaveStatus()
    }

    /**
     * Wires the input filters, pickers and recalculation triggers. Discount, other fee and coupon
     * are recomputed only when their field loses focus, not on each keystroke.
     */
    private fun initListener() {
        // The discount uses EditInputFilter (up to 100, two decimals); other fee and coupon get
        // the two-decimal watcher and focus helper.
        etDiscount.filters = arrayOf<InputFilter>(EditInputFilter())
        editTextLimitTwoDecimalPlaces(etOtherFee)
        editTextLimitTwoDecimalPlaces(etCoupon)

        // The contract name is a required field, so each edit re-checks the save button.
        etContractName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                checkChangeSaveStatus()
            }
        })
        // Opens the customer picker with the current customer id; the result is handled in the
        // TAG_PAGE_ADD_CUSTOMER branch.
        tvCustomer.setOnClickListener {
            val intent = Intent(this, AssociatedCustomersActivity::class.java)
            intent.putExtra("CUSTOMER_ID", customerId)
            startActivityForResult(intent, TAG_PAGE_ADD_CUSTOMER)
        }
        // Contacts and sale chances are scoped to a customer, so both pickers show a toast instead
        // of opening until a customer is chosen.
        tvContact.setOnClickListener {
            if (!customerId.isNullOrEmpty()) {
                val intent = Intent(this, SelectContactsActivity::class.java)
                intent.putExtra("CUSTOMER_ID", customerId)
                startActivityForResult(intent, TAG_PAGE_ADD_CONTACT)
            } else {
                showShortCenterToast(this@ContractAddActivity,"请先选择关联客户")
            }
        }
        tvSaleChance.setOnClickListener {
            if (!customerId.isNullOrEmpty()) {
                val intent = Intent(this, SelectSaleChanceActivity::class.java)
                intent.putExtra("PAGE_TYPE", "CONTRACT_ADD")
                intent.putExtra("CUSTOMER_ID", customerId)
                startActivityForResult(intent, TAG_PAGE_ADD_SALE_CHANCE)
            } else {
                showShortCenterToast(this@ContractAddActivity,"请先选择关联客户")
            }
        }
        // Signer and principal use the same people picker, told apart by PAGE_FROM and by request
        // code.
        tvSignName.setOnClickListener {
            val intent = Intent(this, PeopleAddActivity2::class.java)
            intent.putExtra("PAGE_FROM", "CONTRACT_SIGN_USER")
            startActivityForResult(intent, TAG_PAGE_ADD_SIGN)
        }
        tvPrincipal.setOnClickListener {
            val intent = Intent(this, PeopleAddActivity2::class.java)
            intent.putExtra("PAGE_FROM", "PAGE_CONTRACT_ADD")
            startActivityForResult(intent, TAG_PAGE_ADD_PRINCIPAL)
        }
        // true edits the sign date; false edits the expiry date, which is checked against the sign
        // date.
        tvSignDate.setOnClickListener { showSelectDateDialog(true) }
        tvContractStatus.setOnClickListener(ContractStatusClickListener(this))
        tvExpireDate.setOnClickListener { showSelectDateDialog(false) }
        tvContractType.setOnClickListener(ContractTypeClickListener(this))
        tvPayType.setOnClickListener(PayTypeClickListener(this))
        tvDeliveryStatus.setOnClickListener(DeliveryStatusClickListener(this))
        tvExpressCompany.setOnClickListener(ExpressCompanyClickListener(this))
        // Opens the receipt order screen with the open amount as the ceiling and the principal
        // name. With nothing open, it only resets the disabled icon.
        imgAddReceiptOrder.setOnClickListener {
            if (residueAddAmount > 0) {
                val intent = Intent(this, ReceiptOrderCreateActivity::class.java)
                intent.putExtra("TOTAL_AMOUNT", residueAddAmount)
                intent.putExtra("CONTRACT_PRINCIPAL", tvPrincipal.text)
                startActivityForResult(intent, TAG_PAGE_ADD_RECEIPT_ORDER)
            } else {
                imgAddReceiptOrder.setImageResource(R.mipmap.icon_contract_add_unclick)
            }
        }
        // The plan buttons have no check of their own; they depend on the enabled state set by
        // changeAddFormOrPlanAmount.
        imgAddReceiptPlan.setOnClickListener {
            val intent = Intent(this, ReceiptPlanCreateActivity::class.java)
            intent.putExtra("TOTAL_AMOUNT", residueAddAmount)
            startActivityForResult(intent, TAG_PAGE_ADD_RECEIPT_PLAN)
        }
        tvAddReceiptPlanBatch.setOnClickListener {
            val intent = Intent(this, ReceiptPlanCreateBatchActivity::class.java)
            intent.putExtra("TOTAL_AMOUNT", residueAddAmount)
            startActivityForResult(intent, TAG_PAGE_BATCH_RECEIPT_PLAN)
        }
        // Losing focus triggers the recomputation; dispatchTouchEvent clears focus when the user
        // taps outside an input, which fires these listeners.
        etDiscount.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                calculateContractAmount()
            }
        }
        etOtherFee.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                calculateContractAmount()
            }
        }
        etCoupon.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                calculateContractAmount()
            }
        }
        // The picker receives the current rows as SELECTED_PRODUCT_DATA; the cast needs mData to
        // be an ArrayList at run time.
        tvAddProduct.setOnClickListener {
            val intent = Intent(this, ProductSelectActivity::class.java)
            intent.putParcelableArrayListExtra("SELECTED_PRODUCT_DATA",contractProductAdapter.mData as ArrayList<Product>)
            startActivityForResult(intent, TAG_PAGE_ADD_PRODUCT)
        }

        tv_expand.setOnClickListener(ExpandToggleClickListener(this))
    }

    /**
     * Contract amount = products × discount/100, rounded to two decimals, plus other fee minus
     * coupon. Empty fields count as discount 100, fee 0 and coupon 0. Example: products 1000,
     * discount 85, fee 20 and coupon 30 give 850.00 + 20 − 30 = 840.00.
     */
    private fun calculateContractAmount() {
        val discount = etDiscount.text.toString()
        var discountD = 100.0
        if (discount.isNotEmpty()) discountD = discount.toDouble()
        val discountedProductAmount = String.format(Locale.US, "%.2f", productAmount * (discountD / 100))

        val otherFee = etOtherFee.text.toString()
        var otherFeeD = 0.0
        if (otherFee.isNotEmpty()) otherFeeD = otherFee.toDouble()

        val coupon = etCoupon.text.toString()
        var couponD = 0.0
        if (coupon.isNotEmpty()) couponD = coupon.toDouble()

        contractAmount = discountedProductAmount.toDouble() + otherFeeD - couponD
        tvContractAmount.text = String.format("%.2f", contractAmount)

        // In edit mode, editorAmount is moved by the change in contract amount. Example: price
        // 1000, available 400 and plans 250; raising the amount to 1200 gives 1200 − 1000 + 400 +
        // 250 = 850, which leaves 600 open after the plans are subtracted.
        if (contractId != null) {
            editorAmount =
                contractAmount - contractData!!.price.toDouble() +
                        contractData!!.availablePrice.toDouble() + receiptPlanAmount
            // An amount below the invoiced total shows a toast and returns before the open amount
            // is refreshed; contractAmount and editorAmount keep their new values.
            if (contractAmount < contractData!!.invoicePrice.toDouble()) {
                showShortCenterToast(this@ContractAddActivity,"合同金额不能小于开票金额")
                return
            }
        }
        changeAddFormOrPlanAmount()
    }

    /**
     * Builds a new year-month-day picker on each call and pins its dialog to the bottom of the
     * screen at full width.
     */
    private fun showSelectDateDialog(isSignDate: Boolean) {
        //动态设置时间
        var endTime: TimePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val dateToYMD = DateUtils.getDateToYMD(date)
            if (isSignDate) {
                tvSignDate.text = dateToYMD
            } else {
                // The expiry date is accepted only when DateUtils.isDateTwoBigger approves it
                // against the current sign-date text; otherwise a toast is shown and the old value
                // stays. Changing the sign date later does not re-check an existing expiry date.
                if (DateUtils.isDateTwoBigger(tvSignDate.text.toString(), dateToYMD)) {
                    tvExpireDate.text = dateToYMD
                } else {
                    showShortCenterToast(this@ContractAddActivity,"到期日期不能小于签订日期")
                }
            }
        })
            .setDate(Calendar.getInstance())
            .setTimeSelectChangeListener(EndTimeChangeListener)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .addOnCancelClickListener(EndTimeCancelListener)
            .setItemVisibleCount(7)
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build()
        val mDialog: Dialog = endTime.getDialog()!!
        // The picker container gets full width at the bottom with no side margins; the dialog
        // window then gets the slide animation, bottom gravity and a 0.3 dim.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        val dialogWindow = endTime.getDialogContainerLayout()
        dialogWindow.layoutParams = params
        val dialogWindow2 = mDialog.window
        if (dialogWindow2 != null) {
            dialogWindow2.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow2.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow2.setDimAmount(0.3f)
        }
        endTime.show()
    }

    /**
     * Each branch handles one request code and needs RESULT_OK; the branches are separate ifs that
     * each check their own code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == TAG_PAGE_ADD_CUSTOMER && resultCode == Activity.RESULT_OK) {
            val customerInfo = data?.getParcelableExtra<CustomerInfo>("CUSTOMER_DATA")
            if (customerInfo != null) {
                // Contact and sale chance belong to the previous customer, so they are cleared
                // only when the id actually changes; choosing the same customer again keeps them.
                if (customerId != customerInfo.id.toString()) {
                    contactId = ""
                    saleChanceId = ""
                    tvContact.text = ""
                    tvSaleChance.text = ""
                }
                customerId = customerInfo.id.toString()
                tvCustomer.text = customerInfo.name
                // The contract name is filled from the customer only when the user left it empty.
                if (etContractName.text.isNullOrEmpty()) etContractName.setText(customerInfo.name)

                // The principal follows the chosen customer's leader, overwriting any earlier
                // pick.
                principalId = customerInfo.leaderId
                tvPrincipal.text = customerInfo.leaderName

                tvContact.isEnabled = true
                tvSaleChance.isEnabled = true
                tvContactTitle.setTextColor(ContextCompat.getColor(this, R.color.c_222))
                tvSaleChanceTitle.setTextColor(ContextCompat.getColor(this, R.color.c_222))

                checkChangeSaveStatus()
            }
        }
        // Only the first selected user is used, here and in the principal branch below.
        if (requestCode == TAG_PAGE_ADD_SIGN && resultCode == Activity.RESULT_OK) {
            val userInfoList = data?.getParcelableArrayListExtra<UserInfoClick?>("SELECTED_USER_LIST")
            if (userInfoList != null && userInfoList.size > 0) {
                signId = userInfoList[0]?.id
                tvSignName.text = userInfoList[0]?.realname
                checkChangeSaveStatus()
            }
        }
        if (requestCode == TAG_PAGE_ADD_PRINCIPAL && resultCode == Activity.RESULT_OK) {
            val userInfoList = data?.getParcelableArrayListExtra<UserInfoClick?>("SELECTED_USER_LIST")
            if (userInfoList != null && userInfoList.size > 0) {
                principalId = userInfoList[0]?.id
                tvPrincipal.text = userInfoList[0]?.realname
                checkChangeSaveStatus()
            }
        }
        if (requestCode == TAG_PAGE_ADD_SALE_CHANCE && resultCode == Activity.RESULT_OK) {
            val saleChance = data?.getParcelableExtra<SalesChance>("SALE_CHANCE_INFO")
            if (saleChance != null) {
                saleChanceId = saleChance.id
                tvSaleChance.text = saleChance.name
            }
        }
        // A new receipt order is appended as (false, form, true), the totals are refreshed, and
        // the contract is saved at once through saveContract with the amount checks on.
        if (requestCode == TAG_PAGE_ADD_RECEIPT_ORDER && resultCode == Activity.RESULT_OK) {
            val receiptForm = data?.getParcelableExtra<ReceiptForm>("RECEIPT_FORM")
            if (receiptForm != null) {
                val receiptFormList = ReceiptFormList(false, receiptForm, true)
                orderRecyclerView.visibility = View.VISIBLE
                receiptFormAdapter.addData(receiptFormList)
                calculateReceiptOrderAmount()
                saveContract()
            }
        }
        // Replaces the form in the remembered row in place and redraws the whole list.
        if (requestCode == TAG_PAGE_EDITOR_RECEIPT_ORDER && resultCode == Activity.RESULT_OK) {
            val receiptForm = data?.getParcelableExtra<ReceiptForm>("RECEIPT_FORM")
            if (receiptForm != null && orderPosition != -1) {
                receiptFormAdapter.mData[orderPosition].receiptForm = receiptForm
                orderRecyclerView.visibility = View.VISIBLE
                receiptFormAdapter.notifyDataSetChanged()
                calculateReceiptOrderAmount()
            }
        }
        // New plans are appended and the contract is saved at once, as with new receipt orders.
        if (requestCode == TAG_PAGE_ADD_RECEIPT_PLAN && resultCode == Activity.RESULT_OK) {
            val receiptPlan = data?.getParcelableExtra<ContractReceiptPlanList>("CONTRACT_RECEIPT_PLAN_LIST")
            if (receiptPlan != null) {
                planRecyclerView.visibility = View.VISIBLE
                contractReceiptPlanAdapter.addData(receiptPlan)
                calculateReceiptPlanAmount()
                saveContract()
            }
        }
        // The edited plan replaces the whole row object at planPosition.
        if (requestCode == TAG_PAGE_EDITOR_RECEIPT_PLAN && resultCode == Activity.RESULT_OK) {
            val receiptPlan =
                data?.getParcelableExtra<ContractReceiptPlanList>("CONTRACT_RECEIPT_PLAN_LIST")
            if (receiptPlan != null && planPosition != -1) {
                contractReceiptPlanAdapter.mData[planPosition] = receiptPlan
                planRecyclerView.visibility = View.VISIBLE
                contractReceiptPlanAdapter.notifyDataSetChanged()
                calculateReceiptPlanAmount()
            }
        }
        // Batch results go to addListData with false and, unlike single adds, do not trigger a
        // save.
        if (requestCode == TAG_PAGE_BATCH_RECEIPT_PLAN && resultCode == Activity.RESULT_OK) {
            val receiptPlanList =
                data?.getParcelableArrayListExtra<ContractReceiptPlanList>("CONTRACT_RECEIPT_PLAN_LIST")
            if (receiptPlanList != null) {
                contractReceiptPlanAdapter.addListData(receiptPlanList, false)
                planRecyclerView.visibility = View.VISIBLE
                contractReceiptPlanAdapter.notifyDataSetChanged()
                calculateReceiptPlanAmount()
            }
        }
        // productAmount is recomputed by summing every row now in the adapter, and the empty hint
        // depends on whether the picker returned any products.
        if (requestCode == TAG_PAGE_ADD_PRODUCT && resultCode == Activity.RESULT_OK) {
            val productList = data?.getParcelableArrayListExtra<Product>("SELECT_PRODUCT_DATA")
            if (productList != null) {
                llProductList.visibility = View.VISIBLE
                tvNoProduct.visibility = View.GONE
                contractProductAdapter.addListData(productList, true)

                productAmount = 0.0
                contractProductAdapter.mData.map {
                    productAmount += it.total.toDouble()
                }
                tv_no_add_product.visibility = if (productList.size > 0) View.GONE else View.VISIBLE
                tvProductAmount.text = "产品合计：" + String.format("%.2f", productAmount)
                calculateContractAmount()
            }
        }
        // Same as the add branch but under the SETTING_PRODUCT_DATA key, and the empty hint is
        // left unchanged.
        if (requestCode == TAG_PAGE_EDITOR_PRODUCT && resultCode == Activity.RESULT_OK) {
            val productList = data?.getParcelableArrayListExtra<Product>("SETTING_PRODUCT_DATA")
            if (productList != null) {
                llProductList.visibility = View.VISIBLE
                tvNoProduct.visibility = View.GONE
                contractProductAdapter.addListData(productList, true)

                productAmount = 0.0
                contractProductAdapter.mData.map {
                    productAmount += it.total.toDouble()
                }
                tvProductAmount.text = "产品合计：" + String.format("%.2f", productAmount)
                calculateContractAmount()
            }
        }
        if (requestCode == TAG_PAGE_ADD_CONTACT && resultCode == Activity.RESULT_OK) {
            val contactInfo = data?.getParcelableExtra<CContact>("CONTACTS_INFO")
            if (contactInfo != null) {
                contactId = contactInfo.id
                tvContact.text = contactInfo.name
            }
        }
    }

    /**
     * Resets the total and sums repayTotalPrice over all rows, giving 0 for an empty list, then
     * refreshes the open amount.
     */
    private fun calculateReceiptOrderAmount() {
        if (receiptFormAdapter.mData.size > 0) {
            receiptFormAmount = 0.0
            receiptFormAdapter.mData.map {
                receiptFormAmount += it.receiptForm.repayTotalPrice.toDouble()
            }
        } else {
            receiptFormAmount = 0.0
        }
        changeAddFormOrPlanAmount()
    }

    /**
     * Resets the total and sums each row's plan price, giving 0 for an empty list, then refreshes
     * the open amount.
     */
    internal fun calculateReceiptPlanAmount() {
        if (contractReceiptPlanAdapter.mData.size > 0) {
            receiptPlanAmount = 0.0
            contractReceiptPlanAdapter.mData.map {
                receiptPlanAmount += it.contractReceiptPlan.price.toDouble()
            }
        } else {
            receiptPlanAmount = 0.0
        }
        changeAddFormOrPlanAmount()
    }

    // 更改能添加的回款和回款单金额
    private fun changeAddFormOrPlanAmount() {
        // Create: contract minus receipt orders minus plans, for example 1000 − 300 − 200 = 500.
        // Edit: editorAmount minus plans, with receipt orders not subtracted.
        residueAddAmount = if (contractId != null) {
            editorAmount - receiptPlanAmount
        } else {
            contractAmount - receiptFormAmount - receiptPlanAmount
        }
        if (residueAddAmount > 0) {
            // In edit mode the receipt order button stays disabled even when money is open; only
            // plans may be added.
            if (contractId != null) {
                imgAddReceiptOrder.setImageResource(R.mipmap.icon_contract_add_unclick)
                imgAddReceiptOrder.isEnabled = false
            } else {
                imgAddReceiptOrder.setImageResource(R.mipmap.icon_contract_add_order)
                imgAddReceiptOrder.isEnabled = true
            }
            imgAddReceiptPlan.setImageResource(R.mipmap.icon_contract_add_order)
            imgAddReceiptPlan.isEnabled = true
            tvAddReceiptPlanBatch.setTextColor(ContextCompat.getColor(this, R.color.c_222))
            tvAddReceiptPlanBatch.isEnabled = true
        } else {
            imgAddReceiptOrder.setImageResource(R.mipmap.icon_contract_add_unclick)
            imgAddReceiptOrder.isEnabled = false
            imgAddReceiptPlan.setImageResource(R.mipmap.icon_contract_add_unclick)
            imgAddReceiptPlan.isEnabled = false
            tvAddReceiptPlanBatch.setTextColor(ContextCompat.getColor(this, R.color.c_999))
            tvAddReceiptPlanBatch.isEnabled = false
        }
        // Orders and plans draw on one shared open amount, so both labels show the same figure.
        tvOrderAddAmount.text = "可添加金额 " + String.format("%.2f", residueAddAmount)
        tvPlanAddAmount.text = "可添加金额 " + String.format("%.2f", residueAddAmount)
    }

    //是否可以保存合同
    fun checkChangeSaveStatus() {
        // Save is enabled only when contract name, customer, signer, sign date and status are all
        // non-empty; amounts are checked later, in saveContract.
        if (etContractName.text.toString().isNotEmpty()
            && tvCustomer.text.toString().isNotEmpty()
            && tvSignName.text.toString().isNotEmpty()
            && tvSignDate.text.toString().isNotEmpty()
            && tvContractStatus.text.toString().isNotEmpty()
        ) {
            titleBarRightLayout.isEnabled = true
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        } else {
            titleBarRightLayout.isEnabled = false
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        }
    }

    //获取产品列表
    fun getProductList(): List<ContractGoodsForms> {
        // Builds the upload payload with the arguments in this order: "", id, number as text,
        // sellPrice, price, discount, cost. Each call returns a new list, which is empty when
        // there are no rows.
        if (contractProductAdapter.mData.size > 0) {
            val list = mutableListOf<ContractGoodsForms>()
            contractProductAdapter.mData.map {
                list.add(
                    ContractGoodsForms(
                        "",
                        it.id, "${it.number}", it.sellPrice, it.price, it.discount,
                        it.cost
                    )
                )
            }
            return list
        } else {
            return ArrayList()
        }
    }

    //获取回款单列表
    fun getReceiptOrderList(): List<ReceiptForm> {
        // Unwraps each row to its ReceiptForm; every row is sent, including those loaded from the
        // server.
        if (receiptFormAdapter.mData.size > 0) {
            val list = mutableListOf<ReceiptForm>()
            receiptFormAdapter.mData.map {
                list.add(it.receiptForm)
            }
            return list
        } else {
            return ArrayList()
        }
    }

    //获取回款计划列表
    fun getReceiptPlanList(): List<ContractReceiptPlan> {
        // Unwraps each row to its ContractReceiptPlan, whatever the row flags are.
        if (contractReceiptPlanAdapter.mData.size > 0) {
            val list = mutableListOf<ContractReceiptPlan>()
            contractReceiptPlanAdapter.mData.map {
                list.add(it.contractReceiptPlan)
            }
            return list
        } else {
            return ArrayList()
        }
    }

    /**
     * 金额输入框，若输入超过两位小数，设置只保留两位小数
     */
    private fun editTextLimitTwoDecimalPlaces(editText: EditText) {
        // Adds a watcher and sets a focus listener, both built around the same EditText.
        editText.addTextChangedListener(TwoDecimalPlacesTextWatcher(editText))
        editText.onFocusChangeListener = TwoDecimalPlacesFocusListener(editText)
    }

    /**
     * Input filter for the discount: digits and at most one point, at most two decimals, no 0
     * typed at the start while there is no point, and values up to MAX_VALUE (100).
     */
    class EditInputFilter : InputFilter {

        companion object {
            /**
             * 最大值
             */
            const val MAX_VALUE = 100

            /**小数点后的数字的位数  */
            const val POINTER_LENGTH = 2

            private const val POINTER = "."
        }

        /**
         * Matches strings made only of digits and points, including the empty string.
         */
        var p: Pattern = Pattern.compile("([0-9]|\\.)*")

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val sourceText = source.toString()//输入的文本
            val destText = dest.toString()//之前的文本

            //验证删除等按键
            if (TextUtils.isEmpty(sourceText)) {
                // On deletion, removing the first character of a value whose point is at index 1
                // puts a 0 in its place. Example: deleting the 5 of "5.5" gives "0.5".
                if (dstart == 0 && destText.indexOf(POINTER) == 1) {
                    return "0"
                }
                return ""
            }

            //验证输入的文本
            val matcher = p.matcher(source)
            //已经存在小数点的情况下,只能输入数字
            if (destText.contains(POINTER)) {
                if (!matcher.matches()) {
                    return ""
                } else {
                    // A second point is refused.
                    if (POINTER == source) {//只能输入一个小数点
                        return ""
                    }
                }
                //验证小数点精度，保证小数点后只能输入两位
                val index = destText.indexOf(POINTER)
                // length counts the point plus its decimals: "1.2" gives 2, so a second decimal is
                // allowed, while "1.23" gives 3, so any further typing after the point is refused.
                // Typing before the point is still allowed.
                val valueText = destText.trim { it <= ' ' }
                val length = valueText.length - index
                if (length > POINTER_LENGTH && dstart > index) {
                    return ""
                }
            } else {
                if (matcher.matches()) {
                    // A leading point is turned into "0." and returned at once.
                    if (POINTER == source && dstart == 0) {
                        //首位不能是小数点
                        return "0."
                    }
                    // A 0 at position 0 is refused while there is no point.
                    if ("0" == source && dstart == 0) {
                        //首位不为０
                        return ""
                    }
                } else {
                    return ""
                }
            }

            // Builds the text as it would be, to check the maximum. Example: "99" plus "5" gives
            // 995 > 100, so the replaced span is returned and the typed text is dropped; "9" plus
            // "5" gives 95 and passes.
            val newText =
                destText.substring(0, dstart) + sourceText + destText.substring(
                    dstart,
                    destText.length
                )
            val newValue = newText.toDouble()

            //最大值验证
            return if (newValue > MAX_VALUE) {
                dest.subSequence(dstart, dend)
            } else {
                // For a plain insertion the replaced span is empty, so the result is just the
                // typed text.
                dest.subSequence(dstart, dend).toString() + sourceText
            }
        }
    }


    // 点击保存时保存合同可能会回调的函数，不传值就是正常点击保存合同的流程
    internal var saveContractResult: ((id: String) -> Unit)? = null

    /**
     * Leader from the LEADER_ID extra, copied into principalId in onCreate.
     */
    private var leaderId : String? = null
    /**
     * Id and name of the first capital account returned by getCapitalAccount.
     */
    private var accountId = ""
    private var accountName = ""

    /**
     * On a touch-down outside the focused input, hides the soft keyboard and clears focus before
     * normal dispatch; clearing focus fires the discount, fee and coupon listeners that recompute
     * the amount. Other actions go straight to the window, falling back to onTouchEvent when the
     * window does not consume them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm != null) {
                    assert(v != null)
                    KeyboardUtils.hideSoftInput(v!!)
                    // editText was set by isShouldHideInput just before, so this clears focus on
                    // the same view as v.
                    editText?.clearFocus()
                }
            }
            return super.dispatchTouchEvent(ev)
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * Last focused EditText seen by isShouldHideInput, written as a side effect of that check.
     */
    var editText: EditText? = null
    /**
     * True when the focused view is an EditText and the touch falls outside its rectangle in the
     * window. Touches on the border count as outside because the comparisons are strict, and any
     * other focused view gives false.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            editText = v
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom);
        }
        return false
    }

    /**
     * Paths that call finish also set RESULT_OK when STAGE_ADVANCEMENT was requested.
     */
    override fun finish() {
        if (isStageAdvancement) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    /**
     * Edit mode closes without asking. Create mode leaves at once only when every listed input is
     * empty; otherwise it shows a confirm popup, and the listener passed as OnCancelListener
     * finishes the screen.
     */
    override fun onBackPressed() {
        if (contractId != null) {
            finish()
        } else {
            if (etContractName.text.isEmpty() && customerId.isNullOrEmpty() &&
                contactId.isNullOrEmpty() && saleChanceId.isNullOrEmpty() &&
                signId.isNullOrEmpty() && tvContractStatus.text.isEmpty() &&
                tvExpireDate.text.isEmpty() && contractProductAdapter.mData.size <= 0 &&
                etOtherFee.text.isEmpty() && etCoupon.text.isEmpty() &&
                receiptFormAdapter.mData.size <= 0 && contractReceiptPlanAdapter.mData.size <= 0 &&
                contractType.isEmpty() && payType.isEmpty() && deliveryStatus.isEmpty() &&
                expressCompany.isEmpty() && etExpressNo.text.isEmpty()
            ) {
                super.onBackPressed()
            } else {
                //退出当前页面的弹框
                XPopup.Builder(this).asConfirm(
                    "",
                    getResources().getString(R.string.close_dialog),
                    "确认取消",
                    "继续编辑",
                    BackConfirmListener,
                    OnCancelListener {
                        finish()
                    },
                    false,
                    R.layout.layout_custom_double_click_dialog
                )
                    .show()
            }
        }
    }


}
