/*
 * Lets the user search their WeChat or enterprise WeChat contacts and tick up to 200 of them, then
 * hands the ticked list back to the screen that opened it. The incoming selection and mode come
 * from the intent in initView. The search button asks AllCustomerViewModel for the first page of
 * matches. The initModel observers then fill the shared source list and mark rows whose id is
 * already selected. Adapter clicks update both the row's check flag and the selection list.
 * WxSelectUserActivity can replace that list, and the back icon or back press returns it.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.EnterpriseMicroBean
import com.ixbebex.crm.entity.WeChatCustomer
import com.ixbebex.crm.ui.marketing.customer.adapter.WxImportContactAdapter
import com.ixbebex.crm.util.showShortToast

/**
 * 搜索微信好友
 */
class SearchWxActivity : BaseActivity() {

    /**
     * Selected ordinary WeChat contacts, matched against search rows by id rather than by object,
     * so entries restored from the intent still line up with freshly loaded rows.
     */
    private val selectUser: MutableList<WeChatCustomer> by lazy { ArrayList<WeChatCustomer>() }

    /**
     * Selected enterprise WeChat contacts, kept under the same id matching and 200 cap as
     * selectUser.
     */
    private val eWeChatSelectUser: MutableList<EnterpriseMicroBean> by lazy { ArrayList<EnterpriseMicroBean>() }

    /**
     * Set from the "isEnterpriseWeChat" extra near the end of initView; it chooses which selection
     * list, query, observer data and result payload are used.
     */
    private var isEnterpriseWeChat = false

    /**
     * Rows shown by the adapter, holding WeChatCustomer or EnterpriseMicroBean records from the
     * latest successful search; adapter callbacks index into it by position.
     */
    private val source = ArrayList<Any>()
    /**
     * The adapter is given this same list instance, so changing source and calling
     * notifyDataSetChanged is how the list refreshes.
     */
    private val wxImportContactAdapter by lazy { WxImportContactAdapter(this, source) }
    /**
     * Non-null only while the search-type popup is open; its dismiss callback sets it back to
     * null, which lets the selector click act as an open/close toggle.
     */
    var selectTypeDialog: SelectTypeDialog? = null
    /**
     * Taken from the USER_ID extra and sent with every query; the enterprise query sends an empty
     * string when it is null.
     */
    var id: String? = null
    private val allCustomerViewModel by lazy { ViewModelProvider(this)[AllCustomerViewModel::class.java] }

    /**
     * 是否是公海客户
     */
    private var fromSea = false

    /** 搜索范围 conRemark ：备注   wechatNO ：微信号   nickname ：昵称   */
    var searchType = "conRemark"


    /**
     * Intent keys shared with callers; the select screen is launched with
     * WxSelectUserActivity.SEARCH_CODE, not the SEARCH_CODE declared here.
     */
    companion object {
        /**
         * 已选择的微信好友data
         */
        val SELECT_USER = "SELECT_USER"

        /**
         * 已选择的企业微信好友data
         */
        val E_WECHAT_USER = "E_WECHAT_USER"

        /***
         * 用户的id
         */
        val USER_ID = "USER_ID"

        /***
         * 是否来自公海客户
         */
        const val FROM_SEA = "FROM_SEA"

        /**
         * 搜索界面请求码
         */
        val SEARCH_CODE = 3001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_wx_activity)
        // Read before the views are set up; it decides later which ordinary WeChat query runs.
        fromSea = intent?.extras?.getBoolean(FROM_SEA, false) ?: false

