/*
 * Shows one receivable order, fetched by the id in the launching intent, with a header, a tabbed
 * pager of fragments and a title-bar menu whose actions depend on the order's type and status.
 * initModel observes MoneyViewModel LiveData and requests the detail. Each successful load stores
 * the entity, fills the header and runs switchStatus, whose result drives dropDownList. Menu taps
 * go through clickDialogItem, which records the label and then sends a view-model request, opens
 * AddReceivableOrderActivity, or confirms a delete. Submit and audit results reload the detail, a
 * successful delete closes the screen, and a RefreshCustomerDetail event also triggers a reload.
 */
package com.ixbebex.crm.ui.marketing.money

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.yalantis.ucrop.util.ScreenUtils
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ReceivableOrderDetailEntity
import com.ixbebex.crm.entity.RedOrderEntity
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshReceivableOrderList
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.DropDownBoxDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.MoneyViewModel

import kotlinx.android.synthetic.main.receivable_order_detail_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 回款详情
 */
class ReceivableOrderDetailActivity : BaseTitleActivity() {
    /**
     * Intent extra keys: ORDER_ID names the order to fetch, and ORDER_TYPE picks the tab layout
     * and whether getQueryReverse is requested.
     */
    companion object {
        const val ORDER_ID = "ORDER_ID"
        const val ORDER_TYPE = "ORDER_TYPE"
    }

    /**
     * Read once on first use; a missing extra becomes an empty string, and that is what
     * getReceiptOrderDetail then receives.
     */
    private val orderId: String by lazy { intent?.getStringExtra(ORDER_ID) ?: "" }
    /**
     * Taken from the intent, not the loaded data, so the tabs built in initFragment stay fixed
     * even though switchStatus later reads data.type. A missing or unrecognised value takes the
     * non-VEFIRY branches, which give two pages.
     */
    private val orderType: String by lazy { intent?.getStringExtra(ORDER_TYPE) ?: "" }
    /**
     * Placeholder until the first successful load overwrites it through switchStatus; the menu
     * cannot open before then because the title-bar click needs a loaded entity.
     */
    private var redReceiptStatus: RedReceiptStatus = RedReceiptStatus.WRITTEN_OFF_UN_SUBMITTED

    /** 更多操作列表 */
    private val dropDownList: () -> ArrayList<String> = {
        when (redReceiptStatus) {
            // Rebuilt on every call from the current redReceiptStatus and permissions, so a
            // reloaded order changes the menu. In the three unsubmitted states, submit is always
            // kept, while edit and delete are each dropped when their permission check returns
            // false.
            RedReceiptStatus.WRITTEN_OFF_UN_SUBMITTED,
            RedReceiptStatus.RED_PUNCH_UN_SUBMITTED,
            RedReceiptStatus.BAD_DEBTS_UN_SUBMITTED -> {
                arrayListOf("提交", "编辑", "删除").apply {
                    if (!AllAuthorityUtil.instant.getReceiptEdit.invoke()) {
                        remove("编辑")
                    }
                    if (!AllAuthorityUtil.instant.getReceiptDelete.invoke()) {
                        remove("删除")
                    }
                }
            }
            // Review states offer approve and reject with no per-item check; switchStatus instead
            // hides the whole title-bar menu area when the audit permission is missing.
            RedReceiptStatus.WRITTEN_OFF_PENDING_REVIEW,
            RedReceiptStatus.BAD_DEBTS_PENDING_REVIEW,
            RedReceiptStatus.RED_PUNCH_PENDING_REVIEW -> {
                arrayListOf("审核通过", "驳回")
            }
            // An audited write-off can be reversed only with reverse permission; otherwise the
            // empty list makes the load observer hide the more icon.
            RedReceiptStatus.WRITTEN_OFF_AUDITED -> {
                if (AllAuthorityUtil.instant.getReceiptReverse.invoke()) {
                    arrayListOf("红冲")
                } else {
                    arrayListOf()
                }
            }
            else -> {
                // Every other status, including UNKNOW and the audited or rejected states not
                // matched above, yields an empty menu.
                arrayListOf()
            }
        }
    }


