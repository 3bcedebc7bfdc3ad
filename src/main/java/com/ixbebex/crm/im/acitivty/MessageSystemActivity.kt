package com.ixbebex.crm.im.acitivty

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.MessageUnm
import com.ixbebex.crm.im.adapter.MessageSystemAdapter
import com.ixbebex.crm.im.service.MessageSystem
import com.ixbebex.crm.im.viewmodel.ImViewModel
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderDetailActivity
import com.ixbebex.crm.viewmodel.CommonViewModel
import com.ixbebex.crm.viewmodel.MoneyViewModel
import kotlinx.android.synthetic.main.activity_message_system.*
import org.greenrobot.eventbus.EventBus

// 系统消息
class MessageSystemActivity : BaseTitleActivity() {

    private val messageList = mutableListOf<MessageSystem>()
    private lateinit var messageSystemAdapter: MessageSystemAdapter
    private var pageNo = 1
    private var pageSize = 40
    private var isRefreshLoad = true

    private val moneyViewModel: MoneyViewModel by lazy {
        ViewModelProvider(this).get(MoneyViewModel::class.java)
    }

    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }

    private val imViewModel: ImViewModel by lazy {
        ViewModelProvider(this).get(ImViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_system)

        initView()
        initAdapter()
        initViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initView() {
        titleBarTitle.text = "系统消息"
        smartRefresh.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad = false
                initMessageSystem()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                isRefreshLoad = false
                initMessageSystem()
            }

        })

        imViewModel.clearUnReadMessageLiveData.observe(this,{
            when(it.status) {
                Status.SUCCESS -> {
                    EventBus.getDefault().post(MessageUnm())
                }
                else -> {}
            }
        })
        imViewModel.clearUnread("SYSTEM")
    }

    private fun initAdapter() {
        messageSystemAdapter = MessageSystemAdapter(this, messageList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = messageSystemAdapter

        messageSystemAdapter.onReceiptItemClick = {
            showLoadingDialog("请稍后...")
            moneyViewModel.getReceiptOrderDetail(it)
        }
    }

    private fun initViewModel() {
        commonViewModel.messageSystemData.observe(this, {
            if (it.status == Status.LOADING && isRefreshLoad) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isRefreshLoad = true
                it.data?.let { res ->
                    if (res.records != null) {
                        if (pageNo == 1) {
                            messageList.clear()
                            smartRefresh.finishRefresh()
                            if (it.data!!.records.size <= 0) {
                                noData2.visibility = View.VISIBLE
                                recyclerView.visibility = View.GONE
                                smartRefresh.setEnableLoadMore(false)
                                return@observe
                            } else {
                                noData2.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                                smartRefresh.setEnableLoadMore(true)
                            }
                        } else {
                            smartRefresh.finishLoadMore()
                        }
                        pageNo++
                        if (it.data!!.records.isNotEmpty()) {
                            if (it.data!!.records.size < 40) {
                                messageSystemAdapter.setNoMoreData(true)
                                smartRefresh.setEnableLoadMore(false)
                            }
                        }
                        messageList.addAll(it.data!!.records.toMutableList())
                        messageSystemAdapter.notifyDataSetChanged()
                    }
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                isRefreshLoad = true
                smartRefresh.finishRefresh(false)
                smartRefresh.finishLoadMore(false)
            }
        })

        moneyViewModel.receivableOrderDetailLiveData.observe(this, {
            dismissLoadingDialog()
            if (it.status == Status.SUCCESS) {
                val intent = Intent(this, ReceivableOrderDetailActivity::class.java)
                intent.putExtra("ORDER_ID", it.data?.id)
                intent.putExtra("ORDER_TYPE", it.data?.type)
                startActivity(intent)
            }
            if (it.status == Status.ERROR) {
                CallBack.errorToask(it.message ?: "")
            }
        })
        initMessageSystem()
    }

    fun initMessageSystem() {
        commonViewModel.getSystemMessage(pageNo)
    }

}