        // 初始化状态栏的样式
        ImmersionBar.with(this)
                .transparentBar() //透明状态栏，不写默认透明色
                .statusBarColor(R.color.c_FFF) //修改颜色
                .statusBarDarkFont(true, 0.2f) //改变字体颜色
                .titleBarMarginTop(findViewById<LinearLayout>(R.id.llSearchContainer)) //解决状态栏和布局重叠问题
                .fullScreen(false)
                .keyboardEnable(true, 20)  //解决软键盘与底部输入框冲突问题
                .init()
        // initView must run first because it sets the mode and the preloaded selection that the
        // observers compare against.
        initView() //初始化控件
        initModel()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        /** 已选择  */
        findViewById<LinearLayout>(R.id.linearSelectSum).setOnClickListener {
            // Only the current mode's selection list is sent, together with the mode flag, so the
            // next screen knows which type to read.
            val intent = Intent(this, WxSelectUserActivity::class.java)
            if (isEnterpriseWeChat)
                intent.putExtra(E_WECHAT_USER, eWeChatSelectUser as ArrayList<EnterpriseMicroBean>)
            else
                intent.putExtra(SELECT_USER, selectUser as ArrayList<WeChatCustomer>)
            intent.putExtra("isEnterpriseWeChat", isEnterpriseWeChat)
            // The edited selection comes back in onActivityResult and replaces the current list.
            startActivityForResult(intent, WxSelectUserActivity.SEARCH_CODE)
        }

        /** 好友点击更多  */
        wxImportContactAdapter.onClickMore = {
            val user = source[it]
            XPopup.Builder(this)
                    .dismissOnTouchOutside(false)
                .asCustom(WxCustomerInfoDialog(this, user))
                    .show()
        }

        /** 微信好友选择点击  */
        wxImportContactAdapter.onClickSelect = {
            val user = source[it]
            if (user is WeChatCustomer) {
                // Unticking clears the flag and removes the list entry with the same id, so a copy
                // that arrived through the intent is also removed.
                if (user.check) {
                    user.check = false
                    selectUser.firstOrNull { it1 ->
                        it1.id == user.id
                    }?.let {
                        selectUser.remove(it)
                    }
                } else {
                    // A tick is accepted only below 200; for example, at 199 the add brings the
                    // size to 200, and the next attempt leaves the row unticked and shows the
                    // toast.
                    if (selectUser.size < 200) {
                        user.check = true
                        selectUser.add(user)
                    } else {
                        showShortToast(this, "最多添加200人")
                    }
                }
            } else if (user is EnterpriseMicroBean) {
                // Same toggle and 200 cap as the ordinary branch, applied to the enterprise list.
                if (user.check) {
                    user.check = false
                    eWeChatSelectUser.firstOrNull { it1 ->
                        it1.id == user.id
                    }?.let {
                        eWeChatSelectUser.remove(it)
                    }
                } else {
                    if (eWeChatSelectUser.size < 200) {
                        user.check = true
                        eWeChatSelectUser.add(user)
                    } else {
                        showShortToast(this, "最多添加200人")
                    }
                }
            }
            showSelectSum()
            wxImportContactAdapter.notifyDataSetChanged()
        }

        /** 列表设置  */
        findViewById<RecyclerView>(R.id.recycleView).apply {
            layoutManager = LinearLayoutManager(this@SearchWxActivity)
            adapter = wxImportContactAdapter
        }

