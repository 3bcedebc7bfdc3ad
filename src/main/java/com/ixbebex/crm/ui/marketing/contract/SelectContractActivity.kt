/*
 * Lets the user pick one or several contracts of a customer from a paged list and returns the
 * choice to the caller through setResult. initView wires pull-to-refresh and load-more to getData,
 * which asks InvoiceViewModel for a page. initModle observes constantsNoPowerLiveData and replaces
 * or extends contracts. That list is the same object the adapter displays, so each change is
 * followed by notifyDataSetChanged. In single-select mode a row tap returns at once; in
 * multi-select mode the adapter toggles selected flags, selectNumber tracks the count, and the
 * title-bar button returns. The comma-separated ids extra pre-marks matching contracts and seeds
 * the count.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.ContractList
import com.ixbebex.crm.viewmodel.InvoiceViewModel

class SelectContractActivity: BaseTitleActivity() {

    companion object{
        const val RESULT_DATA = "RESULT_DATA"
        const val CUSTOMER_ID = "CUSTOMER_ID"
    }

    /**
     * Read from the "isMoreSelect" extra; a missing extra or intent gives false, i.e.
     * single-select.
     */
    private val isMoreSelect :Boolean by lazy { intent?.getBooleanExtra("isMoreSelect", false) ?: false }

    /**
     * Comma-separated ids of contracts already chosen, e.g. "a,b"; an absent extra gives an empty
     * string.
     */
    private val ids: String by lazy { intent?.getStringExtra("ids") ?: "" }

    /**
     * Number of currently selected contracts; it colours the right button and gates returning.
     * With ids "a,b" it starts at 2.
     */
    private var selectNumber = 0

    /**
     * The adapter gets this activity's contracts list by reference, not a copy. Lazy creation runs
     * during initView, after contracts has been initialized.
     */
    private val selectContractAdapter: SelectContractAdapter by lazy { SelectContractAdapter(this,
        contracts
    ) }

    private val invoiceViewModel: InvoiceViewModel by lazy {
        ViewModelProvider(this).get(InvoiceViewModel::class.java)
    }

    /**
     * Page to request next: reset to 1 by a refresh and advanced by the observer only after a full
     * page.
     */
    private var pageNo = 1
    private val contracts = mutableListOf<Contract>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycle_view)
        initView()
        initModle()
    }

    private fun initView() {
        titleBarTitle.text = "选择合同订单"
        if (isMoreSelect) {
            if (ids.isNotEmpty()) {
                // One split entry per id, so "a,b,c" gives 3.
                selectNumber = ids.split(",").size
            }
            titleBarRightTxt.text = "确定"
            titleBarRightTxt.setTextColor(
                resources.getColor(
                    if (ids.isEmpty()) R.color.gray_99 else R.color.blue_5969ff
                )
            )
            // The enabled state is set only here from ids; later toggles change only the colour.
            titleBarRightTxt.isEnabled = ids.isNotEmpty()
            // Returns only while at least one contract is counted as selected.
            titleBarRightLayout.setOnClickListener {
                if (selectNumber > 0) {
                    startReturnData()
                }
            }

        }

        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = selectContractAdapter
        selectContractAdapter.isMoreSelect = isMoreSelect
        // A row tap returns that contract only in single-select mode; multi-select ignores row
        // taps.
        selectContractAdapter.onClick ={
            if (!isMoreSelect){
                startReturnData(it)
            }
        }
        // Flips the tapped contract's flag and moves the count by one in the matching direction.
        // The button turns blue while the count is above 0.
        selectContractAdapter.selectMoreClick = {
            val customerList = contracts[it]
            customerList.selected = !customerList.selected
            selectContractAdapter.notifyDataSetChanged()
            selectNumber = if (customerList.selected) selectNumber+1  else selectNumber-1
            titleBarRightTxt.setTextColor(
                resources.getColor(
                    if (selectNumber > 0) R.color.blue_5969ff else R.color.gray_99
                )
            )

        }
        (findViewById<SmartRefreshLayout>(R.id.layout_refresh))
            .setOnRefreshListener {
                getData()
            }
            .setOnLoadMoreListener {
                // Load-more keeps pageNo, which the observer has already increased after a full
                // page.
                getData(false)
            }
        getData()
    }

    private fun getData(isRefresh:Boolean = true){
        pageNo = if (isRefresh) 1 else pageNo
        invoiceViewModel.getContractNoPower(customerId = intent.getStringExtra(CUSTOMER_ID)?:"",pageNo = pageNo)
    }

    /**
     * pos is used only in single-select mode. Multi-select puts a copy of the whole loaded list,
     * each contract carrying its selected flag. The launching intent is reused as the result
     * intent.
     */
    private fun startReturnData(pos:Int = 0){
            if (isMoreSelect) {
                intent.putParcelableArrayListExtra(
                    RESULT_DATA, ArrayList<Contract>(contracts)
                )
            } else {
                intent.putExtra(RESULT_DATA, contracts[pos])
            }
            setResult(Activity.RESULT_OK, intent)

        finish()
    }

    private fun initModle(){
        invoiceViewModel.constantsNoPowerLiveData.observe(this,
            Observer<Resource<ContractList>> {
                when(it.status){
                    Status.SUCCESS ->{
                        // A first-page result replaces the list and recomputes the count from ids.
                        // Any toggles made before the refresh are not counted again.
                        if (pageNo == 1){
                            contracts.clear()
                            selectNumber = if (ids.isNotEmpty()) ids.split(",").size else 0
                            titleBarRightTxt.setTextColor(
                                resources.getColor(
                                    if (selectNumber > 0) R.color.blue_5969ff else R.color.gray_99
                                )
                            )
                        }
                        it.data?.let { data ->
                            // mark the contracts whose ids were passed in as already selected
                            for (i in ids.split(",")){
                                data.records?.forEach { order ->
                                    if (i == order.id){
                                        order.selected = true
                                    }
                                }
                            }
                            // The page advances only when data.size is at least 20. For example,
                            // size 20 makes the next load-more ask for page 2, while size 12
                            // leaves pageNo unchanged.
                            if (data.size >= 20){
                                pageNo += 1
                            }
                            (findViewById<SmartRefreshLayout>(R.id.layout_refresh)).setEnableLoadMore(!(data.records?.isNullOrEmpty()?:true))
                            contracts.addAll(data.records ?: emptyList())
                            selectContractAdapter.notifyDataSetChanged()
                        }
                    }
                    else -> {}
                }

                // This runs for every status, not only success. The branch depends on the current
                // pageNo, which the success branch may already have increased.
                if (pageNo == 1){
                    (findViewById<SmartRefreshLayout>(R.id.layout_refresh)).finishRefresh()
                }else{
                    (findViewById<SmartRefreshLayout>(R.id.layout_refresh)).finishLoadMore()
                }

            })
    }
}
