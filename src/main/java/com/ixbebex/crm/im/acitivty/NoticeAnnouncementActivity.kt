package com.ixbebex.crm.im.acitivty

import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.NoticeAnnouncementAdapter
import com.ixbebex.crm.entity.MessageUnm
import com.ixbebex.crm.entity.NoticeAnnouncement
import com.ixbebex.crm.im.viewmodel.ImViewModel
import com.ixbebex.crm.viewmodel.CommonViewModel
import kotlinx.android.synthetic.main.activity_notice_announcement.*
import org.greenrobot.eventbus.EventBus

class NoticeAnnouncementActivity: BaseTitleActivity() {

    private var pageNo = 1
    private var isRefreshLoad = true
    private lateinit var noticeAnnouncementAdapter: NoticeAnnouncementAdapter

    private val noticeAnnouncementList = mutableListOf<NoticeAnnouncement>()
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }

    private val imViewModel: ImViewModel by lazy {
        ViewModelProvider(this).get(ImViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_announcement)
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initView() {
        titleBarTitle.text = "通知公告"
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefreshLoad = false
                initNoticeAnnouncement()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                isRefreshLoad = false
                initNoticeAnnouncement()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initAdapter() {
        noticeAnnouncementAdapter = NoticeAnnouncementAdapter(this, noticeAnnouncementList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = noticeAnnouncementAdapter
        noticeAnnouncementAdapter.onClick = {
            val intent = Intent(this, NoticeAnnouncementDetailActivity::class.java)
            intent.putExtra(NoticeAnnouncementDetailActivity.NOTICE_ID, noticeAnnouncementList[it].id)
            startActivity(intent)
        }
    }

    private fun initViewModel() {
        commonViewModel.noticeAnnouncementData.observe(this) { data ->
            if (data.status == Status.LOADING) {
                if (isRefreshLoad) {
                    showLoadingDialog("")
                }
            }
            if (data.status == Status.SUCCESS) {
                dismissLoadingDialog()
                isRefreshLoad = true
                data.data?.let {
                    if(it.records != null){
                        if (pageNo == 1) {
                            noticeAnnouncementList.clear()
                            smartRefresh.finishRefresh()
                            if (it.records.isNotEmpty()) {
                                noData2.isVisible = false
                                recyclerView.isVisible = true
                                smartRefresh.setEnableLoadMore(true)
                            } else {
                                noData2.isVisible = true
                                recyclerView.isVisible = false
                                smartRefresh.setEnableLoadMore(false)
                                return@observe
                            }
                        } else {
                            smartRefresh.finishLoadMore()
                        }
                        pageNo += 1
                        if (it.records.isNotEmpty()) {
                            if (it.records.size < 40) {
                                noticeAnnouncementAdapter.setNoMoreData(true)
                                smartRefresh.setEnableLoadMore(false)
                            }
                        }
                        noticeAnnouncementList.addAll(it.records)
                        noticeAnnouncementAdapter.notifyDataSetChanged()
                    }
                }
            }

            if (data.status == Status.ERROR) {
                dismissLoadingDialog()
                isRefreshLoad = true
                smartRefresh.finishRefresh(false)
                smartRefresh.finishLoadMore(false)
            }
        }

        imViewModel.clearUnReadMessageLiveData.observe(this){
            if(it.status == Status.SUCCESS){
                EventBus.getDefault().post(MessageUnm())
            }
        }
        imViewModel.clearUnread("ANNOUNCEMENT")
        initNoticeAnnouncement()
    }

    fun initNoticeAnnouncement() {
        commonViewModel.getNoticeAnnouncement(pageNo)
    }

}
