/*
 * Shows the detail of one receivable order, taken from a MoneyViewModel shared with the host
 * activity, so the fragment displays whatever other code loads into receivableOrderDetailLiveData.
 * onViewCreated first sets up the RecyclerView and the copy popups on the text fields, then starts
 * observing. Each SUCCESS emission fills the text views from the order and refills receiptPlans,
 * the list given to the adapter. ERROR and LOADING emissions leave the screen as it was.
 */
package com.ixbebex.crm.ui.marketing.money

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceiptPlans
import com.ixbebex.crm.ui.marketing.money.adapter.PaymentPlanAdapter
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.MoneyViewModel

class CustomerDataFragment : Fragment() {




    /**
     * This one list instance is passed to the adapter when the adapter is built. It is later
     * cleared and refilled in place, followed by notifyDataSetChanged, and never reassigned.
     */
    private val receiptPlans = mutableListOf<ReceiptPlans>()

    /**
     * Obtained through the activity's ViewModelProvider, so it resolves to the activity-scoped
     * MoneyViewModel rather than one owned by this fragment. It is first touched in initModel, and
     * requireActivity throws if that happens while the fragment is detached.
     */
    private val moneyViewModel by lazy {
        requireActivity().let { ViewModelProvider(it).get(MoneyViewModel::class.java) }
    }

    /**
     * First created in initView, after onViewCreated, where requireContext has an attached context
     * to return.
     */
    private val paymentPlanAdapter by lazy {
        PaymentPlanAdapter(requireContext(), receiptPlans)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.receivable_order_data_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = paymentPlanAdapter
        // Assigns a click handler that does nothing.
        paymentPlanAdapter.onClick = { }
        // Hands each listed text view, with the activity, to Util.showClipPopup. activity!! would
        // throw if the fragment were detached, but initView runs only from onViewCreated.
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvtype))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvMoneyTitle))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvCode))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvCustomer))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvContract))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvMoneyContent))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvPaymentData))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvAcount))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvChargeName))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvOffMoney))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvPayType))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvRemarks))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvCreateName))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvCreateTime))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvUpdateTime))
    }

    private fun initModel() {
        // Observed against the view's lifecycle from onViewCreated, so it is registered again,
        // and the current value delivered again, each time the view is recreated. LiveData
        // delivers only while the view is started, which comes after onViewCreated, and
        // requireView() below relies on that.
        moneyViewModel.receivableOrderDetailLiveData.observe(viewLifecycleOwner, Observer {
            when(it.status) {
                Status.SUCCESS -> {
                    // A SUCCESS carrying null data changes nothing. A type other than the three
                    // handled strings matches no branch, so tvtype and tvMoneyTitle keep their
                    // layout text or the values from an earlier emission.
                    it.data?.let { data ->
                        when (data.type) {
                            "VEFIRY" -> {
                                requireView().findViewById<TextView>(R.id.tvtype).text = "已核销"
                                requireView().findViewById<TextView>(R.id.tvMoneyTitle).text = "回款金额"
                            }

                            "BAD_DEBT" -> {
                                requireView().findViewById<TextView>(R.id.tvtype).text = "已坏账"
                                requireView().findViewById<TextView>(R.id.tvMoneyTitle).text = "坏账金额"
                            }
                            "REVERSE" -> {
                                requireView().findViewById<TextView>(R.id.tvtype).text = "红冲已核销"
                                requireView().findViewById<TextView>(R.id.tvMoneyTitle).text = "红冲金额"
                            }
                        }
                        requireView().findViewById<TextView>(R.id.tvCode).text = data.code
                        requireView().findViewById<TextView>(R.id.tvCustomer).text = data.customerName
                        requireView().findViewById<TextView>(R.id.tvContract).text = data.contractName
                        // Clearing before addAll makes a re-delivered value, for example after the
                        // view is recreated, replace the plans instead of appending to them. If an
                        // order has three plans, the list holds three entries, not six, after a
                        // second delivery.
                        receiptPlans.clear()
                        receiptPlans.addAll(data.receiptPlans)
                        paymentPlanAdapter.notifyDataSetChanged()

                        // The same price value is also written to tvOffMoney below.
                        requireView().findViewById<TextView>(R.id.tvMoneyContent).text = data.price
                        requireView().findViewById<TextView>(R.id.tvPaymentData).text = data.repayDate
                        // takeIf keeps the name only when it is non-null and non-empty. Both null
                        // and "" fall through to "--".
                        requireView().findViewById<TextView>(R.id.tvAcount).text = data.capitalAccountName.takeIf { name -> name?.isNotEmpty()?:false } ?: "--"
                        requireView().findViewById<TextView>(R.id.tvChargeName).text = data.leaderName
                        requireView().findViewById<TextView>(R.id.tvOffMoney).text = data.price
                        // As with type, an unmatched repayType leaves tvPayType unchanged.
                        when (data.repayType) {
                            "ACCEPTANCE_BILL" -> {
                                requireView().findViewById<TextView>(R.id.tvPayType).text = "承兑汇票"
                            }

                            "BANK" -> {
                                requireView().findViewById<TextView>(R.id.tvPayType).text = "网银转账"
                            }
                            "CASH" -> {
                                requireView().findViewById<TextView>(R.id.tvPayType).text = "现金"
                            }
                            "CHECK" -> {
                                requireView().findViewById<TextView>(R.id.tvPayType).text = "支票"
                            }
                            "WIRE_TRANSFER" -> {
                                requireView().findViewById<TextView>(R.id.tvPayType).text = "电汇"
                            }
                        }
                        // An empty remark skips the assignment, so tvRemarks keeps its current
                        // text.
                        if (data.remark.isNotEmpty()) {
                            requireView().findViewById<TextView>(R.id.tvRemarks).text = data.remark
                        }
                        requireView().findViewById<TextView>(R.id.tvCreateName).text = data.createUser
                        requireView().findViewById<TextView>(R.id.tvCreateTime).text = data.createTime
                        requireView().findViewById<TextView>(R.id.tvUpdateTime).text = data.updateTime
                        // A null statusStr becomes an empty string, which clears tvState instead
                        // of leaving older text. tvState is not among the views given a clip popup
                        // in initView.
                        requireView().findViewById<TextView>(R.id.tvState).text = data.statusStr ?: ""
                    }
                }

                // Errors and loading states are ignored, so the views keep the last successful
                // values.
                Status.ERROR -> {}

                Status.LOADING -> {}
            }
        })
    }
}
