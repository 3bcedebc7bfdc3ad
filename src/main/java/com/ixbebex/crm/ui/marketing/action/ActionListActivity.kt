/*
 * Shows a paged list of marketing activities in a refresh and load-more layout, and opens a web
 * page for a tapped item. initView requests page 1 and wires refresh (back to page 1) and
 * load-more (next page) to AllCustomerViewModel.marketList. initModel observes marketListLiveData
 * and merges each returned page into the shared source list that the adapter renders. pageIndex is
 * shared by the listener and the observer: it decides whether a result replaces or extends the
 * list, and it is stepped back when a load-more fails.
 */
package com.ixbebex.crm.ui.marketing.action

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.entity.MarketActionResult
import com.ixbebex.crm.entity.MarketItem
import com.ixbebex.crm.ui.WebViewActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer.adapter.ActionListAdapter
import com.ixbebex.crm.util.UserCacheUtil
import kotlinx.android.synthetic.main.action_list_activity.*

/**
 * 活动列表
 */
class ActionListActivity : BaseTitleActivity() {
     // Backing list shared with the adapter and changed in place by the observer, so the adapter
     // must be notified after each change.
     val source: MutableList<MarketItem> = mutableListOf()
    // Built lazily, so the adapter receives this activity and the same source list on first use.
    private val actionListAdapter by lazy { ActionListAdapter(this, source) }
    // ViewModel scoped to this activity, so it outlives configuration changes.
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    // Page number of the last request, starting at 1; the value 1 means the next successful result
    // replaces the list.
    private var pageIndex = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.action_list_activity)
        initView()
        initModel()
    }

    private fun initView() {
        titleBarTitle.text = "营销活动"
        // The page 1 result reaches the list only through the observer registered in initModel.
        allCustomerViewModel.marketList(pageIndex)
        smartRefresh.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1
                allCustomerViewModel.marketList(pageIndex)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
               // Incremented before the request; if it fails, the observer steps it back, so a
               // failed page 3 returns pageIndex to 2 and the next load-more asks for page 3
               // again.
               pageIndex++
               allCustomerViewModel.marketList(pageIndex)
            }
        })
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = actionListAdapter
        // The callback receives the adapter position, which indexes directly into source.
        actionListAdapter.onClick = {
            val intent=Intent(this, WebViewActivity::class.java)
            var status= ""
            when (source[it].status) {
                "INVALID" -> {
                    // Any status not listed here leaves the label empty, so the title becomes the
                    // name followed by "()".
                    status = "未发布"
                }
                "PENDING" -> {
                    status="未开始"
                }
                "ACTIVE" -> {
                    status="进行中"
                }
                "FINISH" -> {
                    status="已结束"
                }
            }
            var value=""
                    if(source[it].name.length>9){
                        // Names over 9 characters keep only their first 8, so "ABCDEFGHIJ" with
                        // ACTIVE becomes "ABCDEFGH(进行中)..."; a 9-character name stays whole.
                        value = (source[it].name.subSequence(0, 8).toString()) + "(" + status + ")" + "..."
                    }else{
                        value = source[it].name + "(" + status + ")"
                    }
            intent.putExtra("PARAMS_TITLE", value)
            var helpValue=""
            Authority.getInstance(this).operateAuth?.find {
                it.code=="MARKET_HELP"
             }.let {
                helpValue = if (it != null) {
                    "market_help_permission=true"
                }else{
                    "market_help_permission=false"
                }
             }
            var partakeValue=""
            Authority.getInstance(this).operateAuth?.find {
                it.code=="MARKET_PARTAKE"
            }.let {
                partakeValue = if (it != null) {
                    "market_partake_permission=true"
                }else{
                    "market_partake_permission=false"
                }
            }
            Log.e("TAG",  "https://mini.example/?id=${source[it].id}&tenantId=${UserCacheUtil.getTenantId()}&userId=${UserCacheUtil.getUserId()}&${helpValue}&${partakeValue}")
            intent.putExtra("PARAMS_URL","https://mini.example/?id=${source[it].id}&tenantId=${UserCacheUtil.getTenantId()}&userId=${UserCacheUtil.getUserId()}&${helpValue}&${partakeValue}" )
            startActivity(intent)
        }
    }

    private fun initModel() {
        // The observer is tied to this activity's lifecycle and receives the latest value once it
        // becomes active.
        allCustomerViewModel.marketListLiveData.observe(this,  object :Observer<Resource<MarketActionResult>>{
            override fun onChanged(resource: Resource<MarketActionResult>) {
                when (resource.status) {
                    // SUCCESS with non-null data updates the list; ERROR finishes the indicators and
                    // steps a failed load-more back; other statuses leave the list and indicators as they are.
                    Status.ERROR -> {
                        // On page 1, the initial load or the refresh failed, so only the refresh
                        // indicator is closed.
                        if (pageIndex == 1) {
                            smartRefresh.finishRefresh(false)
                        } else {
                            // Restores the page number so that a retry asks for the same page.
                            pageIndex--
                            smartRefresh.finishLoadMore(false)
                        }
                    }
                    Status.SUCCESS -> {
                        resource.data?.let {
                            // Page 1 replaces the list and switches between the empty view and the
                            // list by record count.
                            if(pageIndex==1){
                                if(it.records.size>0){
                                    noListData.visibility=View.GONE
                                    recycleView.visibility=View.VISIBLE
                                }else{
                                    noListData.visibility=View.VISIBLE
                                    recycleView.visibility=View.GONE
                                }
                                source.clear()
                                smartRefresh.finishRefresh()
                            }
                            // Called on every success, including page 1.
                            smartRefresh.finishLoadMore()
                            source.addAll(it.records)
                            // A page with fewer than 20 records is treated as the last one: 15
                            // records turn load-more off, while 20 keep it on.
                            if(it.records.size<20){
                                smartRefresh.setEnableLoadMore(false)
                            }else{
                                smartRefresh.setEnableLoadMore(true)
                            }
                            // Notifies the whole list, because source was either cleared or
                            // appended to.
                            actionListAdapter.notifyDataSetChanged()
                        }

                    }
                    else -> {
                    }
                }
            }

        })
    }
}
