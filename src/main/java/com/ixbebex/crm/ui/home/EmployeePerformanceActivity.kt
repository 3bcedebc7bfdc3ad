/*
 * Shows a paged employee ranking for the date range, department and type read from the intent
 * extras. getData asks BriefingViewModel for pages of 40. It uses the customer-creation endpoint
 * when type is "CREATE_CUSTOMER" and the user-statistics endpoint otherwise. The
 * performanceLiveData observer clears the adapter for page 1, appends the records, and moves
 * pageNo forward only after a full page. Tapping a name opens that user's profile, and tapping a
 * row opens a detail list chosen by type. For "CUSTOMER", the detail screen opens only after a
 * customer-phase lookup finds the "DEAL" phase id.
 */
package com.ixbebex.crm.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.viewmodel.BriefingViewModel
import kotlinx.android.synthetic.main.activity_employee_performance.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EmployeePerformanceActivity : BaseTitleActivity() {
    /**
     * startTypeDetail sets this for the "CUSTOMER" case and the customerPhaseListData observer
     * invokes it. Because it is a single var, a second tap before the phase list returns replaces
     * the first row's pending launch.
     */
    private var customerPhaseCallBack: ((customerPhaseId: String) -> Unit)? = null
    private val briefingViewModel by lazy { ViewModelProvider(this).get(BriefingViewModel::class.java) }
    private val allCustomerViewModel by lazy { ViewModelProvider(this).get(AllCustomerViewModel::class.java) }
    /**
     * This is lazy, so the activity's type is copied when the adapter is first accessed. initView
     * is the first to touch it, and onCreate calls initView only after reading the type extra.
     * Name taps send a userId to the profile screen, while row taps send a position to
     * startTypeDetail.
     */
    private val mAdapter: EmployeePerformanceAdapter by lazy {
        EmployeePerformanceAdapter().apply {
            type = this@EmployeePerformanceActivity.type
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int, s: String) {
                    val intent =
                        Intent(this@EmployeePerformanceActivity, PersonalInformationActivity::class.java)
                    intent.putExtra("USER_ID", s)
                    startActivity(intent)
                }

                override fun onClick(position: Int) {
                    startTypeDetail(position)
                }
            })
        }
    }
    /**
     * This is the next page to request. A refresh resets it to 1, and the observer increments it
     * only after a page arrives with at least 40 records.
     */
    private var pageNo = 1
    private var startTime = ""
    private var endTime = ""
    var type = ""
    private var departId = ""
    private var tipName = ""
    private var listDetailTip = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_performance)
        startTime = intent?.getStringExtra("startTime") ?: ""
        endTime = intent?.getStringExtra("endTime") ?: ""
        type = intent?.getStringExtra("type") ?: ""
        departId = intent?.getStringExtra("departId") ?: ""
        tipName = intent?.getStringExtra("tipName") ?: ""
        listDetailTip = intent?.getStringExtra("listDetailTip") ?: ""
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        briefingViewModel.performanceLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // This is read before pageNo++ so that it describes the page just received. For
                // example, page 1 returns 40 records: pageNo becomes 2, but firstPage is still
                // true, so the list is cleared and then filled.
                val firstPage = pageNo == 1
                if (it.data?.records.isNullOrEmpty()) {
                    layout_refresh.setEnableLoadMore(false)
                } else if ((it.data?.records?.size ?: 0) < 40) {
                    layout_refresh.setEnableLoadMore(false)
                } else {
                    layout_refresh.setEnableLoadMore(true)
                    pageNo++
                }
                if (firstPage) {
                    mAdapter.clear()
                }
                it.data?.records?.let { mAdapter.addAllList(it) }
            }
            if (it.status != Status.LOADING) {
                // The empty-state view depends on everything shown so far, not just this response,
                // and a failed page closes the indicator too.
                tv_no_data.visibility = if (mAdapter.size() > 0) View.GONE else View.VISIBLE
                layout_refresh.closeHeaderOrFooter()
            }
        })
        // The first phase whose phaseStatus is "DEAL" supplies the id for the pending launch. If
        // no such phase exists, or no callback has been set, nothing opens.
        allCustomerViewModel.customerPhaseListData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it?.data?.firstOrNull { it.phaseStatus == "DEAL" }?.apply {
                    customerPhaseCallBack?.invoke(id)
                }
            }
        })
    }

    private fun initView() {
        // This column header matches the value the adapter puts in each row's tv_3: the contract
        // amount for "CONTRACT_PRICE", and a customer count for every other type.
        tv_3.text = when (type) {
            "CONTRACT_PRICE" -> "合同金额"
            "CUSTOMER" -> "成交客户数"
            else -> "创建客户数"
        }
        titleBarTitle.text = "员工业绩排行"
        tv_tip.text = tipName
        RecycleViewManager.recycleVerticalLayout(rc_list, mAdapter)
        // A pull-to-refresh reloads from page 1. Load-more reuses pageNo, which the observer has
        // already advanced past the last full page.
        layout_refresh.setOnRefreshListener {
            getData()
        }.setOnLoadMoreListener {
            getData(false)
        }
        getData()
    }

    private fun getData(isRefresh: Boolean = true) {
        pageNo = if (isRefresh) 1 else pageNo
        // Every type other than "CREATE_CUSTOMER", including an empty one, goes to the
        // user-statistics call, which also receives the type. The customer call is sent no type.
        if (type != "CREATE_CUSTOMER") {
            briefingViewModel.getContractStatisticsUserNew(
                mutableMapOf(
                    "startDate" to startTime,
                    "endDate" to endTime,
                    "type" to type,
                    "departId" to departId,
                    "pageNo" to pageNo.toString(),
                    "pageSize" to "40"
                )
            )
        } else {
            briefingViewModel.getContractStatisticCustomerNew(
                mutableMapOf(
                    "startDate" to startTime,
                    "endDate" to endTime,
                    "departId" to departId,
                    "pageNo" to pageNo.toString(),
                    "pageSize" to "40"
                )
            )
        }
    }


    /**
     * This opens the detail list for the tapped row. The tip template has its "&&##" marker
     * replaced by the employee's name, and the result is prefixed to a type-specific title. Each
     * branch passes on the same start time, end time and department.
     */
    fun startTypeDetail(position: Int) {
        val bean = mAdapter.getListT(position)
        // "&&##" in the tip template is replaced by the employee's name
        val tip = listDetailTip.replace("&&##", bean?.realname ?: "")
        when {
            // This shows deal customers created by this user. The phase id is not known yet, so
            // the launch is stored as a callback until the phase list arrives.
            type == "CUSTOMER" -> {
                customerPhaseCallBack = { customerPhaseId ->
                    startActivity(
                        Intent(
                            this@EmployeePerformanceActivity,
                            AllCustomerActivity::class.java
                        ).putExtra("FROM_SEA", false)
                            .putExtra(
                                "start_time",
                                startTime
                            )
                            .putExtra("tipName", "${tip}成交客户")
                            .putExtra(
                                "end_time",
                                endTime
                            )
                            .putExtra(
                                "department_id",
                                departId
                            ).putExtra(
                                "phaseId",
                                customerPhaseId
                            ).putExtra("transactionCustomer", true)
                            .putExtra(
                                "home_click",
                                true
                            )
                            .putExtra(
                                "createById",
                                bean?.userId ?: ""
                            )
                    )
                }
                // Only the phase request runs here. The activity itself starts later, from the
                // customerPhaseListData observer.
                GlobalScope.launch(Dispatchers.Main) {
                    allCustomerViewModel.getCustomerPhase()
                }
            }
            // This shows contract orders filtered by leaderId set to the row's userId, with ""
            // used when the bean or its userId is null.
            type == "CONTRACT_PRICE" -> {
                startActivity(
                    Intent(this, ContractOrderActivity::class.java)
                        .putExtra(
                            "PAGE_TYPE",
                            "CRM_INDEX"
                        )
                        .putExtra(
                            "start_time",
                            startTime
                        )
                        .putExtra("tipName", "${tip}合同金额")
                        .putExtra(
                            "end_time",
                            endTime
                        )
                        .putExtra(
                            "department_id",
                            departId
                        ).putExtra("isOrderNumber", false)
                        .putExtra("leaderId", bean?.userId ?: "")
                )
            }
            else -> {
                // This is the branch for "CREATE_CUSTOMER" and any other type. It lists the
                // customers this user created in the range.
                startActivity(
                    Intent(this, AllCustomerActivity::class.java)
                        .putExtra("FROM_SEA", false)
                        .putExtra(
                            "start_time",
                            startTime
                        )
                        .putExtra("tipName", "${tip}创建客户")
                        .putExtra(
                            "end_time",
                            endTime
                        )
                        .putExtra(
                            "department_id",
                            departId
                        )
                        .putExtra(
                            "createById",
                            bean?.userId
                        )
                        .putExtra(
                            "home_click",
                            true
                        )
                )
            }
        }
    }
}
