/*
 * Shows a CalendarView month or week grid with coloured markers on days that have to-do items, and
 * lists the selected day's items in a RecyclerView under it. onViewCreated wires every calendar
 * callback to this fragment and sets up the header, refresh, popup and collapse controls before
 * attaching HomeViewModel observers. Month queries go out through queryMonthData from a delayed
 * start-up step, pull-to-refresh, month swipes, RefreshToDo events and day selection. Month
 * results rebuild calendarDateList, the marker map and the list for the selected day. The
 * isRequestData flag is cleared before refresh and month-change queries and set again when a month
 * result or error is observed; while it is cleared, day selection does not send its own query.
 */
package com.ixbebex.crm.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lxj.xpopup.XPopup
import com.youth.banner.util.LogUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.getWeek
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.CalendarAdapter
import com.ixbebex.crm.adapter.ScheduleAdapter
import com.ixbebex.crm.entity.CalendarDate
import com.ixbebex.crm.entity.PlanningBill
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.viewmodel.HomeViewModel
import com.ixbebex.crm.ui.work.ReportTypeActivity
import com.ixbebex.crm.ui.work.ToDoListActivity
import com.ixbebex.crm.widget.WorkBottomPopup

import java.util.Date
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ScheduleFragmentNew : Fragment(),
    CalendarView.OnViewChangeListener,
    CalendarView.OnYearChangeListener,
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnMonthChangeListener,
    CalendarView.OnCalendarLongClickListener,
    CalendarView.OnWeekChangeListener,
    CalendarView.OnYearViewChangeListener {

    private var param1: String? = null
    private var param2: String? = null
    private lateinit var mContent: Context

    private var gridView: GridView? = null
    private var calendarAdapter: CalendarAdapter? = null
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    private var gestureDetector: GestureDetector? = null
    private var selectPostion = 0
    private lateinit var viewModel: HomeViewModel
    /**
     * Zero-padded year-month-day of the last selection that sent a query. It is used as the key
     * into calendarDateList, so it matches only when the server's date strings use the same form.
     */
    private var currentDate: String = ""

    private lateinit var scheduleAdapter: ScheduleAdapter
    private var list: MutableList<PlanningBill> = mutableListOf()
    /**
     * Day data from the latest month result, keyed by the server's date string. It is cleared and
     * refilled on each successful month result and read by the day-list observer through
     * currentDate.
     */
    private var calendarDateList: HashMap<String, CalendarDate> = HashMap()
    private var selectedCalendar = java.util.Calendar.getInstance()
    private var pageIndex = 23
    private var isRequestData = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContent = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_schedule_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered while the view exists (unregistered in onDestroyView), because the
        // RefreshToDo handler reads views through requireView().
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        Date()
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        viewModel.scheduleTaskListData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.SUCCESS -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    Log.i("schedtag", "获取当月的数据为：${Gson().toJson(it.data)}")
                    it.data?.let { selectResult ->
                        isRequestData = true
                        // The current selection is read before the loop so each returned day can
                        // be compared with it. The format pads month and day to two digits, so
                        // month 3 day 5 becomes year-03-05, and this must equal the server's
                        // it.date for the list below to update.
                        var calendar = requireView().findViewById<CalendarView>(R.id.calendarView).selectedCalendar
                        calendarDateList.clear()
                        Log.i("schedtag", "选中的日期：${Gson().toJson(calendar)}")
                        var selectDate = String.format("%d-%02d-%02d", calendar.year,calendar.month,calendar.day)
                        // 设置日历气泡显示
                        var calendarstr = HashMap<String, Calendar>()
                        selectResult.forEach {
                            // Each returned day becomes a CalendarDate stored under its date;
                            // existBacklog equal to 1 is the only value treated as having items.
                            var calendarDate = CalendarDate(it.currentDate, it.existBacklog == 1, it.backlogVOS, it.date)
                            calendarDateList[it.date] = calendarDate
                            if(it.existBacklog == 1){
                                // Markers are built only for days with items. The date is cut by
                                // fixed positions, characters 0-3 as year, 5-6 as month and 8-9 as
                                // day, so it must start in year-MM-dd form. The map key is the
                                // string form of a second, identical marker Calendar, so key and
                                // value describe the same day.
                                calendarstr[getSchemeCalendar(it.date.substring(0,4).toInt(),it.date.substring(5,7).toInt(),it.date.substring(8,10).toInt(),0xff40db25.toInt()).toString()] =
                                    getSchemeCalendar(it.date.substring(0,4).toInt(), it.date.substring(5,7).toInt(), it.date.substring(8,10).toInt(), 0xff40db25.toInt())
                            }

                            Log.i("schedtag", "nihao:  03 :${Gson().toJson(requireView().findViewById<CalendarView>(R.id.calendarView).selectedCalendar)}")
                            if (selectDate == it.date) {
                                changeAdapterData(calendarDate)
                            }
                        }
                        // The markers are handed over once after the loop, as a single map
                        // covering every marked day in this result.
                        requireView().findViewById<CalendarView>(R.id.calendarView).setSchemeDate(calendarstr)
                    }
                }
                Status.ERROR -> {
                    isRequestData = true
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })

        viewModel.scheduleTaskData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.SUCCESS -> {
                    // Success and error both end the pull-to-refresh animation.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    it.data?.let { selectResult ->

                    }
                }
                Status.ERROR -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })


        viewModel.scheduleDayTaskListData.observe(viewLifecycleOwner, Observer { resultData ->
            LogUtils.d("-------------->待办")
            when (resultData.status) {
                Status.SUCCESS -> {
                    resultData.data?.let {
                        // The day-level result updates the calendarDateList entry for currentDate
                        // in place. Its backlogVOS is replaced by the first returned element's
                        // when any element exists and is otherwise kept, and the list is redrawn
                        // either way. If no entry exists for currentDate, nothing is shown.
                        val calendarDate = calendarDateList[currentDate]
                        if(calendarDate != null) {
                            if(it.isNotEmpty())
                                calendarDate.backlogVOS = it[0].backlogVOS
                            changeAdapterData(calendarDate)
                        }
                    }
                }
                else -> {
                }
            }
        })
    }

    private fun initView() {
        //设置日历
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnViewChangeListener(this) // 日历年视图与月视图切换
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnYearChangeListener(this) // 年份改变监听器
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnCalendarSelectListener(this) // 日历选中事件监听器
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnMonthChangeListener(this) // 月份改变监听器
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnCalendarLongClickListener(this, true) // 日期长按事件监听器
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnWeekChangeListener(this) // 周变化监听器
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnYearViewChangeListener(this) // 年视图改变监听器
        //日历年月显示
        val tvMothDay = requireView().findViewById<TextView>(R.id.tvYearMonth)
        // The header starts from the calendar's curYear and curMonth, with no padding, so month 3
        // shows as 3月; onMonthChange keeps it current afterwards.
        tvMothDay.text = "${requireView().findViewById<CalendarView>(R.id.calendarView).curYear}年${requireView().findViewById<CalendarView>(R.id.calendarView).curMonth}月"
        //日历-今
        val calendarToday = requireView().findViewById<TextView>(R.id.tvToday)
        calendarToday.setOnClickListener {
            // Jumps the calendar back to the current date; tvToday's visibility is managed by
            // onCalendarSelect and onMonthChange, not here.
            requireView().findViewById<CalendarView>(R.id.calendarView).scrollToCurrent()
        }
        // Waits 300 ms after layout so scrollToCurrent has a month to move to and
        // currentMonthCalendars is filled before the first month query. A view destroyed by then
        // skips it.
        requireView().findViewById<CalendarView>(R.id.calendarView)?.postDelayed({
            if (view == null) return@postDelayed
            requireView().findViewById<CalendarView>(R.id.calendarView)?.scrollToCurrent()
            // A missing currentMonthCalendars falls back to an empty list so no query is sent;
            // otherwise its first entry is formatted with two-digit month and day for
            // queryMonthData.
            var selectCalendarList = (requireView().findViewById<CalendarView>(R.id.calendarView))?.currentMonthCalendars ?: arrayListOf()
            if (selectCalendarList.isNotEmpty()) {
                Log.i("schedtag", "nihao:  01 :${Gson().toJson(selectCalendarList[0])}")
                var calendar = selectCalendarList[0]
                viewModel.queryMonthData(
                    "${calendar?.year}-${String.format(
                        "%02d",
                        calendar?.month
                    )}-${String.format("%02d", calendar?.day)}"
                )
            }
            Log.i("schedtag", "nihao:  03 :${Gson().toJson(requireView().findViewById<CalendarView>(R.id.calendarView).selectedCalendar)}")
        }, 300)

        //refreshLayout
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Suppresses selection-driven queries until this refresh's month response or error
            // arrives.
            isRequestData = false
            // Uses the first entry of currentMonthCalendars, so the refresh request follows the
            // visible page rather than the selected day.
            var calendar = requireView().findViewById<CalendarView>(R.id.calendarView).currentMonthCalendars[0]
            viewModel.queryMonthData(
                "${calendar?.year}-${String.format(
                    "%02d",
                    calendar?.month
                )}-${String.format("%02d", calendar?.day)}"
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.imgWork).setOnClickListener {
            val popup = WorkBottomPopup(requireActivity())
            popup.setListener {
                when (it) {
                    "DAY" -> {
                        var intent = Intent(activity,ReportTypeActivity::class.java)
                        intent.putExtra("PAGE_TYPE","DAY")
                        startActivity(intent)
                    }
                    "WEEK" -> {
                        var intent = Intent(activity,ReportTypeActivity::class.java)
                        intent.putExtra("PAGE_TYPE","WEEK")
                        startActivity(intent)
                    }
                    "MONTH" -> {
                        var intent = Intent(activity,ReportTypeActivity::class.java)
                        intent.putExtra("PAGE_TYPE","MONTH")
                        startActivity(intent)
                    }
                    "TASK" -> {
                        var intent = Intent(activity,ToDoListActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
            // The shadow colour is set on XPopup itself before building, so it also applies to
            // XPopup dialogs shown later.
            XPopup.setShadowBgColor(Color.parseColor("#50000000"))
            XPopup.Builder(requireActivity())
                .atView(requireView().findViewById<RelativeLayout>(R.id.imgWork))
                .asCustom(popup)
                .show()
        }
        requireView().findViewById<ImageView>(R.id.imgCalendarStatus).setOnClickListener {
            // Toggles the calendar between expanded and shrunk. The icon is not changed here;
            // onViewChange sets it from its isMonthView flag.
            if (requireView().findViewById<CalendarLayout>(R.id.calendarLayout).isExpand()) {
                requireView().findViewById<CalendarLayout>(R.id.calendarLayout).shrink()
            } else {
                requireView().findViewById<CalendarLayout>(R.id.calendarLayout).expand()
            }
        }
    }

    private fun initAdapter() {
        // The adapter keeps the fragment's list instance, which changeAdapterData clears and
        // refills before notifying.
        scheduleAdapter = ScheduleAdapter(mContent, R.layout.layout_item_schedule, list)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContent)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = scheduleAdapter
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: RefreshToDo) {
        var calendar = requireView().findViewById<CalendarView>(R.id.calendarView).currentMonthCalendars[0]
        viewModel.queryMonthData("${calendar.year}-${calendar.month}-${calendar.day}")
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ScheduleFragmentNew().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Builds a marker-only Calendar holding a day and its scheme colour, used both as map value
     * and, through its string form, as map key in the month observer.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        return calendar
    }

    /**
     * 根据日期状态进行适配器数据变更
     */
    private fun changeAdapterData(calendarDate: CalendarDate) {
        // The header is derived by splitting date on '-': year-03-05 shows as 03月05日 followed by
        // the weekday from getWeek, so date needs at least three '-'-separated parts.
        requireView().findViewById<TextView>(R.id.selectData).text =
            calendarDate.date.split("-")[1] + "月" + calendarDate.date.split("-")[2] + "日 " + getWeek(calendarDate.date)
        // A day with items replaces the shared list with one PlanningBill holding all its
        // backlogVOS. An empty day only shows llNoData and hides the list, leaving its old
        // contents unchanged.
        if (calendarDate.backlogVOS.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llNoData).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            list.clear()
            list.add(PlanningBill("schedule", calendarDate.backlogVOS, calendarDate.date))
            scheduleAdapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<LinearLayout>(R.id.llNoData).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register in onViewCreated, so each new view registers again and no
        // RefreshToDo is handled while there is no view.
        EventBus.getDefault().unregister(this)
    }


    override fun onViewChange(isMonthView: Boolean) {
        Log.i("schedtag","onViewChange::${Gson().toJson(isMonthView)}")
        // Month view shows the shrink icon and week view the expand icon, matching what a tap on
        // imgCalendarStatus would do next.
        if(isMonthView) {
            requireView().findViewById<ImageView>(R.id.imgCalendarStatus)?.setImageResource(R.mipmap.icon_week_shrink)
        }else{
            requireView().findViewById<ImageView>(R.id.imgCalendarStatus)?.setImageResource(R.mipmap.icon_month_expand)
        }
    }

    /**
     * 年份改变监听器
     */
    override fun onYearChange(year: Int) {
        Log.i("schedtag","onYearChange::${Gson().toJson(year)}")
    }

    /**
     * 日期改变监听器
     * @param calendar 选中的日期
     * */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        Log.i("schedtag","onCalendarSelect::${Gson().toJson(calendar)}")
        // tvToday is hidden when the selected day is today and shown otherwise; a null calendar
        // counts as not today.
        requireView().findViewById<TextView>(R.id.tvToday).visibility = if(calendar?.isCurrentDay == true) View.GONE else View.VISIBLE
        // While a refresh or month-change query is pending, a selection neither updates
        // currentDate nor sends a query. Otherwise it stores the padded date for the day-list
        // observer and queries with the same string.
        if(isRequestData){
            currentDate = "${calendar?.year}-${String.format("%02d", calendar?.month)}-${String.format("%02d", calendar?.day)}"
            viewModel.queryMonthData(
                "${calendar?.year}-${String.format(
                    "%02d",
                    calendar?.month
                )}-${String.format("%02d", calendar?.day)}"
            )
        }
    }

    /**
     * 日期超出范围监听器
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {
        Log.i("schedtag","onCalendarOutOfRange::${Gson().toJson(calendar)}")
    }

    /**
     * 月份改变监听器
     */
    override fun onMonthChange(year: Int, month: Int) {
        Log.i("schedtag","onMonthChange::${Gson().toJson(year)}-$month")
        requireView().findViewById<TextView>(R.id.tvYearMonth).text = "${year}年${month}月"
        val selectedCalendar = requireView().findViewById<CalendarView>(R.id.calendarView).selectedCalendar
        // tvToday follows the selection only when the selected day lies in the month now shown,
        // hidden if that day is today; for any other month it is shown.
        if(selectedCalendar.year == year && selectedCalendar.month == month){
            requireView().findViewById<TextView>(R.id.tvToday).visibility = if(requireView().findViewById<CalendarView>(R.id.calendarView).selectedCalendar.isCurrentDay) View.GONE else  View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tvToday).visibility =  View.VISIBLE
        }

        //月份滑动主动刷新一次数据
        isRequestData = false
        var calendar = requireView().findViewById<CalendarView>(R.id.calendarView).currentMonthCalendars[0]
        viewModel.queryMonthData(
            "${calendar?.year}-${String.format(
                "%02d",
                calendar?.month
            )}-${String.format("%02d", calendar?.day)}"
        )
    }

    /**
     * 日期长按超出范围监听器
     */
    override fun onCalendarLongClickOutOfRange(calendar: Calendar?) {
        Log.i("schedtag","onCalendarLongClick::${Gson().toJson(calendar)}")
    }

    /**
     * 日期长按事件监听器
     */
    override fun onCalendarLongClick(calendar: Calendar?) {
        Log.i("schedtag","onCalendarLongClick::${Gson().toJson(calendar)}")
    }

    /**
     * 周变化监听器
     */
    override fun onWeekChange(weekCalendars: MutableList<Calendar>?) {
        Log.i("schedtag","onWeekChange::${Gson().toJson(weekCalendars)}")
    }

    /**
     * 年视图改变监听器
     */
    override fun onYearViewChange(isClose: Boolean) {
        Log.i("schedtag","onYearViewChange::$isClose")
    }
}
