/*
 * Runs the help center search screen in one of two modes chosen by the searchKey extra: with no
 * key it shows stored search history, and with a key it shows paged search results. Submitting a
 * term from history mode saves it and opens a new instance of this same activity carrying the
 * term, while result mode reruns the query in place. onCreate must call initView before
 * initViewModel, because uiUpdated inside initView sets isSearch, which decides which LiveData
 * gets observed. getListData records pageNo and isRefresh, and the result observer reads them to
 * clear or append rows and to advance the page.
 */
package com.ixbebex.crm.ui.mine

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.core.BasePopupView
import com.ixbebex.commonlibrary.control.TextSpannableUtil
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.HelpCenterSearchAdapter
import com.ixbebex.crm.adapter.HelpCenterSearchResultAdapter
import com.ixbebex.crm.entity.HelpCenterSearchBean
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.util.createInstance
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.util.startActivityByKt
import com.ixbebex.crm.util.statusBarHeight
import com.ixbebex.crm.viewmodel.HelpCenterSearchViewModel
import kotlinx.android.synthetic.main.activity_help_center_search.*
import java.util.regex.Pattern

class HelpCenterNewSearchActivity : BaseActivity() {
    /**
     * An absent extra gives an empty key, which selects history mode; any non-empty value selects
     * result mode and is copied into the input box by uiUpdated.
     */
    private val searchKey: String by lazy { intent?.getStringExtra("searchKey") ?: "" }   // 搜索key
    // 适配器
    private val mAdapter: HelpCenterSearchAdapter by createInstance<HelpCenterSearchAdapter>().also {
        // The listener is attached in the also block while the delegate is built, so it is in
        // place before the adapter is first used.
        it.value.setOnItemClickListener(object :BaseAdapter.OnClickListener() {
            override fun onClick(position: Int, viewId: Int) {
                when(viewId){
                    R.id.delete->{
                        // Removes only this one entry from history through the view model; no
                        // popup is shown here.
                        showTipDialog(false, it.value.getListT(position)?.value ?: "")
                    }
                    R.id.tv_content->{
                        val value = it.value.getListT(position)?.value
                        etInput?.setText(value)
                        etInput?.setSelection(value?.length ?: 0)
                        viewModel.insertHelpCenterHistorySearch(value ?: "")
                        // Tapping a history entry fills the box, saves the term again and opens a
                        // result-mode screen for it.
                        startActivityByKt(HelpCenterNewSearchActivity::class.java, bundleOf("searchKey" to value))
                    }
                }
            }
        })
    }
    // 搜索结果适配器
    private val mResultAdapter: HelpCenterSearchResultAdapter by createInstance<HelpCenterSearchResultAdapter>().also {
        it.value.setOnItemClickListener(object: BaseAdapter.OnClickListener() {
            override fun onClick(position: Int) {
                // The tapped bean is passed under the key help_center to the detail screen.
                startActivityByKt(HelpCenterNewDetailActivity::class.java, bundleOf("help_center" to it.value.getListT(position)))
            }
        })
    }
    // viewModel
    val viewModel: HelpCenterSearchViewModel by lazy { ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(HelpCenterSearchViewModel::class.java) }
    /**
     * Next page to request: reset to 1 on refresh and raised only after a full page arrives.
     */
    private var pageNo = 1   // 页码
    private val pageSize = 20  // 每一页多少条数据
    /**
     * Written by getListData and read by the result observer to decide whether to clear the list
     * before appending.
     */
    private var isRefresh = true  // 当前是否是刷新操作
    /**
     * uiUpdated sets this from the key and the text listener updates it on every edit, but
     * initViewModel reads it only once.
     */
    private var isSearch = false    // 是否是搜索操作
    private var tipDialog: BasePopupView? = null   // 提示弹窗

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center_search)
        initView()
        initListener()
        initViewModel()
    }

    // 初始化ViewModel
    private fun initViewModel() {
        // History mode observes only stored history and returns, so no observer is attached to the
        // result LiveData in this mode.
        if (!isSearch) {
            viewModel.getHelpCenterHistorySearch()?.observe(this@HelpCenterNewSearchActivity, Observer {
                // Lists of two or more entries are sorted in place by id, highest first; the cast
                // requires the delivered list to be mutable.
                if (it != null && it.size > 1) {
                    (it as MutableList<HelpCenterSearchBean>).sortByDescending { bean -> bean.id }
                }
                mAdapter.addList(it)
                // The clear-all icon and the title are hidden whenever the history list is empty.
                img_delete.visibility = if (mAdapter.size() == 0) View.GONE else View.VISIBLE
                tv_search_title.visibility = if (mAdapter.size() == 0) View.GONE else View.VISIBLE
            })
            return
        }
        viewModel.helpCenterListLiveData.observe(this@HelpCenterNewSearchActivity, Observer {
            if (it.status == Status.SUCCESS) {
                if (isRefresh) {     // 下拉刷新
                    mResultAdapter.clear()
                }
                // A page shorter than pageSize marks the end. Example: 20 rows leave pageNo at 2
                // with load-more on, then 7 rows turn load-more off.
                if ((it.data?.size ?: 0) < pageSize) {
                    layout_refresh.setEnableLoadMore(false)
                } else {
                    pageNo++
                    layout_refresh.setEnableLoadMore(true)
                }
                it.run {
                    this.data?.let {
                        // Pattern.quote makes characters such as dots match literally; the pattern
                        // uses the current box text, trimmed, to highlight each title.
                        val regex = Regex(Pattern.quote(etInput.text.toString().trim()))
                        for (bean in it) {
                            bean.sp = TextSpannableUtil.textRegexSelectColor.invoke(bean.title, regex, this@HelpCenterNewSearchActivity, R.color.blue_5969ff)
                        }
                        mResultAdapter.addAllList(it)
                    }
                }
                // Closing the header or footer on both success and error stops the loading
                // indicator.
                layout_refresh.closeHeaderOrFooter()
                tv_no_data.visibility = if (mResultAdapter.size() == 0) View.VISIBLE else View.GONE
                rc_layout_search.visibility = if (mResultAdapter.size() == 0) View.GONE else View.VISIBLE
            }
            // An error keeps the rows already loaded, and the empty view appears only if no rows
            // are loaded.
            if (it.status == Status.ERROR) {
                layout_refresh.closeHeaderOrFooter()
                tv_no_data.visibility = if (mResultAdapter.size() == 0) View.VISIBLE else View.GONE
                rc_layout_search.visibility = if (mResultAdapter.size() == 0) View.GONE else View.VISIBLE
            }
        })
    }

    // 初始化监听器
    private fun initListener() {
        etInput.addTextChangedListenerEx(afterTextChanged = {
            isSearch = !(it == null || it?.length == 0)
        })
        // The listener returns true for every action, so each editor action is consumed here.
        etInput.setOnEditorActionListener { v, actionId, event ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH->{
                    // checkInputValue does not trim, so whitespace-only text gets past it and is
                    // handled by the trimmed check in getListData.
                    if (checkInputValue()) {
                        showShortToast("请输入搜索内容！")
                        return@setOnEditorActionListener true
                    }
                    val inputText = etInput.text.toString()
                    viewModel.insertHelpCenterHistorySearch(inputText)
                    // In history mode the search opens a new result screen; in result mode it
                    // refreshes this one from page 1.
                    if (searchKey.isEmpty()) {
                        startActivityByKt(HelpCenterNewSearchActivity::class.java, bundleOf("searchKey" to inputText))
                        return@setOnEditorActionListener true
                    }
                    getListData()
                }
            }
            true
        }
        // Repeats the keyboard search flow for the search button.
        tvSearch.setOnClickListener {
            if (checkInputValue()) {
                showShortToast("请输入搜索内容！")
                return@setOnClickListener
            }
            val inputText = etInput.text.toString()
            viewModel.insertHelpCenterHistorySearch(inputText)
            if (searchKey.isEmpty()) {
                startActivityByKt(HelpCenterNewSearchActivity::class.java, bundleOf("searchKey" to inputText))
                return@setOnClickListener
            }
            getListData()
        }
        imgBack.setOnClickListener {
            finish()
        }
        img_delete.setOnClickListener {
            showTipDialog(true)
        }
    }

    // 初始化布局
    private fun initView() {
        view_top_line.statusBarHeight()
        // 设置刷新
        layout_refresh.setEnableRefresh(false)
        layout_refresh.setEnableLoadMore(false)
        // 设置列表
        RecycleViewManager.recycleVerticalLayout(rc_layout, mAdapter)
        RecycleViewManager.recycleVerticalLayout(rc_layout_search, mResultAdapter)
        // 刷新和加载
        layout_refresh.setOnRefreshListener {
            getListData()
        }.setOnLoadMoreListener {
            getListData(false)
        }
        // 更新ui
        uiUpdated(searchKey)
        // 获取列表数据
        getListData()
    }

    // 根据searchKey变化更新ui
    private fun uiUpdated(key: String) {
        // An empty key shows the history views and hides results, and a key does the opposite;
        // this runs before initListener, so setText below does not fire the text listener.
        tv_search_title.visibility = if (key.isEmpty()) View.VISIBLE else View.GONE
        img_delete.visibility = if (key.isEmpty()) View.VISIBLE else View.GONE
        tv_search_title.visibility = if (key.isEmpty()) View.VISIBLE else View.GONE
        rc_layout.visibility = if (key.isEmpty()) View.VISIBLE else View.GONE
        rc_layout_search.visibility = if (key.isEmpty()) View.GONE else View.VISIBLE
        isSearch = key.isNotEmpty()
        etInput.setText(key)
        etInput.setSelection(key.length)
    }

    /**
     * @param isRefresh 是否刷新。默认true
     * 获取列表数据
     */
    private fun getListData(isRefresh: Boolean = true) {
        // When the trimmed box is empty in search mode, the results are cleared and the empty view
        // is shown without a request.
        if (etInput.text.toString().trim().length == 0 && isSearch) {
            mResultAdapter.clear()
            tv_no_data.visibility = if (mResultAdapter.size() == 0) View.VISIBLE else View.GONE
            rc_layout_search.visibility = if (mResultAdapter.size() == 0) View.GONE else View.VISIBLE
            return
        }
        this.isRefresh = isRefresh
        // Load-more keeps the pageNo the observer already advanced, for example 2 after a full
        // first page.
        pageNo = if (isRefresh) 1 else pageNo
        // All values are sent as strings, and the search term is the trimmed box text rather than
        // the extra.
        viewModel.helpCenterList(mapOf("pageNo" to pageNo.toString(), "pageSize" to pageSize.toString(), "searchKey" to etInput.text.toString().trim()))
    }

    /**
     * 检查输入框是否为空
     */
    private fun checkInputValue(): Boolean {
        // Returns true only for zero-length text.
        return etInput.text.toString().length == 0
    }

    /**
     * 删除搜索历史
     * @param isAllDelete 是否全部删除
     * @param value 要删除的关键字
     */
    fun showTipDialog(isAllDelete: Boolean, value: String = "") {
        // True clears all history and is used by the clear icon; false removes the single given
        // value and is used by an item's delete button.
        if (isAllDelete) {
            viewModel.clearHelpCenterHistorySearch()
        } else {
            viewModel.deleteHelpCenterHistorySearch(value)
        }
    }
}