        /** 返回  */
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // Returns the current mode's list, always under the SELECT_USER key, with RESULT_OK.
            setResult(RESULT_OK, Intent().putExtra(
                    SELECT_USER,
                if (isEnterpriseWeChat) eWeChatSelectUser as ArrayList<EnterpriseMicroBean>
                else selectUser as ArrayList<WeChatCustomer>
            ))
            finish()
        }

        /** 搜索  */
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            // Whitespace-only input is rejected with a toast; otherwise the trimmed text is sent
            // as the search key.
            val str = findViewById<EditText>(R.id.etInput).editableText.toString()
            if (str.trim().isNotEmpty()) {
                if (isEnterpriseWeChat) {
                    // The enterprise query always asks for page 1 with 20 rows, searching the
                    // column named by searchType.
                    allCustomerViewModel.queryEnterpriseWeChatPeople(
                        mapOf(
                            "gender" to "",
                            "pageSize" to "20",
                            "searchKey" to findViewById<EditText>(R.id.etInput).editableText.toString().trim(),
                            "searchColumn" to searchType,
                            "userId" to (id ?: ""),
                            "hasConRemark" to "0",
                            "sortColumn" to "",
                            "pageNo" to "1",
                            "sortRule" to "",
                            "hasPhone" to "0",
                            "status" to ""
                        )
                    )
                } else {
                    // The fromSea flag picks the sea-customer query; both calls take the same
                    // arguments and always request page 1.
                    if (fromSea)
                        allCustomerViewModel.queryAllWeChatPeopleFromSea(
                            id,
                            "",
                            findViewById<EditText>(R.id.etInput).editableText.toString().trim(),
                            searchType,
                            "",
                            "0",
                            "0",
                            "",
                            "",
                            1,
                        )
                    else
                        allCustomerViewModel.queryAllWeChatPeople(
                            id,
                            "",
                            findViewById<EditText>(R.id.etInput).editableText.toString().trim(),
                            searchType,
                            "",
                            "0",
                            "0",
                            "",
                            "",
                            1,
                        )
                }
            } else
                showShortToast(this, "请输入搜索内容")
        }

        /** 选择搜索类型  */
        findViewById<LinearLayout>(R.id.linearSelect).setOnClickListener {
            // When no popup is open, a new one is built and shown under the clicked view;
            // otherwise this click closes the open one.
            if (selectTypeDialog == null) {
                // The up arrow marks the popup as open; the dismiss callback puts the down arrow
                // back.
                findViewById<ImageView>(R.id.imgRow).setImageResource(R.mipmap.pull_up_icon)
                selectTypeDialog = SelectTypeDialog(this)
                XPopup.Builder(this)
                        .atView(it)
                        .offsetY(-10)
                        .offsetX(-40)
                        .isClickThrough(true)
                        .dismissOnTouchOutside(false)
                        .hasShadowBg(false)
                        .isDestroyOnDismiss(true)
                    .asCustom(selectTypeDialog as BasePopupView)
                        .show()
                // Stores the chosen key for the next search and updates the label; a key outside
                // the three cases changes searchType but leaves the label as it was.
                selectTypeDialog?.onClick = {
                    searchType = it
                    when (it) {
                        "conRemark" -> {
                            findViewById<TextView>(R.id.tvSelectType).text = "备注"
                        }
                        "wechatNO" -> {
                            findViewById<TextView>(R.id.tvSelectType).text = "微信号"
                        }
                        "nickname" -> {
                            findViewById<TextView>(R.id.tvSelectType).text = "昵称"
                        }
                    }
                }
                // Clearing the reference on dismiss lets the next click build a fresh popup, since
                // it is destroyed on dismiss.
                selectTypeDialog?.dismissCallback = {
                    selectTypeDialog = null
                    findViewById<ImageView>(R.id.imgRow).setImageResource(R.mipmap.pull_down_icon)
                }
            } else {
                // The reset of the reference and the icon happens in the dismiss callback, not
                // here.
                selectTypeDialog?.dismiss()
            }
        }

        // Read after the listeners are set, but listeners only read it when clicked, so they see
        // this value.
        isEnterpriseWeChat = intent?.extras?.getBoolean("isEnterpriseWeChat", false) ?: false
        if (isEnterpriseWeChat) {
            // A missing extra leaves the selection empty and the counter in its startup state.
            val arrayList = intent.getParcelableArrayListExtra<EnterpriseMicroBean>(E_WECHAT_USER)
            if (null != arrayList) {
                eWeChatSelectUser.addAll(arrayList)
                showSelectSum()
            }
        } else {
            val weChatCustomerList = intent.getParcelableArrayListExtra<WeChatCustomer>(SELECT_USER)
            if (null != weChatCustomerList) {
                selectUser.addAll(weChatCustomerList)
                showSelectSum()
            }
        }
        // id changes only when the extra is present.
        intent.getStringExtra(USER_ID)?.let { id = it }
    }

    /**
     * 初始化监听
     */
    private fun initModel() {
        // Handles ordinary WeChat results: LOADING shows the loading dialog, and SUCCESS or ERROR
        // dismisses it.
        allCustomerViewModel.allWeChatData.observe(this) {
            if (it.status == Status.LOADING) showLoadingDialog("")
            /** 查询全部加载到的微信好友列表  */
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // Null data leaves the current rows untouched.
                it.data?.let { weChatCustomerList ->
                    source.clear()
                    // With no records, source has already been cleared but the adapter is not
                    // notified; the list is hidden and the no-data text is shown instead.
                    if (weChatCustomerList.records.isNotEmpty()) {
                        // Rows whose id is already selected are ticked, so ticks carry over
                        // between searches; this loop only ever sets the flag to true.
                        weChatCustomerList.records.forEach {  item ->
                            if (selectUser.any { it1 ->
                                    it1.id == item.id
                                })
                                item.check = true
                        }
                        source.addAll(weChatCustomerList.records)
                        wxImportContactAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycleView).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.recycleView).visibility = View.GONE
                        findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                    }
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }

        // Enterprise counterpart of the observer above, checking against eWeChatSelectUser.
        allCustomerViewModel.enterpriseWeChatData.observe(this) {
            if (it.status == Status.LOADING) showLoadingDialog("")
            /** 查询全部加载到的企业微信好友列表  */
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                it.data?.let { weChatCustomerList ->
                    source.clear()
                    if (weChatCustomerList.records.isNotEmpty()) {
                        weChatCustomerList.records.forEach {  item ->
                            if (eWeChatSelectUser.any { it1 ->
                                    it1.id == item.id
                                })
                                item.check = true
                        }
                        source.addAll(weChatCustomerList.records)
                        wxImportContactAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycleView).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.recycleView).visibility = View.GONE
                        findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                    }
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * 显示已选择的人数
     */
    private fun showSelectSum() {
        // When nothing is selected, the hint text is shown and the row is disabled, so the
        // selected-list screen cannot be opened empty.
        if (selectUser.isEmpty() && eWeChatSelectUser.isEmpty()) {
            findViewById<TextView>(R.id.tvSelectSum).text = "最多选择200人"
            findViewById<TextView>(R.id.tvSelectSum).setTextColor(
                ContextCompat.getColor(this, R.color.no_select_text)
            )
            findViewById<ImageView>(R.id.imgMore).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearSelectSum).isEnabled = false
        } else {
            // Only the current mode's count is shown, for example "3人" for three ticked contacts.
            findViewById<TextView>(R.id.tvSelectSum).text =
                (if (isEnterpriseWeChat) eWeChatSelectUser.size.toString() else selectUser.size.toString()) + "人"
            findViewById<TextView>(R.id.tvSelectSum).setTextColor(
                ContextCompat.getColor(this, R.color.select_text)
            )
            findViewById<ImageView>(R.id.imgMore).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearSelectSum).isEnabled = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the selected-list screen is used; a missing list leaves the
        // selection unchanged.
        if (resultCode == RESULT_OK && requestCode == WxSelectUserActivity.SEARCH_CODE) {
            if (isEnterpriseWeChat) {
                data?.getParcelableArrayListExtra<EnterpriseMicroBean>(WxSelectUserActivity.SELECT_USER)
                    ?.let {
                        eWeChatSelectUser.clear()
                        eWeChatSelectUser.addAll(it)
                        // Rows that were unticked on the other screen must have their flags
                        // recomputed.
                        refreshList()
                    }
            } else {
                data?.getParcelableArrayListExtra<WeChatCustomer>(WxSelectUserActivity.SELECT_USER)
                    ?.let {
                        selectUser.clear()
                        selectUser.addAll(it)
                        refreshList()
                    }
            }
        }
    }

    /**
     * Resets every row's flag and then re-ticks those whose id is in the matching selection list,
     * so removals as well as additions show up.
     */
    private fun refreshList() {
        source.forEach {
            if (it is WeChatCustomer) {
                it.check = false
                if (selectUser.any { item -> item.id == it.id }) {
                    it.check = true
                }
            } else if (it is EnterpriseMicroBean) {
                it.check = false
                if (eWeChatSelectUser.any { item -> item.id == it.id }) {
                    it.check = true
                }
            }
        }
        // Redraws the rows after the flags change and then updates the counter.
        wxImportContactAdapter.notifyDataSetChanged()
        showSelectSum()
    }

    /**
     * Returns the same payload as the back icon; the activity finishes directly without calling
     * super.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK, Intent().putExtra(
                SELECT_USER,
                if (isEnterpriseWeChat) eWeChatSelectUser as ArrayList<EnterpriseMicroBean>
                else selectUser as ArrayList<WeChatCustomer>
        ))
        finish()
    }
}
