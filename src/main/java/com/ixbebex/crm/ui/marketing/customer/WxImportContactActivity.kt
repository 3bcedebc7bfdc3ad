/*
 * Shows a paged list of personal WeChat or enterprise WeChat contacts, lets the user filter, sort
 * and pick up to 200 of them, and forwards the picks to the import flow. The mode comes from the
 * launch extras and decides which selection list, which query and which follow-up screens are
 * used. initCustomer loads page 1 and the load-more listener asks for later pages. Two LiveData
 * observers append each result page to weChatCustomers and advance pageIndex, which both paths
 * share. Selection is kept in selectUser or eWeChatSelectUser, and each row's check flag is kept
 * in step with it by id.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EnterpriseMicroBean
import com.ixbebex.crm.entity.RefreshCustomerList
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.entity.WeChatCustomer
import com.ixbebex.crm.ui.marketing.customer.adapter.WxImportContactAdapter
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.util.showShortToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WxImportContactActivity : BaseTitleActivity() {

    companion object {
        /**
         * Intent extra key; when true, personal WeChat queries use queryAllWeChatPeopleFromSea,
         * and the flag is forwarded to the search and confirm screens.
         */
        const val FROM_SEA = "FROM_SEA"
    }

    /**
     * Filter flag sent as hasConRemark "1" or "0"; set only from the filter dialog's confirm
     * callback.
     */
    internal var alien = false
    /**
     * Non-null only while the sort dialog is open; tapping the sort tab checks it to decide
     * between closing and opening.
     */
    internal var choiceTimeDialog: ChoiceTimeDialogByWx? = null
    private var fromSea = false
    /**
     * Read once in initView from the "isEnterpriseWeChat" extra; it picks the selection list,
     * query, sort default and result keys everywhere below.
     */
    internal var isEnterpriseWeChat = false
    /**
     * Filter flag sent as hasPhone "1" or "0".
     */
    internal var phone = false
    /**
     * Non-null only while the filter dialog is open; its dismiss callback resets it to null.
     */
    internal var screenSelectDialog: ScreenSelectDialog? = null
    /**
     * Becomes true after the user first picks the chat-time sort; from then on the sort tab stays
     * highlighted when its dialog closes.
     */
    internal var selectDialog1 = false
    private var selectDialog2 = false
    /**
     * Employee chosen in the filter dialog; its id is sent as the userId filter, and an empty
     * string is sent when it is null.
     */
    internal var userInfoClick: UserInfoClick? = null

    /**
     * Personal mode sorts by pinyinInitial ASC at first; initView changes the column to createTime
     * for enterprise mode.
     */
    internal var sortColumn = "pinyinInitial"
    internal var sortRule = "ASC"
    /**
     * Empty strings are sent as they are, so no gender or import-status filter is set until the
     * filter dialog sets one.
     */
    internal var sex = ""
    internal var importStatus = ""

    /**
     * Rows currently loaded, typed Any because they hold WeChatCustomer or EnterpriseMicroBean
     * depending on mode; click handlers branch on the runtime type.
     */
    private val weChatCustomers: MutableList<Any> = ArrayList<Any>()
    /**
     * Next page number to request; initCustomer resets it to 1 and each successful page adds 1.
     */
    private var pageIndex = 1
    /**
     * Selected personal contacts, capped at 200 by the select handler; it is declared as
     * ArrayList, so the ArrayList casts used for intent extras succeed.
     */
    private val selectUser: MutableList<WeChatCustomer> = ArrayList()
    /**
     * Selected enterprise contacts, with the same 200 cap and ArrayList backing as selectUser.
     */
    private val eWeChatSelectUser: MutableList<EnterpriseMicroBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_import_contact_activity)
        // initView must run first: it reads the mode and sort column and wires the adapter
        // callbacks before initModel triggers the first query.
        initView()
        initModel()
        // Registration lets onEvent close this screen when a RefreshCustomerList event is posted;
        // it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initModel() {
        // Handles personal WeChat pages; the enterprise observer below repeats the same steps
        // against the enterprise selection list.
        allCustomerViewModel.allWeChatData.observe(this, Observer { resource ->

            if (resource.status == Status.LOADING) {
                // The loading dialog opens for every request, including load-more, and is closed
                // on SUCCESS or ERROR.
                showLoadingDialog("")
            }

            if (resource.status == Status.SUCCESS) {
                dismissLoadingDialog()
                resource.data?.let { allCustomer ->
                    if (allCustomer.records.isEmpty() && pageIndex == 1) {
                        // An empty first page switches to the no-data view and disables load more;
                        // weChatCustomers is left as it was.
                        findViewById<View>(R.id.linearNoData).visibility = View.VISIBLE
                        findViewById<View>(R.id.recycleView).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                    } else {
                        findViewById<View>(R.id.recycleView).visibility = View.VISIBLE
                        findViewById<View>(R.id.linearNoData).visibility = View.GONE
                        wxImportContactAdapter.notifyDataSetChanged()
                        // Requests ask for 20 per page, so a reported size below 20 is treated as
                        // the last page and load more is turned off.
                        if (allCustomer.size < 20) {
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                        }

                        // Rows on a fresh page arrive unchecked, so any row whose id is already in
                        // selectUser is ticked; this keeps the selection visible after re-sorting
                        // or re-filtering.
                        for (weChatCustomer in allCustomer.records) {
                            val user = selectUser.find { it.id == weChatCustomer.id }
                            if(user != null){
                                weChatCustomer.check = true
                            }
                        }

                        // Page 1 replaces the list because it comes from initCustomer after a sort
                        // or filter change; later pages append.
                        if (pageIndex == 1) {
                            weChatCustomers.clear()
                        }
                        weChatCustomers.addAll(allCustomer.records)
                        // Advancing after a successful page means initCustomer sends pageNo 1,
                        // success sets 2, load more sends 2, and success sets 3.
                        pageIndex++
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                    }
                }
            }

            // On error pageIndex is not advanced, so the next pull-up asks for the same page
            // again.
            if (resource.status == Status.ERROR) {
                dismissLoadingDialog()
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
            }
        })

        // Enterprise pages follow the same empty, size and paging rules as the personal observer,
        // but matching rows are ticked against eWeChatSelectUser.
        allCustomerViewModel.enterpriseWeChatData.observe(this, Observer { resource ->

            if (resource.status == Status.LOADING) {
                showLoadingDialog("")
            }

            if (resource.status == Status.SUCCESS) {
                dismissLoadingDialog()
                resource.data?.let { allCustomer ->
                    if (allCustomer.records.isEmpty() && pageIndex == 1) {
                        findViewById<View>(R.id.linearNoData).visibility = View.VISIBLE
                        findViewById<View>(R.id.recycleView).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                    } else {
                        findViewById<View>(R.id.recycleView).visibility = View.VISIBLE
                        findViewById<View>(R.id.linearNoData).visibility = View.GONE
                        wxImportContactAdapter.notifyDataSetChanged()
                        if (allCustomer.size < 20) {
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
                        }

                        for (weChatCustomer in allCustomer.records) {
                            val enterprise = eWeChatSelectUser.find { it.id == weChatCustomer.id }
                            if(enterprise != null){
                                weChatCustomer.check = true
                            }
                        }

                        if (pageIndex == 1) {
                            weChatCustomers.clear()
                        }
                        weChatCustomers.addAll(allCustomer.records)
                        pageIndex++
                        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
                    }
                }
            }

            if (resource.status == Status.ERROR) {
                dismissLoadingDialog()
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
            }
        })

        // Starts the first page-1 load only after both observers are attached.
        initCustomer()
    }

    private fun initView() {
        // Missing extras fall back to false, which means personal WeChat mode with the regular
        // query.
        isEnterpriseWeChat = intent?.extras?.getBoolean("isEnterpriseWeChat", false) ?: false
        fromSea = intent?.extras?.getBoolean(FROM_SEA, false) ?: false
        sortColumn =
            if (isEnterpriseWeChat) "createTime" else sortColumn
        titleBar.titleBarTitle.text =
            if (isEnterpriseWeChat) {
                "企业微信导入"
            } else {
                "微信导入"
            }
        titleBar.findViewById<AppCompatImageView>(R.id.titleBarRightImg)
            .setImageResource(R.mipmap.title_search_icon)
        // Opens search with the current selection so it can show and edit ticks; the edited
        // selection comes back under SEARCH_CODE in onActivityResult.
        titleBar.findViewById<FrameLayout>(R.id.titleBarRightLayout).setOnClickListener {
            val intent = Intent(this, SearchWxActivity::class.java)
            if (isEnterpriseWeChat) {
                intent.putExtra(
                    SearchWxActivity.E_WECHAT_USER,
                    eWeChatSelectUser as ArrayList<EnterpriseMicroBean>
                )
            } else {
                intent.putExtra(
                    SearchWxActivity.SELECT_USER,
                    selectUser as ArrayList<WeChatCustomer>
                )
            }
            intent.putExtra(FROM_SEA, fromSea)
            intent.putExtra("isEnterpriseWeChat", isEnterpriseWeChat)
            // The employee filter is forwarded only when one has been chosen.
            userInfoClick?.let {
                intent.putExtra(SearchWxActivity.USER_ID, it.id)
            }
            startActivityForResult(intent, SearchWxActivity.SEARCH_CODE)
        }

        // Disabled until showSelectSum sees at least one selected contact.
        findViewById<LinearLayout>(R.id.linearEnsure).isEnabled = false
        findViewById<LinearLayout>(R.id.linearEnsure).setOnClickListener {
            // Enterprise selections go straight to confirmation; there is no duplicate check on
            // this path.
            if (isEnterpriseWeChat) {
                val intent = Intent(this, WxImportEnsureActivity::class.java)
                intent.putExtra(
                    SearchWxActivity.E_WECHAT_USER,
                    eWeChatSelectUser as ArrayList<EnterpriseMicroBean>
                )
                intent.putExtra("isEnterpriseWeChat", isEnterpriseWeChat)
                intent.putExtra(FROM_SEA, fromSea)
                startActivity(intent)
            } else {
                // A personal contact with userCount above 1 counts as a repeat; for example, three
                // picks with counts 1, 2 and 1 give one repeat and route to the repeat screen.
                val repeatList = mutableListOf<WeChatCustomer>()
                for (customer in selectUser) {
                    if (customer.userCount > 1) {
                        repeatList.add(customer)
                    }
                }
                if (repeatList.isNotEmpty()) {
                    val intent = Intent(this, WxRepeatCustomerActivity::class.java)
                    intent.putExtra(
                        WxRepeatCustomerActivity.SELECT_USER,
                        selectUser as ArrayList<WeChatCustomer>
                    )
                    intent.putExtra(
                        WxRepeatCustomerActivity.REPEAT_USER,
                        repeatList as ArrayList<WeChatCustomer>
                    )
                    // The repeat screen returns the adjusted selection under REPEAT_CODE, and
                    // onActivityResult then opens the confirm screen itself.
                    startActivityForResult(
                        intent,
                        WxRepeatCustomerActivity.REPEAT_CODE
                    )
                } else {
                    // With no repeats the current selection goes straight to the confirm screen.
                    val intent = Intent(this, WxImportEnsureActivity::class.java)
                    intent.putExtra(
                        SearchWxActivity.SELECT_USER,
                        selectUser as ArrayList<WeChatCustomer>
                    )
                    intent.putExtra(FROM_SEA, fromSea)
                    startActivity(intent)
                }
            }
        }

        // Opens the list of selected contacts; removals made there come back under
        // WxSelectUserActivity.SEARCH_CODE and replace the selection.
        findViewById<LinearLayout>(R.id.linearSelectSum).setOnClickListener {
            val intent = Intent(this, WxSelectUserActivity::class.java)
            if (isEnterpriseWeChat) {
                intent.putExtra(
                    SearchWxActivity.E_WECHAT_USER,
                    eWeChatSelectUser as ArrayList<EnterpriseMicroBean>
                )
            } else {
                intent.putExtra(
                    SearchWxActivity.SELECT_USER,
                    selectUser as ArrayList<WeChatCustomer>
                )
            }
            intent.putExtra("isEnterpriseWeChat", isEnterpriseWeChat)
            startActivityForResult(intent, WxSelectUserActivity.SEARCH_CODE)
        }

        // Pull-to-refresh is off, so reloading from page 1 happens only through initCustomer after
        // sort or filter changes.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {

                    // Load more sends the current pageIndex with the same filters and sort as
                    // initCustomer, so both builders must be changed together.
                    if (isEnterpriseWeChat) {
                        allCustomerViewModel.queryEnterpriseWeChatPeople(
                            mapOf(
                                "gender" to sex,
                                "pageSize" to "20",
                                "searchKey" to "",
                                "searchColumn" to "",
                                "userId" to (userInfoClick?.id ?: ""),
                                "hasConRemark" to if (alien) "1" else "0",
                                "sortColumn" to sortColumn,
                                "pageNo" to pageIndex.toString(),
                                "sortRule" to sortRule,
                                "hasPhone" to if (phone) "1" else "0",
                                "status" to importStatus
                            )
                        )
                    } else {

                        // For personal contacts, FROM_SEA picks the sea variant of the query; the
                        // arguments are the same in both branches.
                        if (fromSea) {
                            allCustomerViewModel.queryAllWeChatPeopleFromSea(
                                userInfoClick?.id,
                                sex,
                                "",
                                "",
                                importStatus,
                                if (phone) "1" else "0",
                                if (alien) "1" else "0",
                                sortColumn,
                                sortRule,
                                pageIndex
                            )
                        } else {
                            allCustomerViewModel.queryAllWeChatPeople(
                                userInfoClick?.id,
                                sex,
                                "",
                                "",
                                importStatus,
                                if (phone) "1" else "0",
                                if (alien) "1" else "0",
                                sortColumn,
                                sortRule,
                                pageIndex
                            )
                        }
                    }
                }
            })

        // Opens the detail popup for the tapped row; the callback value is used as an index into
        // weChatCustomers.
        wxImportContactAdapter.onClickMore = {
            val wxCustomerInfoDialog =
                WxCustomerInfoDialog(
                    this@WxImportContactActivity,
                    weChatCustomers[it]
                )
            XPopup.Builder(this@WxImportContactActivity)
                .dismissOnTouchOutside(true)
                .asCustom(wxCustomerInfoDialog)
                .show()
        }

        // Toggles the tapped row; the check flag and the selection list are changed together, and
        // the counter and enable state are refreshed afterwards.
        wxImportContactAdapter.onClickSelect = {
            when(val item = weChatCustomers[it]){
                is WeChatCustomer -> {
                    item.apply {
                        if(check){
                            check = false
                            // The list entry is found by id rather than by reference, because
                            // entries returned from other screens can be different instances with
                            // the same id.
                            val remove = selectUser.find { wc ->
                                wc.id == id
                            }
                            remove?.let { rm ->
                                selectUser.remove(rm)
                            }
                        }else{
                            // Adding is allowed while fewer than 200 are selected: the 200th pick
                            // succeeds, and the next one only shows a toast and stays unchecked.
                            if(selectUser.size < 200){
                                check = true
                                selectUser.add(this)
                            }else{
                                showShortToast("最多添加200人")
                            }
                        }

                    }
                }

                is EnterpriseMicroBean -> {
                    item.apply {
                        if(check){
                            check = false
                            val remove = eWeChatSelectUser.find { wc ->
                                wc.id == id
                            }
                            remove?.let { rm ->
                                eWeChatSelectUser.remove(rm)
                            }
                        }else{
                            if(eWeChatSelectUser.size < 200){
                                check = true
                                eWeChatSelectUser.add(this)
                            }else{
                                showShortToast("最多添加200人")
                            }
                        }
                    }
                }
            }
            wxImportContactAdapter.notifyDataSetChanged()
            showSelectSum()
        }

        // The adapter is created lazily when initView first touches it for its callbacks, and it
        // is attached here.
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = wxImportContactAdapter

        findViewById<LinearLayout>(R.id.linearData).setOnClickListener {
            // A second tap on the sort tab closes the open dialog; its dismiss callback then
            // clears the field.
            if (null != choiceTimeDialog) {
                choiceTimeDialog?.dismiss()
            } else {
                // Only one dropdown is shown at a time, so opening sort closes filter.
                screenSelectDialog?.dismiss()
                choiceTimeDialog = ChoiceTimeDialogByWx(this, sortColumn, sortRule, false)
                // On close the tab icon and colour go back to the unselected style, unless a
                // chat-time sort has been chosen.
                choiceTimeDialog?.dimssCallBack = {
                    if (selectDialog1) {
                        findViewById<ImageView>(R.id.imgTimeStatus).setImageResource(R.mipmap.pull_down_on_icon)
                        findViewById<TextView>(R.id.tvSelectTime)
                            .setTextColor(ContextCompat.getColor(this, R.color.select_text))
                    } else {
                        findViewById<ImageView>(R.id.imgTimeStatus).setImageResource(R.mipmap.pull_down_icon)
                        findViewById<TextView>(R.id.tvSelectTime)
                            .setTextColor(ContextCompat.getColor(this, R.color.c_222222))
                    }
                    choiceTimeDialog = null
                }
                // Choosing chat-time sort marks the tab as chosen, updates sortColumn or sortRule,
                // and reloads from page 1.
                choiceTimeDialog?.onFollowTimeClick = {
                    selectDialog1 = true
                    findViewById<TextView>(R.id.tvSelectTime).text = "最近聊天时间"

                    if (sortColumn == "chatTime") {
                        // A repeat tap on the chat-time option flips the direction: ASC becomes
                        // DESC and DESC becomes ASC, with a matching arrow icon.
                        if (sortRule == "ASC") {
                            sortRule = "DESC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_dowm_icon)
                        } else {
                            sortRule = "ASC"
                            findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                        }
                    } else {
                        // The first switch from another column always starts at ASC.
                        sortColumn = "chatTime"
                        sortRule = "ASC"
                        findViewById<ImageView>(R.id.imgHeadStatus).setImageResource(R.mipmap.tip_up_icon)
                    }
                    initCustomer()
                }
                // The tab shows the open style while the dropdown is visible.
                findViewById<ImageView>(R.id.imgTimeStatus).setImageResource(R.mipmap.pull_up_on_icon)
                findViewById<TextView>(R.id.tvSelectTime)
                    .setTextColor(ContextCompat.getColor(this, R.color.select_text))
                // The popup is anchored under the top bar, is not dismissed by outside taps and
                // lets taps through, so the same tab can close it.
                XPopup.Builder(this@WxImportContactActivity).atView(findViewById(R.id.relative_top))
                    .offsetY(-10)
                    .isClickThrough(true)
                    .dismissOnTouchOutside(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(choiceTimeDialog)
                    .show()
            }
        }

        // The filter tab is highlighted at once; the dialog's dismiss callback restores the
        // unselected style.
        findViewById<LinearLayout>(R.id.linearSelect).setOnClickListener {
            findViewById<TextView>(R.id.tvFiltrate)
                .setTextColor(ContextCompat.getColor(this@WxImportContactActivity, R.color.select_text))
            findViewById<ImageView>(R.id.imgFiltrate).setImageResource(R.mipmap.icon_filtrate_selected)

            if (null != screenSelectDialog) {
                screenSelectDialog?.dismiss()
            } else {
                choiceTimeDialog?.dismiss()
                // The dialog starts with the current filter values and the chosen employee, so
                // reopening it shows what is applied.
                screenSelectDialog = ScreenSelectDialog(
                    sex,
                    importStatus,
                    phone,
                    alien,
                    userInfoClick,
                    this@WxImportContactActivity,
                    isEnterpriseWeChat
                )
                screenSelectDialog?.dimssCallBack = {
                    screenSelectDialog = null
                    findViewById<TextView>(R.id.tvFiltrate).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.c_222222
                        )
                    )
                    findViewById<ImageView>(R.id.imgFiltrate).setImageResource(R.mipmap.icon_filtrate_unselected)
                }
                // Employee picking runs through PeopleAddActivity2 with request code 10006; the
                // pick is written back into the open dialog in onActivityResult.
                screenSelectDialog?.onCLickSelectUser = {
                    val intent = Intent(this, PeopleAddActivity2::class.java)
                    intent.putExtra("TITLE", "所属员工")
                    userInfoClick?.let { user ->
                        intent.putExtra("SELECT_ID", user.id)
                    }
                    startActivityForResult(intent, 10006)
                }
                // The lambda parameters shadow the fields, hence the this@ qualification; all five
                // filters are stored before reloading from page 1.
                screenSelectDialog?.onClickEnsure = { sex, importStatus, phone, alien, userInfoClick ->
                    this@WxImportContactActivity.sex = sex
                    this@WxImportContactActivity.importStatus = importStatus
                    this@WxImportContactActivity.phone = phone
                    this@WxImportContactActivity.alien = alien
                    this@WxImportContactActivity.userInfoClick = userInfoClick
                    initCustomer()
                }
                XPopup.Builder(this@WxImportContactActivity)
                    .atView(findViewById(R.id.relative_top))
                    .offsetY(-10)
                    .isClickThrough(true)
                    .dismissOnTouchOutside(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(screenSelectDialog)
                    .show()
            }
        }
    }

    /**
     * Resets paging and issues the page-1 query for the current mode; the matching observer then
     * clears weChatCustomers and loads the new rows.
     */
    internal fun initCustomer() {
        pageIndex = 1
        if (isEnterpriseWeChat) {
            // Enterprise queries take a string map: booleans become "1" or "0", a missing employee
            // becomes "", and pageNo here is always "1".
            allCustomerViewModel.queryEnterpriseWeChatPeople(
                mapOf(
                    "gender" to sex,
                    "pageSize" to "20",
                    "searchKey" to "",
                    "searchColumn" to "",
                    "userId" to (userInfoClick?.id ?: ""),
                    "hasConRemark" to if (alien) "1" else "0",
                    "sortColumn" to sortColumn,
                    "pageNo" to pageIndex.toString(),
                    "sortRule" to sortRule,
                    "hasPhone" to if (phone) "1" else "0",
                    "status" to importStatus
                )
            )
        } else {

            // The sea and regular personal queries take the same positional arguments, and the two
            // empty strings sit in the search positions.
            if (fromSea) {
                allCustomerViewModel.queryAllWeChatPeopleFromSea(
                    userInfoClick?.id,
                    sex,
                    "",
                    "",
                    importStatus,
                    if (phone) "1" else "0",
                    if (alien) "1" else "0",
                    sortColumn,
                    sortRule,
                    pageIndex
                )
            } else {
                allCustomerViewModel.queryAllWeChatPeople(
                    userInfoClick?.id,
                    sex,
                    "",
                    "",
                    importStatus,
                    if (phone) "1" else "0",
                    if (alien) "1" else "0",
                    sortColumn,
                    sortRule,
                    pageIndex
                )
            }
        }

    }

    /**
     * Updates the counter for the active mode and enables the confirm and selected-list controls
     * only when something is selected; for example, 3 picks show 添加(3/200) and 3人.
     */
    private fun showSelectSum() {
        findViewById<TextView>(R.id.tvSum).text =
            "添加(${if (isEnterpriseWeChat) eWeChatSelectUser.size else selectUser.size}/200)"
        // Both lists are checked, but only the active mode's list is ever filled by this screen,
        // so this is the same as checking that list alone.
        if (selectUser.isEmpty() && eWeChatSelectUser.isEmpty()) {
            findViewById<LinearLayout>(R.id.linearSelectSum).isEnabled = false
            findViewById<LinearLayout>(R.id.linearEnsure).isEnabled = false
            findViewById<TextView>(R.id.tvSelectSum).text = "最多选择200人"
            findViewById<TextView>(R.id.tvSelectSum)
                .setTextColor(ContextCompat.getColor(this@WxImportContactActivity, R.color.no_select_text))
            findViewById<ImageView>(R.id.imgMore).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.linearEnsure).isEnabled = true
            findViewById<LinearLayout>(R.id.linearSelectSum).isEnabled = true
            findViewById<TextView>(R.id.tvSelectSum).text =
                "${if (isEnterpriseWeChat) eWeChatSelectUser.size else selectUser.size}人"
            findViewById<TextView>(R.id.tvSelectSum)
                .setTextColor(ContextCompat.getColor(this@WxImportContactActivity, R.color.select_text))
            findViewById<ImageView>(R.id.imgMore).visibility = View.VISIBLE
        }
    }

    /**
     * Results are used only with RESULT_OK; each selection result replaces the whole active
     * selection and then re-syncs the row ticks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            // 所属员工
            if (requestCode == 10006) {
                // Only the first returned user is kept as the employee filter; it is not applied
                // until the filter dialog is confirmed.
                data?.getParcelableArrayListExtra<UserInfoClick>("SELECTED_USER_LIST")?.let { users ->
                    if (users.size > 0) {
                        userInfoClick = users[0]
                        screenSelectDialog?.refreshUserInfo(userInfoClick)
                    }
                }
            }

            // 搜索返回更新列表
            if (requestCode == SearchWxActivity.SEARCH_CODE) {
                // Search results come back under SELECT_USER in both modes; only the element type
                // read differs.
                if (isEnterpriseWeChat) {
                    data?.getParcelableArrayListExtra<EnterpriseMicroBean>(SearchWxActivity.SELECT_USER)
                        ?.let { select ->
                            eWeChatSelectUser.clear()
                            eWeChatSelectUser.addAll(select)
                            refreshList()
                        }
                } else {
                    data?.getParcelableArrayListExtra<WeChatCustomer>(SearchWxActivity.SELECT_USER)
                        ?.let { select ->
                            selectUser.clear()
                            selectUser.addAll(select)
                            refreshList()
                        }
                }

            }

            // 选择用户返回更新列表
            if (requestCode == WxSelectUserActivity.SEARCH_CODE) {

                // The selected-list screen returns the remaining selection, so removals made there
                // also untick the rows here.
                if (isEnterpriseWeChat) {
                    data?.getParcelableArrayListExtra<EnterpriseMicroBean>(WxSelectUserActivity.SELECT_USER)
                        ?.let { select ->
                            eWeChatSelectUser.clear()
                            eWeChatSelectUser.addAll(select)
                            refreshList()
                        }
                } else {
                    data?.getParcelableArrayListExtra<WeChatCustomer>(WxSelectUserActivity.SELECT_USER)
                        ?.let { select ->
                            selectUser.clear()
                            selectUser.addAll(select)
                            refreshList()
                        }
                }
            }

            // 重复联系人返回更新列表
            if (requestCode == WxRepeatCustomerActivity.REPEAT_CODE) {
                // After the selection is replaced, the confirm screen is opened directly so the
                // user does not have to press confirm again.
                if (isEnterpriseWeChat) {
                    data?.getParcelableArrayListExtra<EnterpriseMicroBean>(WxRepeatCustomerActivity.SELECT_USER)
                        ?.let { select ->
                            eWeChatSelectUser.clear()
                            eWeChatSelectUser.addAll(select)
                            refreshList()
                            val intent = Intent(this, WxImportEnsureActivity::class.java)
                            intent.putExtra(
                                SearchWxActivity.SELECT_USER,
                                eWeChatSelectUser as ArrayList<EnterpriseMicroBean>
                            )
                            intent.putExtra("isEnterpriseWeChat", isEnterpriseWeChat)
                            startActivity(intent)
                        }
                } else {
                    data?.getParcelableArrayListExtra<WeChatCustomer>(WxRepeatCustomerActivity.SELECT_USER)
                        ?.let { select ->
                            selectUser.clear()
                            selectUser.addAll(select)
                            refreshList()
                            val intent = Intent(this, WxImportEnsureActivity::class.java)
                            intent.putExtra(
                                SearchWxActivity.SELECT_USER,
                                selectUser as ArrayList<WeChatCustomer>
                            )
                            intent.putExtra(FROM_SEA, fromSea)
                            startActivity(intent)
                        }
                }
            }
        }
    }

    /**
     * Unlike the observers, which only set ticks, this resets every loaded row and then re-ticks
     * by id, so removals made on other screens show as unticked.
     */
    private fun refreshList() {

        for (wxCustomer in weChatCustomers) {

            when(wxCustomer){
                is WeChatCustomer -> {
                    // The flag is cleared first so a row dropped from the selection does not stay
                    // ticked.
                    wxCustomer.check = false
                    val customer = selectUser.find {
                        it.id == wxCustomer.id
                    }
                    if (customer != null) {
                        wxCustomer.check = true
                    }
                }
                is EnterpriseMicroBean -> {
                    wxCustomer.check = false
                    val enterpriseMicroBean = eWeChatSelectUser.find {
                        it.id == wxCustomer.id
                    }
                    if (enterpriseMicroBean != null) {
                        wxCustomer.check = true
                    }
                }
            }

        }
        wxImportContactAdapter.notifyDataSetChanged()
        showSelectSum()
    }

    /**
     * The adapter is given weChatCustomers, the list the observers and refreshList change before
     * calling notifyDataSetChanged.
     */
    private val wxImportContactAdapter by lazy {
        WxImportContactAdapter(
            this,
            weChatCustomers
        )
    }

    /**
     * ViewModelProvider ties the view model to this activity, so both LiveData sources outlive
     * configuration changes.
     */
    private val allCustomerViewModel by lazy {
        ViewModelProvider(this).get(
            AllCustomerViewModel::class.java
        )
    }

    /**
     * Runs on the main thread for any RefreshCustomerList posted while this screen is registered,
     * and closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshCustomerList) {
        finish()
    }
}
