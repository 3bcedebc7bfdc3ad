/*
 * Shows the read-only details of one contract. The fragment inflates a fixed layout, passes each
 * detail TextView to Util.showClipPopup, and then observes contract detail data held in a
 * ContractViewModel scoped to the host activity. Each time that LiveData emits a Resource whose
 * data is present, updateUI copies the Contract's fields into the matching TextViews. Enum-like
 * codes such as status, type, pay type, delivery status and express company are turned into
 * Chinese labels there. The fragment never loads data itself; whatever else shares the activity's
 * ViewModel must fill contractDetailData.
 */
package com.ixbebex.crm.ui.marketing.contract.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.ContractViewModel

/**
 * The fragment holds no state of its own beyond the lazily obtained ViewModel, so every value on
 * screen comes from the last Resource that carried data.
 */
class ContractDetailFragment : Fragment() {

    /**
     * The ViewModel is keyed to the activity rather than this fragment, so it is the same instance
     * other fragments of that activity get, and data they post shows up here. The lazy block runs
     * on first use in onViewCreated, when the fragment is attached; touching it before attach
     * would make requireActivity throw.
     */
    private val contractViewModel: ContractViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            ContractViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with an inflater built from the fragment's context rather than the
        // one passed in. attachToRoot is false because the fragment manager adds the returned view
        // to the container itself.
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_contract_detail, container, false)
    }

    /**
     * The order matters: initView and initViewModel both call requireView, which only works once
     * onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAdapter()
        // Observing comes last, so a value already held by the LiveData is delivered straight away
        // onto views that are inflated and set up.
        initViewModel()
    }

    /**
     * Every labelled detail TextView except tvRemark is passed, together with the activity, to
     * Util.showClipPopup. The same lookup is repeated for each id; a new detail field needs an
     * entry here as well as in updateUI.
     */
    private fun initView() {
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvContractName))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvContractNo))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvPrincipal))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvSynergyName))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvCustomerName))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvContactName))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvRelevanceChance))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvSignName))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvSignDate))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvExpireDate))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvContractStatus))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvProductPrice))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvDiscountRate))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvOtherFee))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvDiscountPrice))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvContractPrice))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvContractCost))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvContractMargin))
        Util.showClipPopup(
            requireActivity(),
            requireView().findViewById(R.id.tvContractMarginRate)
        )
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvCashMargin))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvCashMarginRate))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvContractType))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvPayType))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvDeliveryStatus))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvExpressCompany))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvExpressNo))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvCreateName))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvCreateTime))
        Util.showClipPopup(requireActivity(), requireView().findViewById(R.id.tvUpdateTime))

    }

    private fun initViewModel() {
        // Using viewLifecycleOwner ties the observer to the view, not the fragment. It is removed
        // when the view is destroyed, so updateUI never runs while requireView would throw. When
        // the view is recreated, LiveData re-delivers the latest value, so the screen is filled
        // again.
        contractViewModel.contractDetailData.observe(
            viewLifecycleOwner,
            Observer { resource: Resource<Contract> ->
                if (resource.data != null) {
                    // A Resource with null data is skipped, so the fields keep whatever they
                    // showed before. The preceding null check is what guards the non-null
                    // assertion.
                    updateUI(resource.data!!)
                }
            }
        )
    }

    /**
     * Most fields are checked with isNotEmpty, which only compiles on non-null strings. An empty
     * value writes nothing, so the view keeps its layout default or the text from an earlier
     * contract shown in the same view.
     */
    private fun updateUI(bean: Contract) {
        if (bean.name.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvContractName).text = bean.name
        }
        if (bean.code.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvContractNo).text = bean.code
        }
        if (bean.leaderName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvPrincipal).text = bean.leaderName
        }
        if (bean.parkTakeName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSynergyName).text = bean.parkTakeName
        }
        if (bean.customerName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvCustomerName).text = bean.customerName
        }
        if (bean.contactsName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvContactName).text = bean.contactsName
        }
        if (bean.chanceName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvRelevanceChance).text = bean.chanceName
        }
        if (bean.signName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSignName).text = bean.signName
        }
        if (bean.signDate.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSignDate).text = bean.signDate
        }
        if (bean.expireDate.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvExpireDate).text = bean.expireDate
        }

        // Unlike the other fields, remark is nullable and is always written. For null or "" it
        // shows "--", so a remark from an earlier contract never lingers.
        requireView().findViewById<TextView>(R.id.tvRemark).text =
            if (bean.remark.isNullOrEmpty()) "--" else bean.remark

        if (bean.status.isNotEmpty()) {
            // The when has no else branch. An unrecognised code, for example "PAUSED", leaves
            // tvContractStatus unchanged instead of showing the raw code. The same holds for the
            // type, pay type, delivery status and express company blocks below.
            when (bean.status) {
                "SIGN_UP" -> requireView().findViewById<TextView>(R.id.tvContractStatus).text =
                    "签约"
                "DONE" -> requireView().findViewById<TextView>(R.id.tvContractStatus).text = "完毕"
                "STOP" -> requireView().findViewById<TextView>(R.id.tvContractStatus).text = "终止"
                "ACTIVE" -> requireView().findViewById<TextView>(R.id.tvContractStatus).text =
                    "执行中"
            }
        }

        if (bean.goodsPrice.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvProductPrice).text = bean.goodsPrice
        }
        // Rates arrive as plain number strings and get a percent sign appended. For example,
        // discountRate "85" displays as "85%". If the server already sent "85%", it would show
        // "85%%".
        if (bean.discountRate.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDiscountRate).text =
                bean.discountRate + "%"
        }
        if (bean.otherFee.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvOtherFee).text = bean.otherFee
        }
        if (bean.discountPrice.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDiscountPrice).text = bean.discountPrice
        }
        if (bean.price.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvContractPrice).text = bean.price
        }
        if (bean.cost.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvContractCost).text = bean.cost
        }
        if (bean.margin.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvContractMargin).text = bean.margin
        }
        // The margin rate is suffixed with "%" in the same way as the discount rate. Margin and
        // cash margin amounts are shown exactly as received.
        if (bean.marginRate.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvContractMarginRate).text =
                bean.marginRate + "%"
        }
        if (bean.cashMargin.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvCashMargin).text = bean.cashMargin
        }
        if (bean.cashMarginRate.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvCashMarginRate).text =
                bean.cashMarginRate + "%"
        }
        // Seven contract type codes map to labels. Matching is exact and case-sensitive, so
        // "service" in lower case falls through and leaves the view untouched.
        if (bean.type.isNotEmpty()) {
            when (bean.type) {
                "ENTRUSTMENT" -> requireView().findViewById<TextView>(R.id.tvContractType).text =
                    "委托合同"
                "SERVICE" -> requireView().findViewById<TextView>(R.id.tvContractType).text =
                    "服务合同"
                "FAST_SELL" -> requireView().findViewById<TextView>(R.id.tvContractType).text =
                    "快销合同"
                "ENTRUSTMENT_INSTALLMENT" -> requireView().findViewById<TextView>(R.id.tvContractType).text =
                    "委托+分期合同"
                "INSTALLMENT" -> requireView().findViewById<TextView>(R.id.tvContractType).text =
                    "分期合同"
                "AGENT" -> requireView().findViewById<TextView>(R.id.tvContractType).text =
                    "代理"
                "DIRECT_SELL" -> requireView().findViewById<TextView>(R.id.tvContractType).text =
                    "直销合同"
            }
        }

        // Seven payment codes map to labels. Any other code leaves tvPayType as it was.
        if (bean.payType.isNotEmpty()) {
            when (bean.payType) {
                "WECHAT" -> requireView().findViewById<TextView>(R.id.tvPayType).text = "微信"
                "ACCEPTANCE_BILL" -> requireView().findViewById<TextView>(R.id.tvPayType).text =
                    "承兑汇票"
                "BANK" -> requireView().findViewById<TextView>(R.id.tvPayType).text = "网银转账"
                "CASH" -> requireView().findViewById<TextView>(R.id.tvPayType).text = "现金"
                "CHECK" -> requireView().findViewById<TextView>(R.id.tvPayType).text = "支票"
                "WIRE_TRANSFER" -> requireView().findViewById<TextView>(R.id.tvPayType).text = "电汇"
                "ALIPAY" -> requireView().findViewById<TextView>(R.id.tvPayType).text = "支付宝"
            }
        }

        // Three delivery codes are matched literally as written here, so the server must send
        // exactly these spellings for a label to appear.
        if (bean.deliveryStatus.isNotEmpty()) {
            when (bean.deliveryStatus) {
                "OUT_OF_STOCK" -> requireView().findViewById<TextView>(R.id.tvDeliveryStatus).text =
                    "缺货"
                "TO_BE_DELIVERERD" -> requireView().findViewById<TextView>(R.id.tvDeliveryStatus).text =
                    "待发货"
                "DELIVERED" -> requireView().findViewById<TextView>(R.id.tvDeliveryStatus).text =
                    "已发货"
            }
        }

        // Eight carrier codes map to display names. EMS is shown unchanged, while the others get
        // Chinese carrier names.
        if (bean.expressCompany.isNotEmpty()) {
            when (bean.expressCompany) {
                "POSTAL" -> requireView().findViewById<TextView>(R.id.tvExpressCompany).text =
                    "邮政包裹"
                "SF" -> requireView().findViewById<TextView>(R.id.tvExpressCompany).text = "顺丰快递"
                "EMS" -> requireView().findViewById<TextView>(R.id.tvExpressCompany).text = "EMS"
                "STO" -> requireView().findViewById<TextView>(R.id.tvExpressCompany).text = "申通快递"
                "ZTO" -> requireView().findViewById<TextView>(R.id.tvExpressCompany).text = "中通快递"
                "BEST" -> requireView().findViewById<TextView>(R.id.tvExpressCompany).text = "百世快递"
                "YUNDA" -> requireView().findViewById<TextView>(R.id.tvExpressCompany).text = "韵达快递"
                "DEPPON" -> requireView().findViewById<TextView>(R.id.tvExpressCompany).text = "德邦快递"
            }
        }
        // The tracking number is copied verbatim and is not tied to the carrier mapping above. It
        // shows even when the carrier code was not recognised.
        if (bean.expressNo.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvExpressNo).text = bean.expressNo
        }

        // The creator and the two timestamps are copied as raw strings, with no date parsing or
        // formatting applied.
        if (bean.createUser.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvCreateName).text = bean.createUser
        }
        if (bean.createTime.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvCreateTime).text = bean.createTime
        }
        if (bean.updateTime.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvUpdateTime).text = bean.updateTime
        }
    }

    private fun initAdapter() {

    }


}
