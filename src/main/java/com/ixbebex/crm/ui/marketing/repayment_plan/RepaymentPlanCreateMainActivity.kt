/*
 * Screen for creating repayment plans under one customer and one contract. It reads the
 * preselected ids and names from the launching intent. When both ids are set, it loads the
 * contract's existing plans and available amount through the view model into mPlanList, which the
 * adapter shares. Pickers and plan editors return through onActivityResult; each result changes
 * mPlanList, notifies the adapter and recomputes the available amount from the stored ceiling.
 * Saving sends the whole list with the contract id; on success it posts a refresh event and
 * closes.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.ContractReceiptPlan
import com.ixbebex.crm.entity.ContractReceiptPlanList
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.RefreshRepaymentPlanListEvent
import com.ixbebex.crm.entity.RepaymentPlanCreateInfo
import com.ixbebex.crm.entity.RepaymentPlanWithContractInfo
import com.ixbebex.crm.ui.marketing.contract.ReceiptPlanCreateActivity
import com.ixbebex.crm.ui.marketing.contract.ReceiptPlanCreateBatchActivity
import com.ixbebex.crm.ui.marketing.contract.SelectContractActivity
import com.ixbebex.crm.ui.marketing.customer_contact.AssociatedCustomersActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.SubRepaymentPlanAdapter
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel
import kotlinx.android.synthetic.main.activity_repayment_plan_create_main.*
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus

/**
 * Handles clicks for the customer, contract, batch-add and single-add views through onClick; the
 * title bar buttons use their own lambdas.
 */
class RepaymentPlanCreateMainActivity : BaseTitleActivity(), View.OnClickListener {

    companion object {

        /**
         * Request codes that onActivityResult uses to tell which child screen returned.
         */
        const val SELECT_CUSTOMER: Int = 101
        const val SELECT_CONTRACT: Int = 102
        const val ADD_SINGLE_REPAYMENT_PLAN: Int = 103
        const val EDIT_SINGLE_REPAYMENT_PLAN: Int = 104
        const val ADD_BATCH_REPAYMENT_PLAN: Int = 105

        /**
         * Kept in the companion object, so it is shared by every instance of this activity. It is
         * set on item click before the editor opens, and read when the edit result comes back to
         * find the entry to replace.
         */
        private var mPosition: Int = -1

        /**
         * Every value travels as a string; initView turns an empty id into 0, which means nothing
         * is preselected.
         */
        fun start(
            context: Context,
            customerId: String = "",
            customerName: String = "",
            contractId: String = "",
            contractName: String = ""
        ) {
            val intent = Intent(context, RepaymentPlanCreateMainActivity::class.java)
            intent.putExtra("CUSTOMER_ID", customerId)
            intent.putExtra("CUSTOMER_NAME", customerName)
            intent.putExtra("CONTRACT_ID", contractId)
            intent.putExtra("CONTRACT_NAME", contractName)
            context.startActivity(intent)
        }
    }


    /**
     * 0 means no contract is chosen; refreshUI loads plans only when both ids are non-zero.
     */
    private var mContractId: Int = 0
    private var mCustomerId: Int = 0
    private var mCustomerName: String = ""
    private var mContractName: String = ""

    private lateinit var mAdapter: SubRepaymentPlanAdapter
    /**
     * The adapter is given this same list instance, so changes here show up after
     * notifyDataSetChanged; assigning a new list would detach it from the adapter.
     */
    private var mPlanList: MutableList<ContractReceiptPlanList> = mutableListOf()

    private var mCurrentAvailablePrice = 0.0 //当前最新可用金额
    private var mOriginAvailablePrice = 0.0 //原始 返回的可用金额
    /**
     * Ceiling for the list: the loaded plan prices plus the available amount, set in
     * updatePlanListByContract and subtracted from in updateAvailablePrice.
     */
    private var mOriginTotalPrice = 0.0 //计划列表原始总额