    /**
     * Builds a new popup on every call. isDestroyOnDismiss and the dismiss callback reset dropDownDialog
     * to null, so the next tap creates a fresh one. Width is 40% of the screen, for example 1080
     * px gives 432.0.
     */
    private val dropDownPopupWindow = {
        XPopup.Builder(this).atView(titleBar)
                .isClickThrough(false)
                .dismissOnTouchOutside(true)
                .isDestroyOnDismiss(true)
                .asCustom(
                        DropDownBoxDialog(this).builder(
                                dismiss = { dropDownDialog = null },
                                callBack = { _: Int, type: String -> clickDialogItem(type) },
                                selectItem = { -1 },
                                // Off: a sortable row hands its sort direction to callBack instead of the label.
                                visibleSortUI = { false },
                                list = dropDownList,
                                //弹窗宽度
                                dialogMaxWidth = ScreenUtils.getScreenWidth(this) * 0.4,
                                marginEnd = 5f,
                                backgroundRes = R.drawable.shape_circle_8_bg_fff,
                                listTextSize = 16f
                        )
                )
    }

    /**
     * Non-null only while a popup is showing; the title-bar click uses it to choose between
     * building a new popup and dismissing the current one.
     */
    private var dropDownDialog: BasePopupView? = null

    /**
     * Last tapped menu label, set before any request is sent so the audit observer can put it in
     * its toast.
     */
    private var submitAuditStatus: String = ""

    /**
     * Dispatches on the exact label text produced by dropDownList; a label not listed here is
     * stored but triggers nothing.
     */
    private fun clickDialogItem(type: String) {
        submitAuditStatus = type
        when (type) {
            "审核通过" -> submitAuditStatus(true)
            "驳回" -> submitAuditStatus(false)
            "提交" -> submitReceivableOrder()
            "编辑" -> editData()
            "删除" -> deleteData()
            "红冲" -> redAction()
        }
    }

    /** 提交审核状态 */
    private fun submitAuditStatus(isSuccess: Boolean) {
        showLoadingDialog("请稍后...")
        // Uses the loaded entity's id, which is set whenever the menu could be opened, and sends
        // PASS for approve or REFUSE for reject.
        moneyViewModel.submitReceivableOrderAudit(receivableOrderDetailEntity?.id
                ?: "", if (isSuccess) "PASS" else "REFUSE")
    }

    /** 提交回款单 */
    private fun submitReceivableOrder() {
        // The submitReceivableOrderLiveData observer dismisses this dialog and reloads the detail
        // on success.
        showLoadingDialog("请稍后...")
        moneyViewModel.submitReceivableOrder(receivableOrderDetailEntity?.id ?: "")
    }


    /** 删除数据 */
    private fun deleteData() {
        // Asks for confirmation first; only the confirm button sends the delete, and the cancel
        // lambda does nothing.
        XPopup.Builder(this).asConfirm(
                "",
                "是否确定删除当前回款单？", "取消", "确认",
                object : OnConfirmListener {
                    override fun onConfirm() {
                        // Deletes by the id from the launching intent; the delReceiptLiveData
                        // observer closes the screen on success.
                        moneyViewModel.delReceipt(intent.getStringExtra(ORDER_ID)!!)
                    }
                }, {

        }, false, R.layout.dialog_layout).show()
    }

