/*
 * Shows a paged list of help-center entries and opens a detail screen for the tapped entry.
 * initView sets up the list and refresh layout and requests the first page; getListData sends
 * pageNo and pageSize to the view model, and the observer set in initViewModel fills the adapter
 * from helpCenterListLiveData. isRefresh and pageNo are shared between request and observer: a
 * refresh clears the list first, and a full page advances pageNo and enables load-more.
 */
package com.ixbebex.crm.ui.mine

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.NewHelpCenterAdapter
import com.ixbebex.crm.util.createInstance
import com.ixbebex.crm.util.startActivityByKt
import com.ixbebex.crm.util.statusBarHeight
import com.ixbebex.crm.viewmodel.HelpCenterSearchViewModel
import kotlinx.android.synthetic.main.activity_new_help_center.*

class HelpCenterNewActivity : BaseActivity(), View.OnClickListener {

    // The item click reads the tapped entry back from the adapter by position and passes it to the
    // detail activity under the key help_center.
    private val mAdapter by createInstance(NewHelpCenterAdapter::class.java).also {
        it.value.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
            override fun onClick(position: Int) {
                startActivityByKt(HelpCenterNewDetailActivity::class.java, bundleOf("help_center" to it.value.getListT(position)))
            }
        })
    }
    private val viewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(HelpCenterSearchViewModel::class.java)
    }

    private var pageNo = 1
    private val pageSize = 20
    private var isRefresh = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_help_center)
        initView()
        initListener()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel.helpCenterListLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                if (isRefresh) mAdapter.clear()
                // A page shorter than pageSize means no more data, so load-more is turned off and
                // pageNo stays; for example 20 items move pageNo from 1 to 2, while 7 items stop
                // paging.
                if ((it.data?.size ?: 0) < pageSize) {
                    layout_refresh.setEnableLoadMore(false)
                } else {
                    pageNo++
                    layout_refresh.setEnableLoadMore(true)
                }
                it?.data?.let { mAdapter.addAllList(it) }
                layout_refresh.closeHeaderOrFooter()
                // The empty-state text and the list swap visibility depending on whether the
                // adapter holds any entries.
                tv_no_data.visibility = if (mAdapter.size() == 0) View.VISIBLE else View.GONE
                rc_layout.visibility = if (mAdapter.size() == 0) View.GONE else View.VISIBLE
            }
            if (it.status == Status.ERROR) {
                layout_refresh.closeHeaderOrFooter()
                tv_no_data.visibility = if (mAdapter.size() == 0) View.VISIBLE else View.GONE
                rc_layout.visibility = if (mAdapter.size() == 0) View.GONE else View.VISIBLE
            }
        })
    }

    private fun initListener() {
        img_search_help_center.setOnClickListener(this)
        img_back.setOnClickListener(this)
    }

    private fun initView() {
        view_top_line.statusBarHeight()
        RecycleViewManager.recycleVerticalLayout(rc_layout, mAdapter)
        // Both pull-to-refresh and load-more start disabled; load-more is enabled only by the
        // observer after a full page.
        layout_refresh.setEnableLoadMore(false)
        layout_refresh.setEnableRefresh(false)

        layout_refresh.setOnRefreshListener {
            getListData()
        }.setOnLoadMoreListener {
            getListData(false)
        }

        getListData()
    }

    private fun getListData(isRefresh: Boolean = true) {
        this.isRefresh = isRefresh
        // Load-more keeps pageNo, which the observer already advanced after the last full page.
        pageNo = if (isRefresh) 1 else pageNo
        viewModel.helpCenterList(mapOf("pageNo" to "$pageNo", "pageSize" to "$pageSize"))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_search_help_center -> startActivityByKt(HelpCenterNewSearchActivity::class.java)
            R.id.img_back -> finish()
        }
    }
}
