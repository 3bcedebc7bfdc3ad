/*
 * Shows a paged, pull-to-refresh list of customer contacts that it loads through
 * CContactViewModel.initCContactList, sending the current data type, customer id, page number and
 * sort column and rule. Pull-to-refresh, the type selector, the time-sort popup and a
 * RefreshCContactList event each set pageNo to 1 before calling initCContact, while load-more
 * keeps the current pageNo. The cContactList observer then replaces or appends records and moves
 * pageNo forward. Tapping a row opens the detail screen; the more button opens a bottom popup
 * whose edit and delete entries depend on permissions. A delete stores its row in mDeletePosition
 * so the delete observer can remove that row once the request succeeds.
 */
package com.ixbebex.crm.ui.marketing.customer_contact

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.BusinessConfigure
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.RefreshCContactList
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerDialog
import com.ixbebex.crm.ui.marketing.customer.ChoiceTimeDialog
import com.ixbebex.crm.ui.marketing.customer_contact.adapter.CContactListAdapter
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.FilterPopupWindowDialog
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.widget.CustomBottomPopup

import java.util.LinkedList

import kotlinx.android.synthetic.main.activity_c_contact_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 客户联系人列表
class CContactListActivity : BaseActivity() {
    /**
     * Taken from the PAGE_TYPE extra; initView only checks whether it is non-empty, and if so
     * shows the type selector instead of the plain title.
     */
    private var pageType: String? = null
    /**
     * Taken from the CUSTOMER_ID extra and passed unchanged into every list request; it is null
     * when the extra is absent.
     */
    private var customerId: String? = null
    private lateinit var cContactAdapter: CContactListAdapter
    /**
     * True means a LOADING status shows the loading dialog. Pull-refresh and load-more set it to
     * false because the refresh layout already shows progress, and both success and error set it
     * back to true.
     */
    private var isRefreshLoad = true
    /**
     * -1 means no delete is pending; the delete observer acts only when this is a valid index of
     * cContactList.
     */
    private var mDeletePosition = -1
    private var sortRule = "DESC"
    /**
     * Copied onto each loaded record's timeType, and sent as the sort column of every request.
     */
    private var sortColumn = "updateTime"
    /**
     * The page the next request asks for; it advances by one after each successful load that has
     * records.
     */
    private var pageNo = 1
    private var cContactList = mutableListOf<CContact>()
    private var itemDataList = LinkedList<ItemData>()
    private var choiceCustomerDialog: ChoiceCustomerDialog? = null
    private var dataType: String? = null
    private var choiceTimeDialog: ChoiceTimeDialog? = null

    /**
     * An index into both filterTime and filterTypeTime, which are parallel lists (label at i,
     * column name at i); 2 matches the default sortColumn "updateTime".
     */
    private var selectPosition = 2
    private var filterTime = arrayListOf("创建时间", "最近跟进时间", "最后修改时间")
    private var filterTypeTime = arrayListOf("createTime", "followUpTime", "updateTime")
    /**
     * Non-null while the sort popup is open; the popup's dismiss callback sets it back to null, so
     * clicking linearCreateTime toggles the popup.
     */
    private var filterDialog: BasePopupView? = null

    private val cContactViewModel: CContactViewModel by lazy {
        ViewModelProvider(this).get(CContactViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_contact_list)
        val bar = ImmersionBar.with(this)
        bar.transparentBar()
        bar.statusBarColor(R.color.c_FFF)
        bar.statusBarDarkFont(true,0.2f)
        bar.titleBarMarginTop(this.findViewById<RelativeLayout>(R.id.rlToolbar))
        bar.fullScreen(false)
        bar.init()
        // Both extras are read before initView, because initView branches on pageType and sends
        // the first request with customerId.
        pageType = intent.getStringExtra("PAGE_TYPE")
        customerId = intent.getStringExtra("CUSTOMER_ID")
        // Registered here and unregistered in onDestroy, so Event runs only while the activity
        // exists.
        EventBus.getDefault().register(this)
        initView()
        initViewModel()
        initAdapter()
    }