    /**
     * Scoped to this activity and created on first access; every request and observer on this
     * screen goes through this one instance.
     */
    private val moneyViewModel: MoneyViewModel by lazy { ViewModelProvider(this).get(MoneyViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view properties and
        // findViewById look up views in it.
        setContentView(R.layout.receivable_order_detail_activity)
        initView()
        initModel()
        // Registered after setup, so a refresh event finds the views and observers ready;
        // onDestroy unregisters it so the destroyed activity is not called.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; the event's contents are ignored, and any such event reloads
     * this order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshCustomerDetail) {
        updateDetailData()
    }

    /** 更新数据 */
    private fun updateDetailData() {
        // The result arrives through receivableOrderDetailLiveData, whose observer re-renders the
        // header and recomputes the menu.
        moneyViewModel.getReceiptOrderDetail(orderId)
        // The reverse query is sent only for the intent's VEFIRY type, which is also the type that
        // gets the extra RedFragment page.
        if (orderType == "VEFIRY") moneyViewModel.getQueryReverse(orderId)
    }

    private fun initView() {
        //回款单详情
        titleBarTitle.text = "回款单详情"
        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)
        // Taps before the first successful load are ignored; after that, each tap opens a freshly
        // built popup or dismisses the one showing.
        titleBarRightImg.setOnClickListener {
            if (receivableOrderDetailEntity != null) {
                if (dropDownDialog == null) {
                    dropDownDialog = dropDownPopupWindow()
                    dropDownDialog?.show()
                } else {
                    dropDownDialog?.dismiss()
                }
            }
        }
        //初始化切换
        initFragment(orderType)
        //点击展开
        Util.showClipPopup(this, findViewById(R.id.tvReceiptName))
        Util.showClipPopup(this, findViewById(R.id.tvContractName))
        Util.showClipPopup(this, findViewById(R.id.tvCustomer))
        Util.showClipPopup(this, findViewById(R.id.tvReceivableDate))
        Util.showClipPopup(this, findViewById(R.id.tvMoney))
        Util.showClipPopup(this, findViewById(R.id.tvChangeName))
    }

    /** 数据编辑 */
    private fun editData() {
        // Does nothing until the detail has loaded; otherwise it opens AddReceivableOrderActivity
        // in edit mode with the whole loaded entity as ORDER_DATA.
        receivableOrderDetailEntity?.let { receivableOrderDetailEntity ->
            val intent = Intent(this, AddReceivableOrderActivity::class.java)
            intent.putExtra("ORDER_DATA", receivableOrderDetailEntity)
            intent.putExtra("IS_EDIT", true)
            startActivity(intent)
        }
    }

    /** 红冲、坏账 */
    private fun redAction() {
        // Copies the fields a reversal needs into a RedOrderEntity, with receiptPlans turned into
        // a new mutable list, then opens AddReceivableOrderActivity with ORDER_TYPE set to
        // RED_ORDER.
        receivableOrderDetailEntity?.let { receivableOrderDetailEntity ->
            val redOrderEntity = RedOrderEntity(
                    receivableOrderDetailEntity.id,
                    receivableOrderDetailEntity.customerId,
                    receivableOrderDetailEntity.customerName,
                    receivableOrderDetailEntity.contractId,
                    receivableOrderDetailEntity.contractName,
                    receivableOrderDetailEntity.receiptPlans.toMutableList(),
                    receivableOrderDetailEntity.availablePrice,
                    receivableOrderDetailEntity.code)
            val intent = Intent(this, AddReceivableOrderActivity::class.java)
            intent.putExtra("ORDER_TYPE", "RED_ORDER")
            intent.putExtra("RED_DATA", redOrderEntity)
            startActivity(intent)
        }
    }


