/*
 * Shows one invoice as a header plus two ViewPager tabs, one for data and one for attachments,
 * each backed by a fragment keyed by the invoice id. onCreate builds the views and then observes
 * three ViewModel LiveData streams, for delete, abandon and restore. A title-bar popup either
 * opens an edit activity or starts one of those ViewModel calls, and the matching observer toasts
 * the result and then refreshes the screen or closes it. The header and mInvoiceDetailInfo are
 * filled only through updateUI. EventBus is registered in initView and unregistered in onDestroy,
 * so RefreshInvoiceDetailInfoEvent refreshes this screen while it exists.
 */
package com.ixbebex.crm.ui.marketing.invoice

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.entity.RefreshInvoiceDetailInfoEvent
import com.ixbebex.crm.entity.RefreshInvoiceListEvent
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.invoice.fragment.InvoiceDetailAttachmentFragment
import com.ixbebex.crm.ui.marketing.invoice.fragment.InvoiceDetailDataFragment
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.InvoiceViewModel
import com.ixbebex.crm.widget.InvoiceDetailMorePopup

import kotlinx.android.synthetic.main.activity_invoice_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceDetailActivity : BaseTitleActivity() {

    /**
     * Read from the "INVOICE_ID" extra. If the extra is absent, toString on the null value yields
     * the text "null", and that text is what the fragments and ViewModel calls receive.
     */
    private lateinit var mInvoiceId: String
    /**
     * Assigned only in updateUI. Any code that may run before then must check isInitialized, as
     * the title-bar click does; showPopUpWindow relies on that check having passed.
     */
    private lateinit var mInvoiceDetailInfo: InvoiceDetailInfo

    private val mInvoiceViewModel: InvoiceViewModel by lazy {
        ViewModelProvider(this).get(InvoiceViewModel::class.java)
    }

    /**
     * Index 0 is the data fragment and index 1 the attachment fragment. onPageSelected and the two
     * tab click handlers use the same positions.
     */
    private var mFragmentList: MutableList<BaseFragment> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_detail)
        initView()
        initViewModel()

    }

    private fun initView() {
        // Registration must come before any RefreshInvoiceDetailInfoEvent this screen should react
        // to; onDestroy undoes it.
        EventBus.getDefault().register(this)

        mInvoiceId = intent.getStringExtra("INVOICE_ID").toString()

        titleBarTitle.text = "发票详情"

        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)

        titleBarRightLayout.setOnClickListener {
            // Does nothing until updateUI has stored the details, and then only when
            // invoiceUnOperationAuthority allows it. updateUI uses the same check to show or hide
            // this layout.
            if (this::mInvoiceDetailInfo.isInitialized &&
                AllAuthorityUtil.instant.invoiceUnOperationAuthority(mInvoiceDetailInfo)){
                showPopUpWindow()
            }
        }

        // The order of these adds fixes the tab order; swapping them would desynchronise the tab
        // highlight in onPageSelected.
        mFragmentList.add(InvoiceDetailDataFragment.newInstance(mInvoiceId))
        mFragmentList.add(InvoiceDetailAttachmentFragment.newInstance(mInvoiceId))


        // instantiateItem stores the instance it returns, new or restored, in mFragmentList, so
        // refreshUI reaches the fragments actually shown.
        viewPager.adapter = object :
            FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            // Hands out the prebuilt instance; the state adapter calls this only when it has no
            // saved fragment for the position.
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                mFragmentList[position] = fragment as BaseFragment
                return fragment
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }

        }

        // With two pages the limit is 2, so both fragments stay created and both receive refreshUI
        // instead of being rebuilt on swipe.
        viewPager.offscreenPageLimit = mFragmentList.size

        viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only positions 0 and 1 are styled; a third page would need its own branch or it
            // would leave the previous highlight in place.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        lineData.visibility = View.VISIBLE
                        lineAttachment.visibility = View.INVISIBLE
                        tvData.paint.isFakeBoldText = true
                        tvAttachment.paint.isFakeBoldText = false
                        tvData.setTextColor(ContextCompat.getColor(this@InvoiceDetailActivity, R.color.c_222))
                        tvAttachment.setTextColor(ContextCompat.getColor(this@InvoiceDetailActivity, R.color.c_666))
                    }
                    1 -> {
                        lineData.visibility = View.INVISIBLE
                        lineAttachment.visibility = View.VISIBLE
                        tvData.paint.isFakeBoldText = false
                        tvAttachment.paint.isFakeBoldText = true
                        tvData.setTextColor(ContextCompat.getColor(this@InvoiceDetailActivity, R.color.c_666))
                        tvAttachment.setTextColor(ContextCompat.getColor(this@InvoiceDetailActivity, R.color.c_222))
                    }
                }
            }

        })


        relativeData.setOnClickListener {
            viewPager.currentItem = 0
        }

        relativeAttachment.setOnClickListener {
            viewPager.currentItem = 1
        }

        //默认选中资料 加粗
        tvData.paint.isFakeBoldText = true

        // Each header field written by updateUI gets the same Util.showClipPopup setup.
        Util.showClipPopup(this,tvCode)

        Util.showClipPopup(this,tvStatus)

        Util.showClipPopup(this,tvContractName)

        Util.showClipPopup(this,tvCustomerName)

        Util.showClipPopup(this,tvInvoiceDate)

        Util.showClipPopup(this,tvApplyUser)

        Util.showClipPopup(this,tvPrice)


    }

    private fun initViewModel() {

        // All three observers share one pattern: LOADING opens the dialog, SUCCESS closes it and
        // acts, and ERROR only closes it without any message here.
        mInvoiceViewModel.abandonInvoiceLiveData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                ToastUtils.s(this@InvoiceDetailActivity, "作废成功")
                // Abandon changes the invoice status, so the fragments reload and the list screen
                // is told to refresh.
                refreshUI()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }

        })


        mInvoiceViewModel.restoreInvoiceLiveData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                ToastUtils.s(this@InvoiceDetailActivity, "还原成功")
                refreshUI()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }

        })


        // Deletion ends with finish instead of refreshUI, because the invoice no longer exists.
        // The list refresh is posted first so the previous screen already reflects the removal.
        mInvoiceViewModel.deleteInvoiceLiveData.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                ToastUtils.s(this@InvoiceDetailActivity, "删除成功")
                notifyRefreshInvoiceList()
                finish()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }

        })
    }

    /**
     * Carries no payload; receivers only learn that the invoice list changed.
     */
    private fun notifyRefreshInvoiceList() {
        EventBus.getDefault().post(RefreshInvoiceListEvent())
    }


    private fun showPopUpWindow() {
        // The popup is built from the current details each time, so the options it offers follow
        // the latest data given to updateUI.
        val invoiceDetailMorePopup = InvoiceDetailMorePopup(this, mInvoiceDetailInfo)

        XPopup.Builder(this)
            .atView(titleBarRightImg)
            .asCustom(invoiceDetailMorePopup)
            .show()

        invoiceDetailMorePopup.listener = {
            when (it) {
                InvoiceDetailMorePopup.InvoiceStatus.EDIT -> {
                    // Editing a "REVERSE" invoice opens the inverse editor. Any other status, for
                    // example "INVALID", opens the general editor. Both receive true as the third
                    // argument.
                    if (mInvoiceDetailInfo.status == "REVERSE") {
                        InverseInvoiceCreateOrEditActivity.start(
                            this@InvoiceDetailActivity,
                            mInvoiceDetailInfo, true
                        )
                    } else {
                        GeneralInvoiceCreateOrEditActivity.start(
                            this@InvoiceDetailActivity,
                            mInvoiceDetailInfo, true
                        )
                    }

                }
                // Here the inverse editor is started without the true argument that the EDIT
                // branch passes.
                InvoiceDetailMorePopup.InvoiceStatus.INVERSE -> {
                    InverseInvoiceCreateOrEditActivity.start(
                        this@InvoiceDetailActivity,
                        mInvoiceDetailInfo
                    )
                }
                InvoiceDetailMorePopup.InvoiceStatus.DELETE -> {
                    // These three actions report back only through the observers set up in
                    // initViewModel.
                    mInvoiceViewModel.deleteInvoice(mInvoiceId)
                }
                InvoiceDetailMorePopup.InvoiceStatus.INVALID -> {
                    mInvoiceViewModel.abandonInvoice(mInvoiceId)
                }
                InvoiceDetailMorePopup.InvoiceStatus.RESTORE -> {
                    mInvoiceViewModel.revertInvoice(mInvoiceId)
                }
            }

        }

    }

    /**
     * Stores the data first so that the menu click and the popup can use it, then sets the menu
     * visibility and fills the header. For a "NORMAL" invoice the badge is INVISIBLE, not GONE, so
     * its space is kept. A status other than the three handled leaves the previous price label and
     * badge unchanged.
     */
    fun updateUI(data: InvoiceDetailInfo) {
        mInvoiceDetailInfo = data
        titleBarRightLayout.visibility =
            viewVisibleOrGone(AllAuthorityUtil.instant.invoiceUnOperationAuthority(data))
        tvCode.text = data.code

        when (data.status) {
            "NORMAL" -> {
                tvPriceKey.text = "开票金额："
                llStatus.visibility = View.INVISIBLE
            }
            "INVALID" -> {
                tvPriceKey.text = "开票金额："
                llStatus.visibility = View.VISIBLE
                llStatus.setBackgroundResource(R.drawable.shape_btn_type_gray)
                tvStatus.text = "已作废"
                tvStatus.setTextColor(resources.getColor(R.color.c_222))
            }
            "REVERSE" -> {
                // For reversed invoices the price is labelled as the reversal amount, and the
                // badge turns red.
                tvPriceKey.text = "红冲金额："
                llStatus.visibility = View.VISIBLE
                llStatus.setBackgroundResource(R.drawable.shape_btn_type_red)
                tvStatus.text = "红冲"
                tvStatus.setTextColor(resources.getColor(R.color.c_FF4038))
            }

        }

        tvContractName.text = data.contractName
        tvCustomerName.text = data.customerName
        tvInvoiceDate.text = data.invoiceDate
        tvApplyUser.text = data.applyUser
        // Price text goes through Util.formatPrice, unlike the other fields, which are set raw.
        tvPrice.text = Util.formatPrice(data.price)
    }

    /**
     * Posts the list refresh, then calls refreshUI on each fragment. Because instantiateItem
     * replaces the list entries, these are the instances actually shown.
     */
    override fun refreshUI() {
        notifyRefreshInvoiceList()
        mFragmentList.forEach {
            it.refreshUI()
        }
    }

    /**
     * Delivered on the main thread, so the fragment refreshes it triggers run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(refreshEvent: RefreshInvoiceDetailInfoEvent) {
        refreshUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

}
