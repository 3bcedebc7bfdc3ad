/*
 * Shows a paged list of the user's schedule tasks, filtered by a type from
 * BusinessConfigure.selectMyTaskTypeList and by a status chosen with three tabs. Tab changes,
 * pull-to-refresh, load-more, a pick in the type dropdown and a RefreshMyTaskList event each set
 * pageNo and the filters, then call initMyTaskList to ask WorkViewModel for a page. Results come
 * back through the myTaskListData observer. It replaces the list on page 1, appends on later pages
 * and advances pageNo. The fields pageNo, type, status and isRefreshLoad are shared state that
 * every path reads or resets.
 */
package com.ixbebex.crm.ui.work

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.BusinessConfigure
import com.ixbebex.crm.entity.RefreshMyTaskList
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.entity.TabEntity
import com.ixbebex.crm.ui.home.TaskDetailActivity
import com.ixbebex.crm.ui.marketing.customer.ChoiceCustomerDialog
import com.ixbebex.crm.ui.work.adapter.MyTaskListAdapter
import com.ixbebex.crm.viewmodel.WorkViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyTaskListActivity : BaseActivity() {

  /**
   * The tab order must match the positions that onTabSelect maps to status: 0 is "process", 1 is
   * "un-start" and 2 is "completed".
   */
  private val tabLayout: MutableList<TabEntity> = mutableListOf(TabEntity("进行中", 0, 0), TabEntity("未开始", 0, 0), TabEntity("已结束", 0, 0))
  /**
   * Next page to request: set back to 1 before any fresh load, and raised by the observer after
   * each successful page that has records.
   */
  private var pageNo: Int = 1
  private var type = "create"
  private var status = "process"
  /**
   * Reset to true after every success or error, so loads not started by a gesture show the dialog
   * again.
   */
  private var isRefreshLoad = true  //下拉刷新和上拉加载时为 false，不显示加载框
  private val workViewModel: WorkViewModel by lazy {
    ViewModelProvider(this).get(WorkViewModel::class.java)
  }

  /**
   * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
   * called.
   */
  private var myTaskList: MutableList<ScheduleTask> = mutableListOf()
  private lateinit var myTaskListAdapter: MyTaskListAdapter
  /**
   * Non-null only while the dropdown is open; its dismiss callback sets it back to null.
   */
  private var choiceCustomerDialog: ChoiceCustomerDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_my_task_list)
    ImmersionBar.with(this).apply {
      transparentBar()
      statusBarColor(R.color.c_FFF)
      statusBarDarkFont(true, 0.2f)
      titleBarMarginTop(findViewById<RelativeLayout>(R.id.rlToolbar))
      fullScreen(false)
    }.init()
    EventBus.getDefault().register(this)

    // If several entries are checked, the last one wins; if none is checked, type stays "create".
    BusinessConfigure.selectMyTaskTypeList.forEach {
      if (it.check) {
        type = it.type
        findViewById<TextView>(R.id.tvSelectTitle).text = it.name
      }
    }

    // The view and adapter must exist before initViewModel, because that call sends the first
    // request and the observer uses both.
    initView()
    initAdapter()
    initViewModel()
  }

  private fun initViewModel() {
    workViewModel.myTaskListData.observe(this, Observer {
      // The loading dialog shows only for loads not started by a refresh or load-more gesture.
      if (it.status == Status.LOADING && isRefreshLoad) {
        showLoadingDialog("")
      }
      if (it.status === Status.SUCCESS) {
        dismissLoadingDialog()
        isRefreshLoad = true
        if (it.data != null) {
          if (it.data!!.records != null) {
            // Page 1 means a fresh load, so the old rows are dropped.
            if (pageNo == 1) {
              myTaskList.clear()
              findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
              // An empty first page shows noData2 and turns off load-more, then returns before
              // pageNo++, so pageNo stays 1.
              if (it.data!!.records.size <= 0) {
                findViewById<View>(R.id.noData2).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
                return@Observer
              } else {
                findViewById<View>(R.id.noData2).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(true)
              }
            } else {
              // Later pages only end the load-more spinner and are appended below.
              findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
            }
            // Example: a first page of 40 records leaves pageNo at 2 with load-more still on. A
            // second page of 15 records moves pageNo to 3 and marks the end of the data.
            pageNo++
            if (it.data!!.records.isNotEmpty() && it.data!!.records.size < 40) {
              myTaskListAdapter.setNoMoreData(true)
              findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
            }
            myTaskList.addAll(it.data!!.records)
            myTaskListAdapter.notifyDataSetChanged()
          }
        }
      }
      // Both spinners end as failed, and pageNo is left as it was, so a retry asks for the same
      // page again.
      if (it.status === Status.ERROR) {
        dismissLoadingDialog()
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(false)
        isRefreshLoad = true
      }
    })
    // The first request is sent only after the observer is registered, so its result is not
    // missed.
    initMyTaskList()
  }


  private fun initAdapter() {
    myTaskListAdapter = MyTaskListAdapter(this, myTaskList)
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = myTaskListAdapter
    // Opens the task detail screen with the task id and fixed values for the other two extras.
    myTaskListAdapter.onClick = { _, scheduleTask ->
      startActivity(Intent(this, TaskDetailActivity::class.java).apply {
        putExtra("TASK_ID", scheduleTask.id)
        putExtra("TASK_DATE", "date")
        putExtra("PAGE_FROM", "MY_TASK_LIST")
      })
    }
  }


  private fun initView() {
    findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
    findViewById<CommonTabLayout>(R.id.cTabLayout).setTabData(tabLayout as ArrayList<CustomTabEntity>)
    findViewById<CommonTabLayout>(R.id.cTabLayout).currentTab = 0
    findViewById<CommonTabLayout>(R.id.cTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
      override fun onTabSelect(position: Int) {
        // The dropdown does not close on an outside touch, so it is closed here before the list
        // reloads.
        choiceCustomerDialog?.let {
          it.dismiss()
        }
        // Any position other than 0 to 2 keeps the previous status.
        when (position) {
          0 -> {
            status = "process"
          }
          1 -> {
            status = "un-start"
          }
          2 -> {
            status = "completed"
          }
        }
        pageNo = 1
        initMyTaskList()
      }

      override fun onTabReselect(position: Int) {}
    })
    findViewById<LinearLayout>(R.id.linearSelect).setOnClickListener { showReportTypeDialog() }
    findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
      // pageNo is not reset here because the observer already advanced it after the last page.
      override fun onLoadMore(refreshLayout: RefreshLayout) {
        isRefreshLoad = false
        initMyTaskList()
      }

      override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        isRefreshLoad = false
        initMyTaskList()
      }
    })
  }


  /**
   * Acts as a toggle: a tap while the dropdown is open dismisses it, and its callback clears the
   * field, so the next tap builds a new one.
   */
  private fun showReportTypeDialog() {
    if (choiceCustomerDialog != null) {
      choiceCustomerDialog?.dismiss()
    } else {
      choiceCustomerDialog = ChoiceCustomerDialog(this, BusinessConfigure.selectMyTaskTypeList)
      choiceCustomerDialog?.let {
        // A pick updates the title and type, then reloads from page 1.
        it.onClick = { position ->
          findViewById<TextView>(R.id.tvSelectTitle).text = BusinessConfigure.selectMyTaskTypeList[position].name
          type = BusinessConfigure.selectMyTaskTypeList[position].type
          pageNo = 1
          initMyTaskList()
        }
        // Puts the arrow icon back and clears the field, so the dropdown can be opened again.
        it.dimssCallBack = {
          findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.title_pull_down_icon)
          choiceCustomerDialog = null
        }
        findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.title_pull_up_icon)
        // The popup is anchored under the toolbar and lets touches pass through, so the tabs and
        // list stay usable while it is open.
        XPopup.Builder(this)
          .atView(findViewById<RelativeLayout>(R.id.rlToolbar))
          .offsetY(-10)
          .popupAnimation(PopupAnimation.NoAnimation)
          .isClickThrough(true)
          .dismissOnTouchOutside(false)
          .asCustom(it)
          .show();
      }
    }
  }

  /**
   * This is the only place a request is sent; it reads whatever type, status and pageNo are
   * current.
   */
  private fun initMyTaskList() {
    workViewModel.getMyTaskList(type, status, pageNo)
  }

  /**
   * Runs on the main thread for any RefreshMyTaskList posted to the default EventBus, and reloads
   * from page 1.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun Event(refreshMyTaskList: RefreshMyTaskList) {
    pageNo = 1
    initMyTaskList()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Matches the register call in onCreate, so the bus does not keep a reference to the destroyed
    // activity.
    EventBus.getDefault().unregister(this)
  }

}
