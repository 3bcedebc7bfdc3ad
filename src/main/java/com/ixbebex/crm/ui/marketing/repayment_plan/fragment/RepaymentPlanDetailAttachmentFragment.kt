/*
 * Shows the attachment list of one repayment plan's details. newInstance stores the plan id in the
 * arguments, and initView reads it back, registers the detail observer and then builds the adapter
 * over mAttachmentList. refreshUI asks the view model for the plan details. The observer then
 * copies the annex list into the shared list or switches to the no-data view.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.adapter.RepaymentPlanAttachmentAdapter
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel
import kotlinx.android.synthetic.main.fragment_repayment_detail_attachment.*
import kotlin.jvm.JvmStatic

/**
 * 还款计划详情——附件信息界面
 */
@Suppress("DEPRECATION")
class RepaymentPlanDetailAttachmentFragment : BaseFragment(){

    private val mRepaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this)[RepaymentPlanViewModel::class.java]
    }
    private lateinit var mAttachmentAdapter: RepaymentPlanAttachmentAdapter
    private var mAttachmentList: MutableList<RepaymentPlanDetailInfo.Annex> = mutableListOf()
    /**
     * Empty until initView reads the argument; refreshUI sends whatever value this holds.
     */
    private var mRepaymentPlanId: String = ""

    override fun initView() {
        // The key must match the one newInstance writes, and the cast throws if the value is null
        // or not a String.
        mRepaymentPlanId = getArgumentByKey("REPAYMENT_PLAN_ID") as String

        initViewModel()

        initAdapter()
    }

    private fun initViewModel() {
        // The observer is bound to the fragment's view lifecycle, so it is removed when the
        // view is destroyed.
        mRepaymentPlanViewModel.repaymentPlanDetailInfoLiveData.observe(viewLifecycleOwner, Observer<Resource<RepaymentPlanDetailInfo>> {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // A null annexList leaves the current rows and visibility untouched, while an
                // empty list switches to the no-data view.
                if(it.data?.annexList != null){
                    if(it.data!!.annexList!!.isNotEmpty()){
                        noData.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        // The adapter shares mAttachmentList, so replacing its contents and notifying
                        // refreshes the rows.
                        mAttachmentList.clear()
                        mAttachmentList.addAll(it.data!!.annexList!!)
                        mAttachmentAdapter.notifyDataSetChanged()
                    }else{
                        noData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
    }

    /**
     * Each call fetches the whole detail record for this plan id; the attachments arrive through
     * repaymentPlanDetailInfoLiveData.
     */
    override fun refreshUI() {
        mRepaymentPlanViewModel.getRepaymentPlanDetailInfo(mRepaymentPlanId)
    }

    private fun initAdapter() {
        mAttachmentAdapter = RepaymentPlanAttachmentAdapter(activity!!,mAttachmentList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAttachmentAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_repayment_detail_attachment
    }

    companion object {
        @JvmStatic
        fun newInstance(repaymentPlanId: String) = RepaymentPlanDetailAttachmentFragment().apply {
            // The key literal here must match the one read in initView.
            arguments = Bundle().apply {
                putString("REPAYMENT_PLAN_ID", repaymentPlanId)
            }
        }
    }
}
