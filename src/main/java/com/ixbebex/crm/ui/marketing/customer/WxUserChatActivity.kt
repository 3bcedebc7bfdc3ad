/*
 * Shows the chat contacts of one customer and opens the chat screen for the one tapped. The
 * customer is read from the launching intent, and the integer extra under
 * IS_ENTERPRISE_WE_CHAT_RECORD picks the mode: 1 loads enterprise records in pages, and any other
 * value loads the personal contacts in one call. Both modes fill the shared source list that the
 * adapter draws from. pageNum counts which enterprise page comes next.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.youth.banner.util.LogUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerDetail
import com.ixbebex.crm.entity.RecordWeChat
import com.ixbebex.crm.entity.WxUserEntity
import com.ixbebex.crm.ui.marketing.customer.adapter.WxUserChatAdapter
import kotlinx.android.synthetic.main.wx_user_chat_activity.*

class WxUserChatActivity : BaseTitleActivity() {

    // Set only when the intent carries the extra; the lazy adapter reads it on first use in
    // initView.
    lateinit var customerDetail: CustomerDetail

    private val allCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    // 1 selects the paged enterprise mode; any other value uses the single personal-contact load.
    private var status = 0

    private var pageNum = 1
    private var pageSize = 20

    // Holds WxUserEntity or RecordWeChat items depending on mode, so it is typed Any. The adapter
    // shares this list.
    val source = mutableListOf<Any>()

    private val wxUserChatAdapter by lazy { WxUserChatAdapter(this, source,customerDetail) }

    companion object {
        const val IS_ENTERPRISE_WE_CHAT = "IS_ENTERPRISE_WE_CHAT"
        const val IS_ENTERPRISE_WE_CHAT_RECORD = "IS_ENTERPRISE_WE_CHAT_RECORD"
        const val CUSTOMER_DETAIL = "CUSTOMER_DETAIL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_user_chat_activity)

        // A missing extra falls back to 0, the personal mode.
        status = intent?.getIntExtra(IS_ENTERPRISE_WE_CHAT_RECORD, 0) ?: 0

        // Without the customer extra, neither views nor observers are set up and the screen stays
        // empty.
        intent.getParcelableExtra<CustomerDetail>(CUSTOMER_DETAIL)?.let {
            customerDetail = it
            initView()
            initModel()
        }
    }

    private fun initView() {
        titleBar.titleBarTitle.text = "选择聊天"
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = wxUserChatAdapter
        smartRefresh.setOnRefreshListener {
            if (status == 1) {
                // Resetting to 1 makes the enterprise observer clear the list instead of appending
                // to it.
                pageNum = 1
                allCustomerViewModel.getEnterpriseWxUser(getMap())
            } else {
                allCustomerViewModel.getWxUserLiveData(customerDetail.wechatId)
            }
        }.setOnLoadMoreListener {
            if (status == 1) {
                allCustomerViewModel.getEnterpriseWxUser(getMap())
            }
        }
        wxUserChatAdapter.onClick = {
            startActivity(Intent(this, WxChatActivity::class.java).apply {
                // The click callback gives the adapter position, which indexes straight into
                // source.
                val o = source[it]
                when (o) {
                    is WxUserEntity -> {
                        putExtra(WxChatActivity.SEND_ID, o.wechatId)
                        putExtra(WxChatActivity.RECYCLE_ID, customerDetail.wechatId)
                    }
                    is RecordWeChat -> {
                        putExtra(WxChatActivity.SEND_ID, o.workId.orEmpty())
                        putExtra(WxChatActivity.RECYCLE_ID, customerDetail.weworkCustomerVO?.externalId)
                        putExtra(IS_ENTERPRISE_WE_CHAT_RECORD, status)
                    }
                }
            })
        }
    }

    private fun initModel() {
        allCustomerViewModel.wxUserLiveData.observe(this, Observer { it ->
            if (it.status == Status.SUCCESS) {
                val sources = it.data
                if (sources != null) {
                    // A successful response replaces the whole list; null data keeps the old items
                    // but still ends the refresh.
                    source.clear()
                    source.addAll(sources)
                }
                wxUserChatAdapter.notifyDataSetChanged()
                smartRefresh.finishRefresh()
            } else if (it.status == Status.ERROR) {
                smartRefresh.finishRefresh()
            }
        })
        allCustomerViewModel.wxEnterpriseUserLiveData.observe(this, Observer {
            LogUtils.d("------>" + Gson().toJson(it))
            // Page 1 means a fresh load, so old items are dropped and the refresh spinner stops;
            // later pages stop the load-more spinner.
            if (pageNum == 1) {
                source.clear()
                smartRefresh.finishRefresh()
            } else {
                smartRefresh.finishLoadMore()
            }
            if (it != null) {
                val data = it.data
                if (data != null) {
                    smartRefresh.setEnableLoadMore(data.total != wxUserChatAdapter.itemCount)
                    // After page 1 arrives pageNum becomes 2, so the next getMap asks for pageNo
                    // 2.
                    pageNum++
                    source.addAll(data.records)
                }
            }
            wxUserChatAdapter.notifyDataSetChanged()
        })

        if (status == 1) {
            pageNum = 1
            allCustomerViewModel.getEnterpriseWxUser(getMap())
        } else {
            allCustomerViewModel.getWxUserLiveData(customerDetail.wechatId)
        }
    }

    private fun getMap(): Map<String, String> {
        // A customer without an enterprise record sends an empty userId.
        val externalId = customerDetail.weworkCustomerVO?.externalId ?: ""
        return mapOf(
                "pageNo" to pageNum.toString(),
                "pageSize" to pageSize.toString(),
                "userId" to externalId
        )
    }
}
