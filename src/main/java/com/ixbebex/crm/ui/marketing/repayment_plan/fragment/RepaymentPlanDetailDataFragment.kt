/*
 * The fragment shows the details of one repayment plan, fetched through a view model by an id
 * passed in its arguments. newInstance stores the id, and initView reads it back, subscribes to
 * the view model's live data and adds a clip popup to each field. refreshUI starts the fetch, so
 * initView has to run first for the id to be set. The observer turns the loading dialog on or off
 * and hands successful data to updateUI, which fills the views and then passes the same info to a
 * RepaymentPlanDetailActivity host.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanDetailActivity
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel
import kotlinx.android.synthetic.main.fragment_repayment_plan_detail_data.*

/**
 * 回款计划详情-数据
 */
class RepaymentPlanDetailDataFragment : BaseFragment() {

    // Holds the id read from the arguments in initView, and refreshUI sends it to the view model.
    private var mRepaymentPlanId = ""
    // Created on first use and scoped to this fragment through ViewModelProvider(this), so each
    // fragment instance gets its own view model.
    private val mRepaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this).get(RepaymentPlanViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun newInstance(repaymentPlanId: String) = RepaymentPlanDetailDataFragment().apply {
            arguments = Bundle().apply {
                // initView reads the id back under this same key, so the two strings must match.
                putString("REPAYMENT_PLAN_ID", repaymentPlanId)
            }
        }
    }

    override fun initView() {
        // The cast throws if the argument is missing or is not a String.
        mRepaymentPlanId = getArgumentByKey("REPAYMENT_PLAN_ID") as String
        // This has to run inside initView because the observer uses viewLifecycleOwner, which only
        // exists once the fragment's view has been created.
        initViewModel()
        // activity!! throws if the fragment is no longer attached when initView runs.
        Util.showClipPopup(activity!!, tvCode)
        Util.showClipPopup(activity!!, tvCustomerName)
        Util.showClipPopup(activity!!, tvContractName)
        Util.showClipPopup(activity!!, tvPrice)
        Util.showClipPopup(activity!!, tvRepayPrice)
        Util.showClipPopup(activity!!, tvUnCollectedPrice)
        Util.showClipPopup(activity!!, tvBadDebtPrice)
        Util.showClipPopup(activity!!, tvStatus)
        Util.showClipPopup(activity!!, tvType)
        Util.showClipPopup(activity!!, tvPlanDate)
        Util.showClipPopup(activity!!, tvRepayDate)
        Util.showClipPopup(activity!!, tvLeaderName)
        Util.showClipPopup(activity!!, tvRemark)
        Util.showClipPopup(activity!!, tvCreateUser)
        Util.showClipPopup(activity!!, tvCreateTime)
        Util.showClipPopup(activity!!, tvUpdateTime)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_repayment_plan_detail_data
    }

    override fun refreshUI() {
        mRepaymentPlanViewModel.getRepaymentPlanDetailInfo(mRepaymentPlanId)
    }

    private fun initViewModel() {
        // The observer is bound to the fragment's view lifecycle, so it is removed when the
        // view is destroyed.
        mRepaymentPlanViewModel.repaymentPlanDetailInfoLiveData.observe(viewLifecycleOwner) { resource ->
            if (resource.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (resource.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // A SUCCESS with null data closes the dialog but leaves every field unchanged.
                resource.data?.apply {
                    updateUI(this)
                }
            }
            if (resource.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }



    //UI展示
    private fun updateUI(info: RepaymentPlanDetailInfo) {
        // An id of 0 counts as not found, so the fragment shows a toast, finishes the host
        // activity and fills no fields.
        if (info.id == 0) {
            CallBack.errorToask("该回款计划不存在！")

            activity?.finish()
            return
        }

        //代码
        Util.setTextWithPlaceholder(tvCode, info.code)
        //客户
        Util.setTextWithPlaceholder(tvCustomerName, info.customerName)
        //合同
        Util.setTextWithPlaceholder(tvContractName, info.contractName)
        //计划回款金额
        Util.setTextWithPlaceholder(tvPrice, Util.formatPrice(info.price))
        //实际回款金额
        Util.setTextWithPlaceholder(tvRepayPrice, Util.formatPrice(info.repayPricePass))
        //未收回金额
        val unCollectedPrice = ("%.2f".format(
            Util.formatPrice(info.price).toFloat() - Util.formatPrice(
                info.repayPrice
            ).toFloat() - Util.formatPrice(info.badDebtPrice).toFloat()
        ))
        // The remaining amount is price minus repayPrice minus badDebtPrice, each parsed as a
        // Float and rounded to two decimals. For example, 1000 - 300 - 50 gives "650.00". The
        // field above shows repayPricePass, while this subtraction uses repayPrice.
        Util.setTextWithPlaceholder(tvUnCollectedPrice, unCollectedPrice)
        //坏账金额
        if (Util.formatPrice(info.badDebtPrice).toFloat() <= 0f) {
            // The bad-debt row is hidden when the formatted amount is zero or less, for example
            // "0.00". The text below is still set either way.
            llBadDebtPrice.visibility = View.GONE
        } else {
            llBadDebtPrice.visibility = View.VISIBLE
        }
        // Unlike the other amounts, this one is shown as received, without Util.formatPrice.
        Util.setTextWithPlaceholder(tvBadDebtPrice, info.badDebtPrice)
        //状态
        Util.setTextWithPlaceholder(
            tvStatus, Util.getItemDataValueByKey(
                info.status, Util.repaymentPlanStatusItemList
            )
        )
        //类型
        Util.setTextWithPlaceholder(
            tvType, Util.getItemDataValueByKey(
                info.type, Util.repaymentPlanTypeItemList
            )
        )
        //计划回款日期
        Util.setTextWithPlaceholder(tvPlanDate, info.planDate)
        //实际回款日期
        Util.setTextWithPlaceholder(tvRepayDate, info.repayDate)
        //负责人
        Util.setTextWithPlaceholder(tvLeaderName, info.leaderName)
        //备注
        Util.setTextWithPlaceholder(tvRemark, info.remark)
        //创建人
        Util.setTextWithPlaceholder(tvCreateUser, info.createUser)
        //创建时间
        Util.setTextWithPlaceholder(tvCreateTime, info.createTime)
        //更新时间
        Util.setTextWithPlaceholder(tvUpdateTime, info.updateTime)

        //其他展示和控制，交给宿主Activity
        val activity = activity
        // Only a RepaymentPlanDetailActivity host gets the info; any other host is left unchanged.
        if (activity is RepaymentPlanDetailActivity) {
            activity.updateUI(info)
        }
    }
}