    /**
     * Used for the pending-review states: the menu area stays visible only when the audit
     * permission check returns true.
     */
    private fun receiptAuthorityGoneMoreView() {
        titleBarRightLayout.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getReceiptAudit.invoke())
    }

    /**
     * Maps the server type and status strings to a RedReceiptStatus by comparing each against an
     * enum value, and sets the menu area's visibility along the way. It starts from VISIBLE so a
     * reload never keeps an earlier GONE, and branches with no action hide it. An unmatched type
     * or status returns UNKNOW with the area visible, but the empty menu then makes the load
     * observer hide titleBarRightImg.
     */
    private fun switchStatus(type: String, status: String, availablePrice: String): RedReceiptStatus {
        titleBarRightLayout.visibility = View.VISIBLE
        when (type) {
            "VEFIRY" -> {
                when (status) {
                    //未提交
                    RedReceiptStatus.WRITTEN_OFF_UN_SUBMITTED.value -> {
                        return RedReceiptStatus.WRITTEN_OFF_UN_SUBMITTED
                    }
                    //核销审核中
                    RedReceiptStatus.WRITTEN_OFF_PENDING_REVIEW.value -> {
                        receiptAuthorityGoneMoreView()
                        return RedReceiptStatus.WRITTEN_OFF_PENDING_REVIEW
                    }
                    //核销已审核
                    RedReceiptStatus.WRITTEN_OFF_AUDITED.value -> {
                        //当可用金额为0时全部红冲完毕，不再显示
                        if ((availablePrice?.toDoubleOrNull()?.toInt()
                                        ?: 0) == 0) titleBarRightLayout.visibility = View.GONE
                        // availablePrice is cut to a whole number before the zero check: "0.5"
                        // gives 0 and hides the area, "12.3" gives 12 and keeps it, and an
                        // unparseable value also counts as 0.
                        return RedReceiptStatus.WRITTEN_OFF_AUDITED
                    }
                    //核销驳回
                    RedReceiptStatus.WRITTEN_OFF_REJECTED.value -> {
                        titleBarRightLayout.visibility = View.GONE
                        return RedReceiptStatus.WRITTEN_OFF_REJECTED
                    }
                    else -> {
                        return RedReceiptStatus.UNKNOW
                    }
                }
            }
            "BAD_DEBT" -> {
                when (status) {
                    //未提交
                    RedReceiptStatus.BAD_DEBTS_UN_SUBMITTED.value -> {
                        return RedReceiptStatus.BAD_DEBTS_UN_SUBMITTED
                    }
                    //回坏账审核中
                    RedReceiptStatus.BAD_DEBTS_PENDING_REVIEW.value -> {
                        receiptAuthorityGoneMoreView()
                        return RedReceiptStatus.BAD_DEBTS_PENDING_REVIEW
                    }
                    //回坏账已审核
                    RedReceiptStatus.BAD_DEBTS_AUDITED.value -> {
                        // Audited and rejected bad-debt orders have no menu actions.
                        titleBarRightLayout.visibility = View.GONE
                        return RedReceiptStatus.BAD_DEBTS_AUDITED
                    }
                    //回坏账驳回
                    RedReceiptStatus.BAD_DEBTS_REJECTED.value -> {
                        titleBarRightLayout.visibility = View.GONE
                        return RedReceiptStatus.BAD_DEBTS_REJECTED
                    }
                    else -> {
                        return RedReceiptStatus.UNKNOW
                    }
                }
            }
            "REVERSE" -> {
                when (status) {
                    //未提交
                    RedReceiptStatus.RED_PUNCH_UN_SUBMITTED.value -> {
                        return RedReceiptStatus.RED_PUNCH_UN_SUBMITTED
                    }
                    //红冲审核中
                    RedReceiptStatus.RED_PUNCH_PENDING_REVIEW.value -> {
                        receiptAuthorityGoneMoreView()
                        return RedReceiptStatus.RED_PUNCH_PENDING_REVIEW
                    }
                    //红冲已审核
                    RedReceiptStatus.RED_PUNCH_AUDITED.value -> {
                        titleBarRightLayout.visibility = View.GONE
                        return RedReceiptStatus.RED_PUNCH_AUDITED
                    }
                    //红冲驳回
                    RedReceiptStatus.RED_PUNCH_REJECTED.value -> {
                        titleBarRightLayout.visibility = View.GONE
                        return RedReceiptStatus.RED_PUNCH_REJECTED
                    }
                    else -> {
                        return RedReceiptStatus.UNKNOW
                    }
                }
            }
            else -> return RedReceiptStatus.UNKNOW
        }
    }

    /**
     * Set only by a successful load with a non-zero id; while it is null, the more button and the
     * edit and reversal actions do nothing.
     */
    var receivableOrderDetailEntity: ReceivableOrderDetailEntity? = null

    private fun initModel() {
        // 回款单详情
        moneyViewModel.receivableOrderDetailLiveData.observe(this, Observer {
            // Only SUCCESS is handled; loading and error states of the detail request leave the
            // screen unchanged.
            when (it.status) {
                Status.SUCCESS -> {
                    // Null data, a non-numeric id and the id "0" all resolve to 0; for example, id
                    // "abc" becomes null and then 0, so the screen shows a toast and closes.
                    if (it.data?.id?.toIntOrNull() ?: 0 == 0) {
                        CallBack.errorToask("该回款单不存在！")
                        finish()
                        return@Observer
                    }

                    it.data?.let { data ->
                        receivableOrderDetailEntity = data
                        findViewById<TextView>(R.id.tvReceiptName).text = data.code
                        findViewById<TextView>(R.id.tvContractName).text = data.contractName
                        findViewById<TextView>(R.id.tvCustomer).text = data.customerName
                        findViewById<TextView>(R.id.tvReceivableDate).text = data.repayDate
                        val leaderName = "负责人：${data.leaderName}"
                        findViewById<TextView>(R.id.tvChangeName).text = leaderName

                        //判断普通回款单还是红冲单
                        redReceiptStatus = switchStatus(data.type, data.status, data.availablePrice)
                        // redReceiptStatus is assigned on the line above because dropDownList
                        // reads it; an empty menu hides the more icon.
                        titleBarRightImg.visibility = if (dropDownList().isNullOrEmpty()) View.GONE else View.VISIBLE

                        // Header wording follows data.type, while the tabs were fixed earlier from
                        // the intent's ORDER_TYPE; an unknown type leaves tvOrderStatut and
                        // tvMoney unchanged.
                        when (data.type) {
                            "VEFIRY" -> {
                                //普通回款单
                                findViewById<TextView>(R.id.tvOrderStatut).visibility = View.GONE
                                findViewById<TextView>(R.id.tvMoney).text = "核销金额：${data.price}"
                            }
                            "REVERSE" -> {
                                //红冲单
                                findViewById<TextView>(R.id.tvOrderStatut).text = "红冲"
                                findViewById<TextView>(R.id.tvOrderStatut).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvMoney).text = "红冲金额：${data.price}"

                            }
                            "BAD_DEBT" -> {
                                //坏账
                                findViewById<TextView>(R.id.tvOrderStatut).text = "坏账"
                                findViewById<TextView>(R.id.tvOrderStatut).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvMoney).text = "坏账金额：${data.price}"
                            }
                        }
                    }
                }
                else -> {
                }
            }
        })

        //删除
        moneyViewModel.delReceiptLiveData.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // Tells any RefreshReceivableOrderList subscriber about the delete before this
                    // screen closes.
                    EventBus.getDefault().post(RefreshReceivableOrderList("Detail"))
                    finish()
                }
                else -> {}
            }
        })

        // The only initial detail request; later loads come from updateDetailData after submit,
        // audit or a refresh event.
        moneyViewModel.getReceiptOrderDetail(orderId)

        //提交回款单
        moneyViewModel.submitReceivableOrderLiveData.observe(this, Observer {
            // Three separate checks on the same status: any non-LOADING result closes the loading
            // dialog, SUCCESS shows a toast and reloads, and ERROR shows the server message or an
            // empty string.
            when (it.status) {
                Status.LOADING -> {

                }
                else -> {
                    dismissLoadingDialog()
                }
            }
            when (it.status) {
                Status.SUCCESS -> {
                    CallBack.errorToask("提交成功")
                    // Reloading lets switchStatus pick up the order's new state, which replaces
                    // the menu items.
                    updateDetailData()
                }
                else -> {}
            }
            when (it.status) {
                Status.ERROR -> {
                    CallBack.errorToask(it.message.orEmpty())
                }
                else -> {}
            }
        })

        //审核
        moneyViewModel.submitReceivableOrderAuditLiveData.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                else -> {
                    dismissLoadingDialog()
                }
            }
            when (it.status) {
                Status.SUCCESS -> {
                    // The toast is the tapped label plus "成功"; for example, "驳回" becomes "驳回成功".
                    CallBack.errorToask("$submitAuditStatus".plus("成功"))
                    updateDetailData()
                }
                else -> {}
            }
            when (it.status) {
                Status.ERROR -> {
                    CallBack.errorToask(it.message.orEmpty())
                }
                else -> {}
            }
        })
    }


    /**
     * Wires the three tab headers to pager pages. For VEFIRY the pages are data, RedFragment and
     * enclosure at 0, 1 and 2; for any other type the team tab is hidden and the enclosure tab
     * points at page 1.
     */
    private fun initFragment(type: String) {
        findViewById<RelativeLayout>(R.id.relativeData).setOnClickListener {
            viewPager.currentItem = 0
        }
        findViewById<RelativeLayout>(R.id.relativeTeam).setOnClickListener {
            viewPager.currentItem = 1
        }
        findViewById<RelativeLayout>(R.id.relativeEnclosure).setOnClickListener {
            if (type == "VEFIRY") {
                viewPager.currentItem = 2
            } else {
                viewPager.currentItem = 1
            }
        }
        // Anything other than VEFIRY or REVERSE, including an empty type, gets the bad-debt date
        // wording.
        if (type == "VEFIRY") {
            findViewById<TextView>(R.id.tvReplayData).text = "回款日期："
            findViewById<RelativeLayout>(R.id.relativeTeam).visibility = View.VISIBLE
        } else if (type == "REVERSE") {
            findViewById<TextView>(R.id.tvReplayData).text = "红冲日期："
            findViewById<RelativeLayout>(R.id.relativeTeam).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvReplayData).text = "坏账日期："
            findViewById<RelativeLayout>(R.id.relativeTeam).visibility = View.GONE
        }
        if (type == "VEFIRY") {
            moneyViewModel.getQueryReverse(orderId)
        }
        // getItem returns a new fragment each time it is called; the adapter calls it when a page
        // is needed.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        CustomerDataFragment()
                    }
                    1 -> {
                        // For VEFIRY, page 1 is RedFragment; otherwise it is the enclosure page,
                        // which the count of 2 makes the last page.
                        if (type == "VEFIRY") {
                            RedFragment()
                        } else {
                            CustomerEnclosureFragment()
                        }
                    }
                    else -> {
                        CustomerEnclosureFragment()
                    }
                }
            }

            // Must agree with getItem and the tab click handlers: 3 pages for VEFIRY, 2 otherwise.
            override fun getCount(): Int {
                return if (type == "VEFIRY") {
                    3
                } else {
                    2
                }
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            @SuppressLint("ResourceAsColor")
            override fun onPageSelected(position: Int) {
                // Marks the selected page's header with a visible underline, bold text and a
                // darker colour, and resets the other headers.
                when (position) {
                    0 -> {
                        lineData.visibility = View.VISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.INVISIBLE
                        tvData.paint.isFakeBoldText = true
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = false
                        tvData.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_222))
                        tvTeam.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_666))
                        tvEnclosure.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_666))
                    }
                    // For non-VEFIRY types, page 1 is the enclosure page, so the enclosure header
                    // is highlighted instead of the hidden team header.
                    1 -> {
                        if (type == "VEFIRY") {
                            lineData.visibility = View.INVISIBLE
                            lineTeam.visibility = View.VISIBLE
                            lineEnclosure.visibility = View.INVISIBLE
                            tvData.paint.isFakeBoldText = false
                            tvTeam.paint.isFakeBoldText = true
                            tvEnclosure.paint.isFakeBoldText = false
                            tvData.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_666))
                            tvTeam.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_222222))
                            tvEnclosure.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_666))
                        } else {
                            lineData.visibility = View.INVISIBLE
                            lineTeam.visibility = View.INVISIBLE
                            lineEnclosure.visibility = View.VISIBLE
                            tvData.paint.isFakeBoldText = false
                            tvTeam.paint.isFakeBoldText = false
                            tvEnclosure.paint.isFakeBoldText = true
                            tvData.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_666))
                            tvTeam.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_666))
                            tvEnclosure.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_222222))
                        }
                    }
                    // Page 2 exists only for VEFIRY and is the enclosure page.
                    2 -> {
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.VISIBLE
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = true
                        tvData.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_666))
                        tvEnclosure.setTextColor(ContextCompat.getColor(this@ReceivableOrderDetailActivity, R.color.c_222222))
                    }
                }
            }
        })
    }
}
