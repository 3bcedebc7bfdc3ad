/*
 * A fragment that shows a paged list of trend records for one target, loaded through
 * TrendsViewModel, and opens detail screens when an order number in a row is tapped. initView
 * reads the arguments stored by newInstance and then sets up the observers and the adapter.
 * refreshUI resets paging and requests page 1. Each successful response adds its records to mList,
 * a list shared with the adapter. After a load, a hosting CustomerDetailActivity gets the creation
 * time of the first follow-up record, and tapping a receipt waits for a detail response before
 * opening its screen.
 */
package com.ixbebex.crm.ui.marketing.trends.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Constants
import com.ixbebex.crm.entity.RefreshTrendsListEvent
import com.ixbebex.crm.entity.TrendsCreateInfo
import com.ixbebex.crm.entity.TrendsInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.customer.CustomerDetailActivity
import com.ixbebex.crm.ui.marketing.invoice.InvoiceDetailActivity
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderDetailActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanDetailActivity
import com.ixbebex.crm.ui.marketing.trends.TrendsWriteFollowUpCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.trends.adapter.OrderEnum
import com.ixbebex.crm.ui.marketing.trends.adapter.TrendsListAdapter
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.TrendsViewModel

class TrendsListFragment : BaseFragment() {
    private val mTrendsViewModel by lazy { ViewModelProvider(this).get(TrendsViewModel::class.java) }
    private lateinit var mAdapter: TrendsListAdapter
    /**
     * The same list instance is given to the adapter in initAdapter, so the observer changes it in
     * place and then notifies the adapter.
     */
    private var mList: ArrayList<TrendsInfo.Record> = ArrayList()
    /**
     * This is the next page to request. refreshUI resets it to 1, and it goes up after each
     * successful response with non-null records, empty later pages included.
     */
    private var mPageNo = 1
    private var mTargetId = ""
    /**
     * Set only through setCustomerId. goTrendsWriteFollowUpPage will not open the editor while
     * this is empty.
     */
    private var mCustomerId = ""
    private lateinit var mSource: Constants.TrendsPageJumpSource//判断跳转来源
    private var mSaleChanceId = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_trends_list
    }

    fun setCustomerId(customerId: String) {
        mCustomerId = customerId
    }

    fun setSaleChanceId(saleChanceId: String) {
        mSaleChanceId = saleChanceId
    }

    override fun initView() {
        // These casts expect all three keys, so the fragment must be created through newInstance.
        mTargetId = getArgumentByKey(TARGET_ID) as String
        mSource = getArgumentByKey(SOURCE) as Constants.TrendsPageJumpSource
        // Replaces any earlier setSaleChanceId value with the argument, which defaults to an empty
        // string.
        mSaleChanceId = getArgumentByKey(SALE_CHANCE_ID) as String
        initViewModel()
        initAdapter()
    }


    /**
     * mAdapter is lateinit, so this must only be called after initView has run initAdapter.
     */
    fun hasData(): Boolean {
        return mAdapter.source.size > 0
    }

    /**
     * 跳转至登记跟进页
     */
    private fun goTrendsWriteFollowUpPage() {

        if (mCustomerId.isNotEmpty()) {
            TrendsWriteFollowUpCreateOrEditActivity
                .start(
                    activity!!,
                    mTargetId,
                    mCustomerId,
                    TrendsCreateInfo(saleChanceId = mSaleChanceId),
                    mSource
                )
        } else {
            showShortCenterToast(activity!!, "客户ID不能为空")
        }
    }

    private fun initViewModel() {
        mTrendsViewModel.trendsInfoLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                if (it.data != null) {
                    if (it.data!!.records != null) {
                        // Page 1 is a fresh load, so old rows are cleared. An empty first page
                        // shows the noData placeholder and returns before the increment, so the
                        // next request is page 1 again.
                        if (mPageNo == 1) {
                            mList.clear()
                            if (it.data!!.records!!.isEmpty()) {
                                requireView().findViewById<LinearLayout>(R.id.noData).visibility =
                                    View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                    View.GONE
                                checkFollowUpTime()
                                return@Observer
                            }
                            requireView().findViewById<LinearLayout>(R.id.noData).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                View.VISIBLE
                        }
                        mPageNo++
                        if (it.data!!.records!!.isNotEmpty()) {
                            // A full page holds 40 records. For example, 25 records on page 2 mark
                            // the end of the data, while an empty page leaves the flag unchanged.
                            if (it.data!!.records!!.size < 40) {
                                mAdapter.setNoMoreData(true)
                            }
                        }
                        // Null entries in the response are dropped before they reach the adapter.
                        mList.addAll(it.data!!.records!!.filterNotNull())
                        mAdapter.notifyDataSetChanged()
                    }
                }
                // This runs on every success, even when data or records is null, so the follow-up
                // time stays in sync.
                checkFollowUpTime()
            }
        })
        mTrendsViewModel.receivableOrderDetailLiveData.observe(this, Observer{
            //我的回款 的 详情
            dismissLoadingDialog()
            if(it.status == Status.SUCCESS){
                val intent = Intent(context, ReceivableOrderDetailActivity::class.java)
                // If data is null, both extras are null.
                intent.putExtra("ORDER_ID", it.data?.id)
                intent.putExtra("ORDER_TYPE", it.data?.type)
                startActivity(intent)
            }
            if (it.status == Status.ERROR) {
                CallBack.errorToask(it?.message ?: "")
            }
        })
    }

    private fun checkFollowUpTime() {
        // Only a CustomerDetailActivity host receives the follow-up time, and any other host is
        // skipped.
        if (activity is CustomerDetailActivity) {
            if (mList.size > 0) {
                for (record in mList) {
                    if (record != null && record.content != null) {
                        // The first match in list order wins. Its createTime is used, or "--" if
                        // createTime is null.
                        if (record.content!!.contains("跟进记录")) {
                            val followUpTime = record.createTime ?: "--"
                            (activity as CustomerDetailActivity?)!!.updateFollowUpTime(followUpTime)
                            return
                        }
                    }
                }
            }
            (activity as CustomerDetailActivity?)!!.updateFollowUpTime("--")
        }
    }

    override fun refreshUI() {
        mPageNo = 1
        // The observer clears mList when this page-1 response arrives, not before.
        getDataByPage()
    }

    override fun eventBusRefreshCall(refreshEvent: Any) {
        if (refreshEvent is RefreshTrendsListEvent) {
            refreshUI()
        }
    }

    private fun getDataByPage() {
        // A blank target id is sent as 0. Any other value goes through toInt, so it must be
        // numeric.
        mTrendsViewModel.getTrendsInfo(
            if (TextUtils.isEmpty(mTargetId)) 0 else mTargetId.toInt(),
            mSource.name, mPageNo
        )
    }

    private fun initAdapter() {
        // Order types that match none of the three enum values do nothing. Invoices and repayment
        // plans open at once, but receipts first fetch their detail. A null receipt id is sent as
        // an empty string.
        mAdapter = TrendsListAdapter(activity!!, mList) { orderType, id ->
            Log.d("单号点击----->","$orderType $id")
            if (orderType == OrderEnum.INVOICE.value){//发票
                val intent = Intent(context, InvoiceDetailActivity::class.java)
                intent.putExtra("INVOICE_ID", id)
                context?.startActivity(intent)
            }
            else if(orderType == OrderEnum.RECEIPT.value){//收款单
                showLoadingDialog("请稍后...")
                mTrendsViewModel.getReceiptOrderDetail(id ?: "")
            }
            else if (orderType == OrderEnum.REPAY_PLAN.value){//还款计划
                val intent = Intent(context, RepaymentPlanDetailActivity::class.java)
                intent.putExtra("REPAYMENT_PLAN_ID", id)
                context?.startActivity(intent)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    companion object {
        const val TARGET_ID = "TARGET_ID"
        const val SOURCE = "SOURCE"
        const val CUSTOMER_ID = "CUSTOMER_ID"
        const val SALE_CHANCE_ID = "SALE_CHANCE_ID"

        @JvmStatic
        fun newInstance(
            targetId: String,
            source: Constants.TrendsPageJumpSource,
            saleChanceId: String = ""
        ): TrendsListFragment {
            val fragment = TrendsListFragment()
            val args = Bundle()
            args.putString(TARGET_ID, targetId)
            args.putSerializable(SOURCE, source)
            args.putString(SALE_CHANCE_ID, saleChanceId)
            fragment.arguments = args
            return fragment
        }
    }

}
