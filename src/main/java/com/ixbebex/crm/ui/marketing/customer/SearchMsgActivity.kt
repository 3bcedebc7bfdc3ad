/*
 * Searches chat messages for one sender and recycle-id pair and pages the matches into a list. The
 * intent supplies the two ids and a flag that picks which view-model search to call. The search
 * button starts over at page 1, and load-more repeats the stored query with the current page
 * number. The observer reads searchWxMsgLiveData, replaces the list on page 1 and appends on later
 * pages, and advances pageNo after each successful response so the next load-more asks for the
 * following page. Tapping a result opens WxChatActivity for that message.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.WorkWeChatEntity
import com.ixbebex.crm.ui.marketing.customer.adapter.SearchMsgAdapter
import com.ixbebex.crm.util.showShortToast
import kotlinx.android.synthetic.main.search_msg_activity.*

class SearchMsgActivity:BaseActivity() {
    // A value of 1 selects searchWorkWeChatMsg; any other value, including the default 0 when the
    // extra is absent, selects getSearchWxMsg.
    private var status = 0
    private val source = mutableListOf<WorkWeChatEntity>()
    private val allCustomerViewModel by lazy { ViewModelProvider(this)[AllCustomerViewModel::class.java] }
    // The next page to request; it is reset to 1 on a new search and incremented after each
    // successful response.
    private var pageNo = 1
    // The last submitted query, kept so that load-more repeats it even if the input text has
    // changed since.
    private var searchText = ""
    private val searchMsgAdapter by lazy { SearchMsgAdapter(this,source) }
    lateinit var sendId:String
    lateinit var recycleId:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_msg_activity)
        status = intent?.getIntExtra(IS_ENTERPRISE_WE_CHAT_RECORD, 0) ?: 0
        // If either id extra is missing, onCreate returns here, so initView and initModel never
        // run and the screen gets no listeners or observer.
        sendId = intent.getStringExtra(SEND_ID)?:return
        recycleId = intent.getStringExtra(RECYCEL_ID)?:return
        initView()
        initModel()
    }

    private fun initView(){
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(llSearchContainer)
            .fullScreen(false)
            .keyboardEnable(true, 20)
            .init()

        etInput.requestFocus()
        imgBack.setOnClickListener {
            finish()
        }

        tvSearch.setOnClickListener {
            // A blank or whitespace-only query shows a toast instead of searching.
            if((etInput.editableText.toString().trim()).isNotEmpty()){
                // Resetting to page 1 makes the observer clear the earlier results before it adds
                // the new ones.
                pageNo = 1
                searchMsgAdapter.searchText = etInput.editableText.toString().trim()
                searchText = etInput.editableText.toString().trim()
                if (status == 1) {
                    allCustomerViewModel.searchWorkWeChatMsg(
                        searchText,
                        recycleId,
                        sendId,
                        pageNo
                    )
                } else {
                    allCustomerViewModel.getSearchWxMsg(
                        searchText,
                        recycleId,
                        sendId,
                        pageNo
                    )
                }
            }else{
                showShortToast(this,"请输入搜索内容")
            }

        }

        // Load-more sends the stored query with pageNo as the last success left it, so after page
        // 1 arrives it requests page 2.
        smartRefresh.setOnLoadMoreListener {
            if (status == 1) {
                allCustomerViewModel.searchWorkWeChatMsg(
                    searchText,
                    recycleId,
                    sendId,
                    pageNo
                )
            } else {
                allCustomerViewModel.getSearchWxMsg(
                    searchText,
                    recycleId,
                    sendId,
                    pageNo
                )
            }
        }
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = searchMsgAdapter
        searchMsgAdapter.onClick = {
            val intent = Intent(this,WxChatActivity::class.java)
            intent.putExtra(WxChatActivity.MSG_ID,source[it].id)
            startActivity(intent)
        }
    }

    private fun initModel(){

        allCustomerViewModel.searchWxMsgLiveData.observe(this){
            if(it.status== Status.SUCCESS){
                dismissLoadingDialog()
                it.data?.let { response->

                    if(pageNo == 1){
                        // Page 1 replaces the list, and later pages append to it.
                        source.clear()
                    }

                    // Only an empty first page shows the no-data view; an empty later page leaves
                    // the existing results on screen.
                    if(response.records.isEmpty() && pageNo == 1){
                        tvNoData.visibility = View.VISIBLE
                        recycleView.visibility = View.GONE
                    }else{
                        tvNoData.visibility = View.GONE
                        recycleView.visibility = View.VISIBLE

                        source.addAll(response.records)
                        searchMsgAdapter.notifyDataSetChanged()

                    }
                    // When response.size is below 20, this is treated as the last page and
                    // load-more is turned off; 20 or more keeps it on.
                    if(response.size < 20){
                        smartRefresh.setEnableLoadMore(false)
                    }else{
                        smartRefresh.setEnableLoadMore(true)
                    }

                    // This advances even when the records are empty, so the next load-more still
                    // asks for the page after this one.
                    pageNo ++
                }
                // The load-more footer is finished on both success and error, so it can trigger
                // again.
                smartRefresh.finishLoadMore()
            }
            if(it.status == Status.ERROR){
                dismissLoadingDialog()
                smartRefresh.finishLoadMore()
            }
            if(it.status == Status.LOADING){
                showLoadingDialog("")
            }
        }
    }
    companion object{
        const val SEND_ID = "SEND_ID"
        const val RECYCEL_ID = "RECYCEL_ID"
        const val IS_ENTERPRISE_WE_CHAT_RECORD = "IS_ENTERPRISE_WE_CHAT_RECORD"
    }
}