    /**
     * Lazy, so the view model is created on first use while the activity is already attached.
     */
    private val mRepaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this).get(RepaymentPlanViewModel::class.java)
    }

    /**
     * initViewModel must follow initAdapter because the load observer writes through mAdapter;
     * LiveData still delivers a result that arrived before observing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repayment_plan_create_main)
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initAdapter() {
        mAdapter = SubRepaymentPlanAdapter(this, mPlanList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        // Stores the tapped row index in the shared mPosition, then opens the editor for that
        // row's plan.
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val data = mPlanList[position]
                mPosition = position
                editRepaymentPlan(data.contractReceiptPlan)
            }
        })
        // Asks the adapter to drop the row at the given index, then recomputes the amount from
        // mPlanList.
        mAdapter.deleteListener = {
            mAdapter.deletePositionData(it)
            updateAvailablePrice()
        }
    }

    /**
     * Subtracts every listed price from the ceiling, e.g. ceiling 1200 with plans 300, 200 and 400
     * gives 300. abs makes the result non-negative, so a list totalling 1300 also shows 100.
     */
    private fun updateAvailablePrice() {
        var totalPrice = mOriginTotalPrice
        for (item in mPlanList) {
            totalPrice -= item.contractReceiptPlan.price.toDouble()
        }
        mCurrentAvailablePrice = abs(totalPrice)
        checkViewEnableStatus()
        checkSaveStatus()
        tvAvailablePrice.hint = "可添加金额：${"%.2f".format(mCurrentAvailablePrice)}元"
    }

    /**
     * Compares the two-decimal text rather than the double, so 0.004 formats to "0.00" and
     * disables both add buttons.
     */
    private fun checkViewEnableStatus() {
        val enable = "0.00" != "%.2f".format(mCurrentAvailablePrice)
        Util.setTextViewEnable(tvBatchAdd, enable)
        Util.setTextViewEnable(tvSingleAdd, enable)
    }

    private fun initView() {
        // A missing or empty extra gives 0; a non-numeric string throws from toInt.
        mCustomerId = intent.getStringExtra("CUSTOMER_ID")?.run {
            if (!TextUtils.isEmpty(this)) {
                toInt()
            } else {
                0
            }
        } ?: 0
        // The non-null assertion needs the extra to be present; start always puts it, even when
        // empty.
        mCustomerName = intent.getStringExtra("CUSTOMER_NAME")!!
        mContractId = intent.getStringExtra("CONTRACT_ID")?.run {
            if (!TextUtils.isEmpty(this)) {
                toInt()
            } else {
                0
            }
        } ?: 0
        mContractName = intent.getStringExtra("CONTRACT_NAME")!!

        // keyboardEnable lets the layout adjust when the soft keyboard opens.
        val immersionBar = ImmersionBar.with(this)
        immersionBar.keyboardEnable(true)
        immersionBar.init()

        titleBarTitle.text = "新建回款计划"

        titleBarRightTxt.text = "保存"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        // Whether this is clickable is managed by checkSaveStatus and by the submit and error
        // paths.
        titleBarRightLayout.setOnClickListener { save() }

        tvCustomerName.setOnClickListener(this)
        tvContractName.setOnClickListener(this)
        tvBatchAdd.setOnClickListener(this)
        tvSingleAdd.setOnClickListener(this)
        // Contract selection is enabled only while a customer name is shown. The watcher is
        // attached before refreshUI sets the text, so the initial name already triggers it.
        tvCustomerName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val enable = s!!.isNotEmpty()
                Util.setTextViewEnable(tvContractNameKey, enable)
                Util.setTextViewEnable(tvContractName, enable)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        titleBarLeftLayout.setOnClickListener { closeListener() }

        // The available amount is still 0 here, so both add buttons start disabled until the
        // contract data arrives.
        checkViewEnableStatus()
        refreshUI()
    }

    /**
     * Called from initView and after the contract changes; it writes the names into the views,
     * re-checks save, and starts a load only when both ids are non-zero.
     */
    override fun refreshUI() {
        super.refreshUI()

        tvCustomerName.text = mCustomerName
        tvContractName.text = mContractName
        checkSaveStatus()

        if (mCustomerId != 0 && mContractId != 0) {
            mRepaymentPlanViewModel.getRepaymentPlanInfoByContractId("$mContractId")
        }
    }

    /**
     * Save needs a customer, a contract and at least one plan in the list.
     */
    private fun checkSaveStatus() {
        val enable = tvCustomerName.text.isNotEmpty()
                && tvContractName.text.isNotEmpty()
                && mPlanList.isNotEmpty()

        titleBarRightLayout.isEnabled = enable
        if (enable) {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        } else {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        }
    }

    /**
     * Validates both names, converts every list entry into a request plan and submits them all
     * with mContractId.
     */
    private fun save() {
        val customerName = tvCustomerName.text.toString()
        if (TextUtils.isEmpty(customerName.trim())) {
            ToastUtils.s(this, "关联客户不能为空！")
            return
        }
        val contractName = tvContractName.text.toString()
        if (TextUtils.isEmpty(contractName.trim())) {
            ToastUtils.s(this, "关联合同不能为空！")
            return
        }

        val list = ArrayList<RepaymentPlanCreateInfo.Plan>()
        for (item in mPlanList) {
            val data = item.contractReceiptPlan
            list.add(
                RepaymentPlanCreateInfo.Plan(
                    data.id.toIntOrNull(),
                    data.price,
                    data.type,
                    data.planDate,
                    data.status,
                    data.remark
                )
            )
        }

        val info = RepaymentPlanCreateInfo(
            mContractId, list
        )

        // Disabled to block repeat submits; only the ERROR branch of the add observer enables it
        // again.
        titleBarRightLayout.isEnabled = false

        mRepaymentPlanViewModel.addRepaymentPlan(info)
    }

    /**
     * Leaves at once when both names are blank; otherwise it shows a confirm dialog whose second
     * lambda finishes the activity and whose first does nothing.
     */
    private fun closeListener() {
        val customerName = tvCustomerName.text.toString().trim()
        val contractName = tvContractName.text.toString().trim()
        if (customerName == "" && contractName == "") {
            finish()
        } else {
            XPopup.Builder(this)
                .asConfirm(
                    "",
                    resources.getString(R.string.close_dialog),
                    "确认取消",
                    "继续编辑",
                    {}, { finish() },
                    false,
                    R.layout.dialog_layout
                )
                .show()
        }
    }

    private fun initViewModel() {
        // LOADING shows the dialog; SUCCESS toasts, posts the refresh event and closes; ERROR
        // hides the dialog and re-enables save.
        mRepaymentPlanViewModel.addRepaymentPlanLiveData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                ToastUtils.s(this, "回款计划新建成功")
                notifyRefreshRepaymentPlanList()
                finish()
            }
            if (it.status == Status.ERROR) {
                titleBarRightLayout.isEnabled = true
                dismissLoadingDialog()
            }
        })

        // A success with null data only hides the dialog and leaves the list unchanged.
        mRepaymentPlanViewModel.getRepaymentPlanWithContractInfoLiveData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                it.data?.run {
                    updatePlanListByContract(this)
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })

    }

    /**
     * Sets both available fields, then appends the loaded plans to mPlanList without clearing it;
     * callers that switch contracts clear it first. Example: available 700 with plans 300 and 200
     * gives a total of 500 and a ceiling of 1200. A null available amount or a null plan field
     * throws.
     */
    private fun updatePlanListByContract(info: RepaymentPlanWithContractInfo) {
        //可添加金额
        mCurrentAvailablePrice = abs(info.contractAvailabelPrice!!.toDouble())
        mOriginAvailablePrice = mCurrentAvailablePrice
        checkViewEnableStatus()
        tvAvailablePrice.hint = "可添加金额：${"%.2f".format(mCurrentAvailablePrice)}元"
        //计划列表
        val planList = info.planList
        var totalPrice = 0.0
        if (!planList.isNullOrEmpty()) {
            val list = mutableListOf<ContractReceiptPlanList>()
            for (item in planList) {
                item?.run {
                    totalPrice += price!!.toDouble()
                    // Only plans whose status is "UNREPAY" are marked deletable; the flag goes
                    // into the plan and into both list-entry flags.
                    val canDelete = status == "UNREPAY"
                    val plan = ContractReceiptPlan(
                        id.toString(),
                        price!!,
                        status!!,
                        type!!,
                        planDate!!,
                        code!!,
                        remark!!,
                        canDelete
                    )
                    list.add(ContractReceiptPlanList(canDelete, plan, canDelete))
                }
            }
            mPlanList.addAll(list)
            if (mPlanList.size > 1) {
                // sortBy is stable, so entries with equal sortFlag keep their insertion order.
                mPlanList.sortBy { it.contractReceiptPlan.sortFlag }
            }
            mAdapter.notifyDataSetChanged()
        }
        // Runs even when no plans came back, so the ceiling then equals the available amount.
        mOriginTotalPrice = totalPrice + mOriginAvailablePrice
        checkSaveStatus()
    }

    private fun notifyRefreshRepaymentPlanList() {
        // Subscribers elsewhere reload their plan lists when this event arrives.
        EventBus.getDefault().post(RefreshRepaymentPlanListEvent())
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by identity against the four registered views.
        when (v) {
            tvCustomerName -> selectCustomer()
            tvContractName -> selectContract()
            tvBatchAdd -> batchAddRepaymentPlan()
            tvSingleAdd -> singleAddRepaymentPlan()
            else -> {
            }
        }
    }

    /**
     * Requires a customer, a contract and a positive amount, then passes the current available
     * amount as the cap for the new plan.
     */
    private fun singleAddRepaymentPlan() {
        val customerName = tvCustomerName.text.toString()
        if (customerName.trim().isEmpty()) {
            ToastUtils.s(this, "请先选择关联客户！")
            return
        }
        val contractName = tvContractName.text.toString()
        if (contractName.trim().isEmpty()) {
            ToastUtils.s(this, "请先选择关联合同！")
            return
        }

        // The amount is always set through abs, so only exactly zero stops here.
        if (mCurrentAvailablePrice <= 0) {
            ToastUtils.s(this, "没有可添加金额！")
            return
        }

        val intent = Intent(this, ReceiptPlanCreateActivity::class.java)
        intent.putExtra("TOTAL_AMOUNT", mCurrentAvailablePrice)
        startActivityForResult(intent, ADD_SINGLE_REPAYMENT_PLAN)
    }

    /**
     * Passes the current available amount and the plan being edited; the result replaces the entry
     * at mPosition.
     */
    private fun editRepaymentPlan(info: ContractReceiptPlan) {
        val intent = Intent(this, SubRepaymentPlanEditActivity::class.java)
        intent.putExtra("AVAILABLE_PRICE", mCurrentAvailablePrice)
        intent.putExtra("CONTRACT_RECEIPT_PLAN", info)
        startActivityForResult(intent, EDIT_SINGLE_REPAYMENT_PLAN)
    }

    private fun batchAddRepaymentPlan() {
        val customerName = tvCustomerName.text.toString()
        if (customerName.trim().isEmpty()) {
            ToastUtils.s(this, "请先选择关联客户！")
            return
        }
        val contractName = tvContractName.text.toString()
        if (contractName.trim().isEmpty()) {
            ToastUtils.s(this, "请先选择关联合同！")
            return
        }

        if (mCurrentAvailablePrice <= 0) {
            ToastUtils.s(this, "没有可添加金额！")
            return
        }

        val intent = Intent(this, ReceiptPlanCreateBatchActivity::class.java)
        intent.putExtra("TOTAL_AMOUNT", mCurrentAvailablePrice)
        startActivityForResult(intent, ADD_BATCH_REPAYMENT_PLAN)
    }

    /**
     * The contract picker receives the current customer id.
     */
    private fun selectContract() {
        val customerName = tvCustomerName.text.toString()
        if (customerName.trim().isEmpty()) {
            ToastUtils.s(this, "请先选择关联客户！")
            return
        }

        val intent = Intent(this, SelectContractActivity::class.java)
        intent.putExtra("CUSTOMER_ID", mCustomerId.toString())
        startActivityForResult(intent, SELECT_CONTRACT)
    }

    private fun selectCustomer() {
        val intent = Intent(this, AssociatedCustomersActivity::class.java)
        intent.putExtra("CUSTOMER_ID", mCustomerId.toString())
        startActivityForResult(intent, SELECT_CUSTOMER)
    }

    /**
     * Results other than RESULT_OK are ignored for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //选择客户
        if (requestCode == SELECT_CUSTOMER && resultCode == RESULT_OK) {
            val customer: CustomerInfo? = data?.getParcelableExtra("CUSTOMER_DATA")
            customer?.run {
                tvCustomerName.text = name ?: ""
                mCustomerName = name ?: ""

                // Computed before mCustomerId is overwritten, so choosing the same customer again
                // keeps the contract and plans.
                val canClear = mCustomerId != id
                //客户更换 清空客户关联下 所有内容
                mCustomerId = id
                if (canClear) {
                    tvContractName.text = ""
                    mContractId = 0
                    mPlanList.clear()
                    mAdapter.notifyDataSetChanged()
                    mOriginTotalPrice = 0.0
                    // With an empty list and a zero ceiling this gives 0, which disables both add
                    // buttons.
                    updateAvailablePrice()
                }
            }
            //选择合同
        } else if (requestCode == SELECT_CONTRACT && resultCode == RESULT_OK) {
            val contract: Contract? = data?.getParcelableExtra("RESULT_DATA")
            contract?.run {
                mContractName = name
                // A new contract clears the list, and refreshUI shows the new name and loads that
                // contract's plans; choosing the same contract changes nothing else.
                val canClear = mContractId != id.toInt()
                mContractId = id.toInt()
                if (canClear) {
                    mPlanList.clear()
                    mAdapter.notifyDataSetChanged()
                    refreshUI()
                }
            }
            //单独 新建回款计划
        } else if (requestCode == ADD_SINGLE_REPAYMENT_PLAN && resultCode == RESULT_OK) {
            val plan: ContractReceiptPlanList? =
                data?.getParcelableExtra("CONTRACT_RECEIPT_PLAN_LIST")
            plan?.run {
                // Appends the entry, re-sorts by sortFlag and recomputes the amount, so the next
                // cap already counts this plan.
                mPlanList.add(plan)
                if (mPlanList.size > 1) {
                    mPlanList.sortBy {
                        it.contractReceiptPlan.sortFlag
                    }
                }
                mAdapter.notifyDataSetChanged()
                updateAvailablePrice()
            }
            //修改单笔 回款计划
        } else if (requestCode == EDIT_SINGLE_REPAYMENT_PLAN && resultCode == RESULT_OK) {
            val item: ContractReceiptPlanList? =
                data?.getParcelableExtra("CONTRACT_RECEIPT_PLAN_LIST")
            item?.run {
                // Replaces only the plan object and keeps the entry's existing flags.
                mPlanList[mPosition].contractReceiptPlan = this.contractReceiptPlan
                mAdapter.notifyDataSetChanged()
                updateAvailablePrice()
            }
            //批量新建回款计划
        } else if (requestCode == ADD_BATCH_REPAYMENT_PLAN && resultCode == RESULT_OK) {
            val planList: ArrayList<ContractReceiptPlanList>? =
                data?.getParcelableArrayListExtra("CONTRACT_RECEIPT_PLAN_LIST")
            planList?.run {
                // An empty batch is ignored; otherwise the entries are merged, sorted and counted
                // against the ceiling as in the single-add case.
                if (!this.isNullOrEmpty()) {
                    mPlanList.addAll(planList)
                    if (mPlanList.size > 1) {
                        mPlanList.sortBy {
                            it.contractReceiptPlan.sortFlag
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                    updateAvailablePrice()
                }
            }
        }
    }

}
