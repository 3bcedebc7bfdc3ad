/*
 * Shows a month grid of days in a four-column GridView and, below it, a RecyclerView listing the
 * to-do items of a tapped day. onViewCreated builds the day cells from CalendarUtil for today's
 * year, month and day, wraps them in CalendarAdapter, adds the grid to a ViewFlipperFocus, sets up
 * the list adapter and then subscribes to HomeViewModel. When the day-list result succeeds, its
 * entries are copied by index onto the adapter's day cells. Tapping a cell then pushes that cell's
 * backlogVOS into the shared list through changeAdapterData.
 */
package com.ixbebex.crm.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.CalendarAdapter
import com.ixbebex.crm.adapter.ScheduleAdapter
import com.ixbebex.crm.entity.CalendarDate
import com.ixbebex.crm.entity.PlanningBill
import com.ixbebex.crm.util.CalendarUtil
import com.ixbebex.crm.viewmodel.HomeViewModel
import com.ixbebex.crm.widget.MyGridView
import com.ixbebex.crm.widget.ViewFlipperFocus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ScheduleFragment : Fragment(), GestureDetector.OnGestureListener {
    private var param1: String? = null
    private var param2: String? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): ScheduleFragment {
            return ScheduleFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
        }
    }

    private lateinit var  viewModel: HomeViewModel

    private lateinit var gestureDetector: GestureDetector
    private var currentDate = ""//当期时间
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    private lateinit var calendarAdapter: CalendarAdapter
    private lateinit var mContent: Context

    private lateinit var gridView: GridView
    private lateinit var scheduleAdapter: ScheduleAdapter

    /**
     * Backing list handed to ScheduleAdapter in initAdapter; changeAdapterData clears and refills
     * this same instance before notifying the adapter, so reassigning it would leave the adapter
     * showing a stale list.
     */
    private var list: MutableList<PlanningBill> = ArrayList()

    //选中的日期
    private var selectedCalendar: Calendar = Calendar.getInstance()

    private var selectPostion = 0

    private var pageIndex = 23

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept from onAttach and used as the Context for the detector, adapters, grid and layout
        // manager created in onViewCreated, which runs after attachment.
        mContent = context
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val  view = inflater.inflate(R.layout.fragment_schedule, container, false)
        return  view
    }

    @SuppressLint("SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isRegistered check avoids a second register when the view is recreated while the
        // fragment instance lives on, because unregistering happens only in onDestroy; EventBus
        // throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        var date:Date =  Date()
        // Pattern yyyy-M-d gives no zero padding: the fifth day of the third month formats as
        // year-3-5, so splitting on '-' yields mMonth 3 and mDay 5, the values
        // CalendarUtil.getFirstCalendar receives.
        var format = SimpleDateFormat("yyyy-M-d")
        currentDate = format.format(date)
        mYear = currentDate.split("-")[0].toInt()
        mMonth = currentDate.split("-")[1].toInt()
        mDay = currentDate.split("-")[2].toInt()

        gestureDetector =  GestureDetector(mContent,this)
        var calendarArray: List<CalendarDate> = CalendarUtil.getFirstCalendar(mYear,mMonth,mDay)
        calendarAdapter = CalendarAdapter(mContent, calendarArray)

        initView()
        addGridView()

        calendarAdapter.setSelectedCalendar(selectedCalendar)
        gridView.adapter = calendarAdapter
        var flipper: ViewFlipperFocus = requireView().findViewById(R.id.viewFlipper)
        flipper.addView(gridView)


        initAdapter()

        // Observers are attached last so that results writing into calendarAdapter.calendars
        // always find the adapter and grid already in place.
        initViewModel()


    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        viewModel.scheduleTaskListData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // Entries are matched to day cells by position only, so entry i overwrites
                    // calendars[i] and the result must not have more entries than the grid has
                    // cells. The date string is split on one space: the part before it goes to
                    // mounth and the part after it to date, so a value without a space fails at
                    // index 1.
                    it.data?.forEachIndexed { index, scheduleTaskList ->
                        calendarAdapter.calendars[index].isToDay =
                            scheduleTaskList.currentDate  //获取今天的日期
                        calendarAdapter.calendars[index].hasScheduleTask =
                            scheduleTaskList.existBacklog == 1
                        calendarAdapter.calendars[index].backlogVOS = scheduleTaskList.backlogVOS
                        calendarAdapter.calendars[index].date =
                            scheduleTaskList.date.split(" ")[1]
                        calendarAdapter.calendars[index].mounth =
                            scheduleTaskList.date.split(" ")[0]
                    }
                    calendarAdapter.notifyDataSetChanged()
                }
                else -> {}
            }
        })

        viewModel.scheduleTaskData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> {
                }
                Status.SUCCESS -> {
                    // Success and error both stop the pull-to-refresh animation once this request
                    // completes.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    var data = it.data

                }
                Status.ERROR -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })
        viewModel.getCurrentPageHasData(DateUtils.getCalendarToYMD(Calendar.getInstance()))


    }

    private fun initView() {
        val  mSmartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        mSmartRefreshLayout.setOnRefreshListener {
        }

    }

    /**
     * adapter数据初始化
     */
    private fun initAdapter() {
        scheduleAdapter =
            ScheduleAdapter(mContent, R.layout.layout_item_schedule,list)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =  LinearLayoutManager(mContent)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = scheduleAdapter

    }

    override fun onResume() {
        super.onResume()
    }
    @SuppressLint("SimpleDateFormat")
    private fun changeAdapterData(calendarDate: CalendarDate) {
        // A day with to-do items replaces the list contents with one PlanningBill that carries all
        // of that day's backlogVOS and its date. A day with none only switches to the empty-state
        // layout and leaves the previous contents in the hidden RecyclerView.
        if(calendarDate.backlogVOS.isNotEmpty()){
            requireView().findViewById<LinearLayout>(R.id.llNoData).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            list.clear()
             list.add(PlanningBill("schedule",calendarDate.backlogVOS,calendarDate.date))
            scheduleAdapter.notifyDataSetChanged()
        }else{
            requireView().findViewById<LinearLayout>(R.id.llNoData).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
    }
    /**
     * 添加GridView
     */
    private fun addGridView() {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        gridView = MyGridView(mContent)
        gridView.numColumns = 4
        gridView.gravity = Gravity.CENTER_HORIZONTAL
        gridView.setPadding(30,0, 30, 0)
        gridView.selector = ColorDrawable(Color.TRANSPARENT)
        gridView.descendantFocusability = GridView.FOCUS_BEFORE_DESCENDANTS
        gridView.verticalSpacing = 1
        gridView.horizontalSpacing = 1
        // Every touch goes to the gesture detector and its result is returned. Every
        // OnGestureListener callback in this class returns false, so the touch is not consumed and
        // the GridView still handles it, which keeps item clicks working.
        gridView.setOnTouchListener { v, event ->
           gestureDetector.onTouchEvent(event)
        }
        gridView.setOnItemClickListener { parent, view, position, id ->
            //点击任何一个item,得到这个item的日期
            val calendarDate: CalendarDate = calendarAdapter.calendars[position]
            calendarAdapter.setSelectedCalendar(selectedCalendar)
            calendarAdapter.notifyDataSetChanged()
            changeAdapterData(calendarDate)

        }
        gridView.layoutParams = params
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onViewCreated; unregistering here rather than in
        // onDestroyView keeps the subscription across view recreation.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event (messageEvent: String) {
        when (messageEvent) {

        }
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return false
    }
}