    private fun initAdapter() {
        // The adapter gets the same list instance, so cContactList is changed in place and never
        // reassigned; each change is followed by a notify call.
        cContactAdapter = CContactListAdapter(this, cContactList)
        cContactRecyclerView.layoutManager = LinearLayoutManager(this)
        cContactRecyclerView.adapter = cContactAdapter
        // item 点击
        cContactAdapter.onClick = {
            val v: Intent = Intent(this, CContactDetailActivity::class.java)
            v.putExtra("C_CONTACT_ID", cContactList[it].id)
            v.putExtra("CUSTOMER_ID", cContactList[it].customerId)
            startActivity(v)
        }
        // 更多点击
        cContactAdapter.onMoreClick = { position ->
            itemDataList.clear()
            if (AllAuthorityUtil.instant.getContactsEdit()) {
                // Entries are added only with the matching permission, so the popup can open with
                // no entries at all.
                itemDataList.add(ItemData("editor", "编辑"))
            }
            if (AllAuthorityUtil.instant.getContactsDelete()) {
                itemDataList.add(ItemData("delete", "删除"))
            }
            val popup = CustomBottomPopup(this, itemDataList)
            popup.listener = {
                if (it.type == "editor") {
                    val editIntent = Intent(this, CContactCreateActivity::class.java)
                    // The edit screen gets the whole contact object, not just its id.
                    editIntent.putExtra("C_CONTACT_DATA", cContactList[position])
                    startActivity(editIntent)
                }
                if (it.type == "delete") {
                    // The row is remembered before the request, because the delete observer gets
                    // only a status and needs the row to remove.
                    mDeletePosition = position
                    cContactViewModel.deleteCCustomerData(cContactList[position].id)
                }
            }
            XPopup.setShadowBgColor(Color.parseColor("#50000000"))
            XPopup.Builder(this)
                .atView(cContactRecyclerView)
                .asCustom(popup)
                .show()
        }
    }

