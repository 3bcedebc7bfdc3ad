/*
 * Base screen for searching lists of T. onCreate sets the shared search layout and status bar
 * styling, empties dataList, then calls initView followed by initData, both of which subclasses
 * extend. initView wires the back, clear and search clicks and installs the layout manager
 * returned by generateLayoutManager. Tapping search rejects empty input with a toast and otherwise
 * passes the text to search, which subclasses override to run the query. Each subclass must supply
 * generateRequestMap.
 */
package com.ixbebex.crm.widget.list

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.search.SearchViewModel
import kotlinx.android.synthetic.main.activity_target_manager_search.*

@SuppressLint("Registered")
abstract class BaseSearchActivity<T: Any> : BaseActivity(), View.OnClickListener {

    // Created on first access and scoped to this activity through ViewModelProvider.
    val viewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    lateinit var dataList:MutableList<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_target_manager_search)
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(llSearchContainer)
            .fullScreen(false)
            .keyboardEnable(true,20)
            .init()

        // Set before initView and initData so that overrides of either can use it.
        dataList = arrayListOf()

        initView()
        initData()
    }

    open fun initData() {

    }

    open fun initView() {
        imgBack.setOnClickListener(this)
        llClearText.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // The clear button shows only while the field has text; tapping it sets empty
                // text, which comes back through this watcher and hides the button again.
                llClearText.visibility = if(p0!!.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        val layoutManager = generateLayoutManager()
        recyclerView.layoutManager = layoutManager
    }

    // Subclasses may return a different manager; the result is assigned to recyclerView as is,
    // including null.
    open fun generateLayoutManager(): LinearLayoutManager? {
        return LinearLayoutManager(this)
    }

    open fun generateItemDecoration(): DividerItemDecoration? {
        return DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> {
                finish()
            }
            R.id.tvSearch -> {
                val key = etInput.text.toString()
                if (key.isEmpty()) {
                    showShortCenterToast("请输入要搜索的内容")
                    return
                }
                search(key)
            }
            R.id.llClearText -> {
                etInput.setText("")
            }
        }
    }

    /**
     * 搜索（子页面需重写该方法）
     */
    open fun search(searchContent: String) {
        // Guards callers that bypass onClick, which already rejects empty text; overrides that do
        // not call super skip this check.
        if (TextUtils.isEmpty(searchContent)) {
            showShortCenterToast("请输入要搜索的内容")
            return
        }

    }

    abstract fun generateRequestMap(): HashMap<String, Any>

}
