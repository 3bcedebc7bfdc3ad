package com.ixbebex.crm.ui.work

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.entity.ToDoDetail
import com.ixbebex.crm.ui.LazyLoadBaseFragment
import com.ixbebex.crm.viewmodel.WorkViewModel
import kotlinx.android.synthetic.main.to_do_list_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ToDoListFragment : LazyLoadBaseFragment() {

    private val businessId: String by lazy {
        arguments?.getString("businessId", "") ?: ""
    }

    private val businessType: String by lazy {
        arguments?.getString("businessType", "") ?: ""
    }

    private val typeMode: String by lazy {
        arguments?.getString(TYPE, "") ?: ""
    }

    /**
     * One-based page index; it is raised before a load-more request and lowered again if that
     * request fails.
     */
    private var pageNo = 1
    /**
     * Backing list owned by this fragment and handed to the adapter by reference, so changes here
     * must be followed by an adapter notify.
     */
    private val source = mutableListOf<ToDoDetail>()

    init {
        EventBus.getDefault().register(this)
    }

    private val workViewModel by lazy {
        ViewModelProvider(this).get(WorkViewModel::class.java)
    }

    val toDoAdapter by lazy {
        // Requires an attached context on first access, which holds because initView touches it
        // only while the view is being built.
        ToDoAdapter(context!!, source)
    }


    override fun getLayoutRes(): Int {
        return R.layout.to_do_list_fragment
    }

    override fun initView(view: View) {
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNo += 1
                refreshNetWork(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                refreshNetWork()
            }
        })
        toDoAdapter.onClick = { position ->
            val intent = Intent(context, ToDoDetailActivity::class.java)
            intent.putExtra("DETAIL_ID", source[position].id)
            startActivity(intent)
        }
        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.adapter = toDoAdapter
        initModel()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        smartRefresh.autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: RefreshToDo) {
        // Safe call, because the synthetic view lookup yields null when the event arrives while no
        // view exists.
        smartRefresh?.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun initModel() {
        workViewModel.myWaitBlockLogListLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let { data ->
                    fillData(data.records)
                }
            } else if (it.status == Status.ERROR) {
                onLoadFailed()
            }
        })
        workViewModel.myHistoryBlockListLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let { data ->
                    fillData(data.records)
                }
            } else if (it.status == Status.ERROR) {
                onLoadFailed()
            }
        })

    }

    private fun onLoadFailed() {
        // Undoes the earlier increment, so a failed load-more is retried with the same page: 2
        // becomes 3 on load-more, a failure returns it to 2, and the next load-more asks for 3
        // again. Page 1 stays at 1.
        if (pageNo > 1) pageNo -= 1
        smartRefresh.closeHeaderOrFooter()

    }

    private fun refreshNetWork(isRefresh: Boolean = true) {
        // A typeMode other than WAIT or HISTORY sends no request.
        when (typeMode) {
            WAIT -> {
                if (businessId.isNotEmpty())
                    getNewBlock(isRefresh, pageNo)
                else
                    workViewModel.getWaitMyBlockList("un-start", pageNo)
            }
            HISTORY -> {
                if (businessId.isNotEmpty())
                    getNewBlock(isRefresh, pageNo, "COMPLETED")
                else
                    workViewModel.getHistoryMyBlockList("COMPLETED", pageNo)
            }
        }
    }

    private fun getNewBlock(isRefresh: Boolean = true, pageNo: Int = 1, status: String = "un-start") {
        val params = mutableMapOf<String, String>()
        params["pageNo"] = pageNo.toString()
        params["businessId"] = businessId
        // Page size 20 matches the threshold in fillData that decides whether more pages may
        // exist.
        params["pageSize"] = "20"
        params["status"] = status
        params["businessType"] = businessType
        workViewModel.getNewMyBlockList(params)
    }

    private fun fillData(netSource: List<ToDoDetail>) {
        // Only an empty first page shows the empty view. An empty later page takes the else
        // branch, adds nothing and disables load-more because 0 is below 20.
        if (pageNo == 1 && netSource.isEmpty()) {
            empty_data.visibility = View.VISIBLE
            recycleView.visibility = View.GONE
        } else {
            empty_data.visibility = View.GONE
            recycleView.visibility = View.VISIBLE
            if (pageNo == 1)
                source.clear()
            source.addAll(netSource)
            toDoAdapter.notifyDataSetChanged()
            // A short page is taken as the last one. For example, 20 rows keep load-more on, while
            // 13 rows turn it off.
            if (netSource.size < 20) {
                smartRefresh.setEnableLoadMore(false)
            } else {
                smartRefresh.setEnableLoadMore(true)
            }
        }
        // Runs on both branches, so the header or footer spinner always stops after a successful
        // response.
        smartRefresh.closeHeaderOrFooter()
    }

    companion object {
        const val WAIT = "WAIT"
        const val HISTORY = "HISTORY"
        const val TYPE = "TYPE"
        /**
         * Bundle keys must match the ones the lazy argument fields read, or those fields fall back
         * to empty strings.
         */
        fun getInstance(type: String, businessId: String, businessType: String): ToDoListFragment {
            val toDoListFragment = ToDoListFragment()
            val bundle = Bundle()
            bundle.putString(TYPE, type)
            bundle.putString("businessId", businessId)
            bundle.putString("businessType", businessType)
            toDoListFragment.arguments = bundle
            return toDoListFragment
        }
    }
}