    private fun initViewModel() {
        cContactViewModel.cContactList.observe(this, {
            if (it.status == Status.LOADING && isRefreshLoad) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isRefreshLoad = true
                val cContact = it.data
                if (cContact != null) {
                    // noMoreData is true whenever the response's total and size fields differ.
                    cContactAdapter.noMoreData = it.data!!.total != it.data!!.size
                    // Page 1 replaces the list; later pages are appended after finishLoadMore.
                    if (pageNo == 1) {
                        cContactList.clear()
                        smartRefresh.finishRefresh()
                        if (it.data!!.records.size <= 0) {
                            noData.visibility = View.VISIBLE
                            cContactRecyclerView.visibility = View.GONE
                            smartRefresh.setEnableLoadMore(false)
                            // On an empty first page the method returns before pageNo++, so pageNo
                            // stays 1 and load-more is switched off.
                            return@observe
                        } else {
                            noData.visibility = View.GONE
                            cContactRecyclerView.visibility = View.VISIBLE
                            smartRefresh.setEnableLoadMore(true)

                        }
                    } else {
                        smartRefresh.finishLoadMore()
                    }
                    if (cContact != null) {
                        for (i in cContact.records) {
                            // Every row is stamped with the active sort column, so rows from one
                            // request all carry the same time type.
                            i.timeType = sortColumn
                        }
                    }

                    // For example, after page 1 loads, pageNo becomes 2 and the next load-more
                    // asks for page 2.
                    pageNo++
                    cContactList.addAll(cContact.records)
                    cContactAdapter.notifyDataSetChanged()
                }
            }
            // pageNo is not changed on error, so the next refresh or load-more asks for the same
            // page again.
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                if (pageNo == 1) {
                    smartRefresh.finishRefresh()
                } else {
                    smartRefresh.finishLoadMore()
                }
                isRefreshLoad = true
            }
        })
        cContactViewModel.deleteCContactData.observe(this, {
            if (it.status == Status.LOADING) {
            }
            // The index check skips removal when mDeletePosition is -1 or past the end of the
            // list.
            if (it.status == Status.SUCCESS && mDeletePosition in cContactList.indices) {
                cContactList.removeAt(mDeletePosition)
                cContactAdapter.notifyItemRemoved(mDeletePosition)
                cContactAdapter.notifyDataSetChanged()
                mDeletePosition = -1
            }
            if (it.status == Status.ERROR) {
            }
        })
    }

    private fun initView() {
        when {
            !pageType.isNullOrEmpty() -> {
                linearSelect.visibility = android.view.View.VISIBLE
                tvTitle.visibility = android.view.View.GONE
            }
            else -> {
                linearSelect.visibility = android.view.View.GONE
                tvTitle.visibility = android.view.View.VISIBLE
            }
        }

        imgBack.setOnClickListener {
            finish()
        }
        // The checked entry sets the first title and dataType; if several are checked the last one
        // wins, and if none is checked dataType stays null.
        for (i in BusinessConfigure.selectCContactList) {
            if (i.check) {
                tvSelectTitle.text = i.name
                dataType = i.type
            }

        }
        smartRefresh.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Load-more does not reset pageNo, so it asks for the page after the last successful
            // one.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad = false
                initCContact()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                isRefreshLoad = false
                initCContact()
            }
        })
        //选择想要查询的内容
        linearSelect.setOnClickListener {
            showCCustomerTypeDialog()
        }

        linearCreateTime.setOnClickListener {
            if (filterDialog == null) {
                filterDialog = filterPopupWindow()
                filterDialog?.show()
            } else {
                filterDialog?.dismiss()
            }
        }

        // First request, sent with pageNo 1, "updateTime" and "DESC".
        initCContact()

        imgAdd.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getContactsAdd())

        // 点击添加
        imgAdd.setOnClickListener {
            val v: Intent = Intent(this, CContactCreateActivity::class.java)

            startActivity(v)
        }
        // search
        imgSearch.setOnClickListener {
            val searchIntent: Intent = Intent(this, CContactSearchActivity::class.java)
            startActivity(searchIntent)
        }
    }

    /**
     * Builds a new sort popup each time, since it is destroyed on dismiss. Picking position 0 with
     * "ASC" sets sortColumn to "createTime" and the title to "创建时间", shows the up-arrow icon, and
     * reloads from page 1. Both "DESC" and "Desc" count as descending.
     */
    private var filterPopupWindow: () -> BasePopupView = {
        XPopup.Builder(this)
            .atView(linearTab)
            .isClickThrough(true)
            .dismissOnTouchOutside(false)
            .isDestroyOnDismiss(true)
            .asCustom(
                FilterPopupWindowDialog(this).also {
                    it.builder(dismiss = {
                        filterDialog = null
                        imgTimeStatus.setImageResource(R.mipmap.pull_down_icon)
                    }, show = {
                        imgTimeStatus.setImageResource(R.mipmap.pull_up_icon)
                    }, callBack = { position, type ->
                        selectPosition = position
                        pageNo = 1
                        sortColumn = filterTypeTime[selectPosition]
                        sortRule = type
                        tvTimeTitle.text = filterTime[selectPosition]
                        imgHeadStatus.setImageResource(
                            if (sortRule == "DESC" || sortRule == "Desc") R.mipmap.tip_dowm_icon else R.mipmap.tip_up_icon
                        )
                        initCContact()
                        filterDialog?.dismiss()
                    }, selectItem = { selectPosition },
                        visibleSortUI = { true },
                        sortRule = { sortRule ?: "DESC" },
                        list = { filterTime }
                    )
                })
    }


    /**
     * Runs on the main thread whenever a RefreshCContactList is posted, and reloads from the first
     * page with the current filters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(refreshCContactList: RefreshCContactList) {
        pageNo = 1
        initCContact()
    }


    /**
     * Acts as a toggle: a second click while the selector is open dismisses it; otherwise any open
     * time dialog is closed first.
     */
    private fun showCCustomerTypeDialog() {
        if (choiceCustomerDialog != null) {
            choiceCustomerDialog!!.dismiss()
        } else {
            if (choiceTimeDialog != null) {
                choiceTimeDialog!!.dismiss()
            }
            choiceCustomerDialog = ChoiceCustomerDialog(
                this,
                BusinessConfigure.selectCContactList
            )
            // The callback gets an index into BusinessConfigure.selectCContactList, and reloads
            // from page 1 with that entry's type.
            choiceCustomerDialog!!.onClick = {
                tvSelectTitle.text = BusinessConfigure.selectCContactList[it].name
                dataType = BusinessConfigure.selectCContactList[it].type

                pageNo = 1
                initCContact()
            }
            if (choiceCustomerDialog != null) {
                // Setting the reference back to null on dismiss lets the next click open a new
                // selector instead of dismissing.
                choiceCustomerDialog!!.dimssCallBack = {
                    img_status.setImageResource(R.mipmap.title_pull_down_icon)
                    choiceCustomerDialog = null
                }
            }
            img_status.setImageResource(R.mipmap.title_pull_up_icon)
            XPopup.Builder(this)
                .atView(rlToolbar)
                .offsetY(-10)
                .popupAnimation(PopupAnimation.NoAnimation)
                .isClickThrough(true)
                .dismissOnTouchOutside(false)
                .asCustom(choiceCustomerDialog)
                .show()
        }
    }


    /**
     * Sends the current filter and paging state; callers set pageNo before calling when they want
     * the first page.
     */
    fun initCContact() {
        cContactViewModel.initCContactList(
            dataType,
            customerId, pageNo = pageNo, sortColumn = sortColumn, sortRule = sortRule
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
