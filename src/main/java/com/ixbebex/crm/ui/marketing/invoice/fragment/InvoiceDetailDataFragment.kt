/*
 * Shows one invoice's basic, invoice and system fields, loaded by id through InvoiceViewModel.
 * newInstance stores the id in the arguments, and initView reads it back, subscribes to the view
 * model's LiveData and attaches copy popups to the text views. refreshUI starts the request. The
 * observer shows a loading dialog on LOADING and dismisses it on SUCCESS or ERROR. On SUCCESS with
 * data, updateUI fills the views, or finishes the host activity when the returned id is 0, and
 * then forwards the data to InvoiceDetailActivity when that is the host.
 */
package com.ixbebex.crm.ui.marketing.invoice.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.invoice.InvoiceDetailActivity
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.InvoiceViewModel
import android.os.Bundle

/**
 * Bundle key written by newInstance and read by initView, so both sides must use this same
 * constant.
 */
private const val ARG_INVOICE_ID = "INVOICE_ID"

/**
 * 发票详情-基础信息Fragment
 *
 */
class InvoiceDetailDataFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(invoiceId: String?) =
                InvoiceDetailDataFragment().apply {
                    // A null invoiceId is stored as is, so initView later reads null and refreshUI
                    // then sends no request.
                    arguments = Bundle().apply {
                        putString(ARG_INVOICE_ID, invoiceId)
                    }
                }
    }

    private var mInvoiceId: String? = null
    /**
     * Scoped to this fragment through ViewModelProvider(this), and created lazily on first access
     * in initViewModel or refreshUI.
     */
    private val mInvoiceViewModel by lazy {
        ViewModelProvider(this).get(InvoiceViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_invoice_detail_data
    }

    override fun initView() {
        // arguments may be null, in which case the safe call leaves mInvoiceId null.
        arguments.run {
            mInvoiceId = this?.getString(ARG_INVOICE_ID)
        }
        // Uses viewLifecycleOwner, which is only valid once the view exists, so this must stay
        // inside initView rather than an earlier callback.
        initViewModel()

        // activity!! throws if the fragment is not attached when initView runs.
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvCode))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvCustomerName))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvContractName))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvApplyUser))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvInvoiceDate))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvPrice))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvPriceKey))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvRemark))
        //发票信息
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvInvoiceType))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvTitle))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvTaxIdentNo))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvRegisterPhone))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvDepositBank))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvBankAccount))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvContact))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvTelephone))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvSendAddress))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvPostCode))

        //系统信息
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvCreateUser))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvCreateTime))
        Util.showClipPopup(activity!!, requireView().findViewById(R.id.tvUpdateTime))
    }

    override fun refreshUI() {
        // Without an id no request is made, so the views keep whatever the layout shows.
        if (null != mInvoiceId) mInvoiceViewModel.getInvoiceDetailInfo(mInvoiceId!!)
    }

    /**
     * 初始化ViewModel监听
     */
    private fun initViewModel() {
        val invoiceDetailInfoLiveData = mInvoiceViewModel.invoiceDetailInfoLiveData
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // updateUI never runs against a dead view.
        invoiceDetailInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // A SUCCESS result with null data only closes the dialog and leaves the views
                // unchanged.
                it.data?.let {
                    updateUI(it)
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })

    }

    private fun updateUI(data: InvoiceDetailInfo) {
        // An id of 0 is treated as a missing invoice: it shows an error toast, closes the host
        // activity and returns before any view is touched or the activity is updated.
        if (0 == data.id) {
            CallBack.errorToask("该发票不存在！")
            activity?.finish()
            return
        }
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvCode), data.code)
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvCustomerName), data.customerName)
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvContractName), data.contractName);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvApplyUser), data.applyUser);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvInvoiceDate), data.invoiceDate);
        // The price goes through Util.formatPrice before being shown.
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvPrice), Util.formatPrice(data.price));
        // The label text depends on status. For example, status "REVERSE" gives the red-reversal
        // amount label, and any other value, including null, gives the invoicing amount label.
        if("REVERSE" == data.status) {
            requireView().findViewById<TextView>(R.id.tvPriceKey).text = "红冲金额        "
        } else {
            requireView().findViewById<TextView>(R.id.tvPriceKey).text = "开票金额        "
        }
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvRemark), data.remark);
        // invoiceType holds a key, so it is looked up in Util.invoiceTypeItemList to get the text
        // that is displayed.
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvInvoiceType), Util.getItemDataValueByKey(data.invoiceType, Util.invoiceTypeItemList));
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvTitle), data.title);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvTaxIdentNo), data.taxIdentNo);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvRegisterPhone), data.registerPhone);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvInvoiceAddress), data.invoiceAddress);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvDepositBank), data.depositBank);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvBankAccount), data.bankAccount);

        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvContact), data.contact);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvTelephone), data.telephone);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvSendAddress), data.sendAddress)
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvPostCode), data.postCode);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvCreateUser), data.createUser);
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvCreateTime), data.createTime);
        // After the last field, the same data is passed to InvoiceDetailActivity. The safe cast
        // skips this when some other activity hosts the fragment.
        Util.setTextWithPlaceholder(requireView().findViewById(R.id.tvUpdateTime), data.updateTime);

        (activity as? InvoiceDetailActivity)?.updateUI(data)
    }
}
