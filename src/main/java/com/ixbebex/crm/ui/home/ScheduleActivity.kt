/*
 * Lets the user create a new schedule entry, or edit one passed in the intent, by collecting
 * content text, start and end times, weekday repeats, a reminder type and an all-day flag.
 * initView fills the screen either from the passed task or from defaults. The pickers and popups
 * then update startCalendar, endCalendar, selectedData and selectedRemind, and confirmScheduleData
 * sends these through HomeViewModel. The observers in initViewModel show a loading dialog while a
 * request runs. On code 0 they post "REFRESH_CALENDAR_ALL_DATA" on EventBus and finish. The
 * companion's scheduleInputContent keeps unsaved create-mode text between instances so it can be
 * restored on the next open.
 */
package com.ixbebex.crm.ui.home

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RemindEntity
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.interfaces.CustomClickListener
import com.ixbebex.crm.util.CalendarUtil
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.HomeViewModel
import com.ixbebex.crm.widget.RemindSelectPopup
import com.ixbebex.crm.widget.WeekSelectPopup

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_schedule.*

import org.greenrobot.eventbus.EventBus

class ScheduleActivity : BaseTitleActivity(), View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
    private var isClickView: Boolean = false
    /**
     * Non-null means edit mode; initView, confirmScheduleData and closeListener all branch on it.
     */
    private var scheduleTask: ScheduleTask? = null
    private lateinit var viewModel: HomeViewModel
    private var endCalendar = Calendar.getInstance()
    private var startCalendar = Calendar.getInstance()
    /**
     * Copies of the start and end times taken when all-day is switched on, and copied back when it
     * is switched off.
     */
    private var currEndCalendar = Calendar.getInstance()
    private var currStartCalendar = Calendar.getInstance()
    /**
     * Weekday indices in digitalToText's numbering (0 is Sunday, 6 is Saturday), joined with
     * commas for the request; an empty list means no repeat.
     */
    private var selectedData: MutableList<Int> = arrayListOf()
    /**
     * Same value as the fallback in getRemindText, so a new schedule starts with no reminder.
     */
    private var selectedRemind: RemindEntity = RemindEntity("不提醒", true, "UNREMIND")
    /**
     * Minutes added to the start time to get the default end time.
     */
    private var minuteDiff: Int = 30
    /**
     * Sent as-is in both requests; only onCheckedChanged changes it, to "1" or "0".
     */
    private var allDay = "0"

    companion object {
        /**
         * Static, so it outlives this activity. It is written only when a create-mode screen is
         * cancelled with text, and cleared only after a successful create.
         */
        var scheduleInputContent: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        // Must be read before initView, which picks edit or create mode from it.
        scheduleTask = intent.getParcelableExtra("SCHEDULE_TASK_DATA")
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[HomeViewModel::class.java]
        // Only code 0 clears the draft and closes the screen; any other code just dismisses the
        // dialog, leaving the user on the form.
        viewModel.scheduleCreate.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (it.code == 0) {
                    scheduleInputContent = ""
                    EventBus.getDefault().post("REFRESH_CALENDAR_ALL_DATA")
                    finish()
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
        viewModel.scheduleTaskCreateUpdate.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (it.code == 0) {
                    // Also finishes any open ScheduleDetailActivity. The create-mode draft is left
                    // alone here.
                    ActivityManager.finishActivity(ScheduleDetailActivity::class.java)
                    EventBus.getDefault().post("REFRESH_CALENDAR_ALL_DATA")
                    finish()
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
    }

    private fun initView() {
        aetContent.addTextChangedListener(this)
        switchCompat.setOnCheckedChangeListener(this)
        if (scheduleTask != null) {
            val task = scheduleTask!!
            titleBarRightTxt.text = "确定"
            titleBarTitle.text = "编辑日程"
            aetContent.postDelayed(object : Runnable {
                override fun run() {
                    aetContent.setText(scheduleTask!!.content)
                }
            }, 100L)
            if (task.repeat.isNotEmpty()) {
                // For example, "1,3,5" becomes [1, 3, 5]; toInt throws on any part that is not a
                // number.
                selectedData = task.repeat.split(",").map { it.toInt() }.toMutableList()
            }
            if (task.allDay == "1") {
                switchCompat.isChecked = true
            }
            atvWeek.text = getWeekIndexToStr()
            selectedRemind = getRemindText(task.startRemind)
            atvRemind.text = selectedRemind.name
            startCalendar = DateUtils.getDateYMDHMSStrToCalendar(task.startTimeStr)
            atvStartTime.text = DateUtils.getDateToWeekStr(startCalendar.time)
            endCalendar = DateUtils.getDateYMDHMSStrToCalendar(task.endTimeStr)
            atvEndTime.text = DateUtils.getDateToWeekStr(endCalendar.time)
            // Seeds the copies so that turning all-day off restores the task's saved times.
            currStartCalendar.time = startCalendar.time
            currEndCalendar.time = endCalendar.time
        } else {
            titleBarRightTxt.text = "创建"
            titleBarTitle.text = "创建日程"
            aetContent.postDelayed(object : Runnable {
                override fun run() {
                    aetContent.setText(scheduleInputContent)
                }
            }, 100L)
            //取下一个半点作为默认开始时间
            startCalendar = CalendarUtil.getCalendarNextHalfHour()
            atvStartTime.text = DateUtils.getDateToWeekStr(startCalendar.time)
            //获取结束时间 默认+30分钟
            if (startCalendar.get(Calendar.HOUR_OF_DAY) > 22 && startCalendar.get(Calendar.MINUTE) > 29) {
                endCalendar = CalendarUtil.getCalendarAfterHowMinute(startCalendar, minuteDiff - 1)
            } else {
                endCalendar = CalendarUtil.getCalendarAfterHowMinute(startCalendar, minuteDiff)
            }
            atvEndTime.text = DateUtils.getDateToWeekStr(endCalendar.time)
        }
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        // Stays disabled until afterTextChanged sees non-empty content.
        titleBarRightLayout.isEnabled = false
        atvRemind.text = selectedRemind.name
        // The checked track uses c_5969FF and every other state uses c_9A9A9A. The empty state set
        // matches anything, so it must stay after the checked entry.
        DrawableCompat.setTintList(switchCompat.trackDrawable,
                ColorStateList(arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf()), intArrayOf(ContextCompat.getColor(this,
                        R.color.c_5969FF),
                        ContextCompat.getColor(this, R.color.c_9A9A9A))))
        llStartTime.setOnClickListener(this)
        llEndTime.setOnClickListener(this)
        llWeek.setOnClickListener(this)
        llRemind.setOnClickListener(this)

        titleBarLeftLayout.setOnClickListener {
            closeListener()
        }
        titleBarRightLayout.setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                // Confirmation runs only when CustomClickListener reports fast as true.
                if (fast) {
                    confirmScheduleData()
                }
            }
        })
    }

    private fun confirmScheduleData() {
        val input = aetContent.text.toString()
        // Same 500-character limit at which afterTextChanged turns the counter red.
        if (input.length > 500) {
            showShortCenterToast(this, "日程内容过长，请修改")
            return
        }
        if (scheduleTask != null) {
            // The repeat list is joined, for example [1, 3] becomes "1,3" and an empty list
            // becomes "". Times are formatted by DateUtils.getDateToYMDHMS.
            viewModel.requestScheduleCreateUpdate(scheduleTask?.id!!, input, DateUtils.getDateToYMDHMS(startCalendar.time), DateUtils.getDateToYMDHMS(endCalendar.time), selectedData.joinToString(","), selectedRemind.type, allDay)
        } else {
            viewModel.getCreteSchedule(input, DateUtils.getDateToYMDHMS(startCalendar.time), DateUtils.getDateToYMDHMS(endCalendar.time), selectedData.joinToString(","), selectedRemind.type, allDay)
        }
    }

    private fun closeListener() {

        // Edit mode closes with no prompt and saves no draft.
        if (scheduleTask != null) {   //编辑模式
            finish()
        } else {
            XPopup.Builder(this)
                    .asConfirm("", resources.getString(R.string.close_dialog), "确认取消", "继续编辑", object : OnConfirmListener {
                        override fun onConfirm() {

                        }
                    }, object : OnCancelListener {
                        override fun onCancel() {
                            val input = aetContent.text.toString()
                            // Empty input leaves any earlier draft in place rather than clearing
                            // it.
                            if (scheduleTask == null && input != "") {
                                scheduleInputContent = input
                            }
                            finish()
                        }
                    }, false, R.layout.dialog_layout).show()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            llStartTime -> showStartTimePicker()
            llEndTime -> showEndTimePicker()
            llWeek -> {
                // The popup starts from the current selection, and its listener replaces
                // selectedData with the new result.
                val popup = WeekSelectPopup(this, selectedData)
                popup.setListener {
                    selectedData = it.toMutableList()
                    atvWeek.text = getWeekIndexToStr()
                }
                // The shadow colour is a global XPopup setting, so it is applied again before each
                // popup is shown.
                XPopup.setShadowBgColor(Color.parseColor("#50000000"))
                XPopup.Builder(this)
                        .asCustom(popup)
                        .show()
            }
            llRemind -> {
                //提醒
                val popup = RemindSelectPopup(this, selectedRemind)
                popup.setListener {
                    selectedRemind = it
                    atvRemind.text = selectedRemind.name
                }
                XPopup.setShadowBgColor(Color.parseColor("#50000000"))
                XPopup.Builder(this)
                        .asCustom(popup)
                        .show()
            }
        }

    }

    /**
     * Some examples: size 7 gives "每天". [1,2,3,4,5] gives 5-5+1 == 1, so "周一至周五". [0,1,2] fails
     * the first>0 test and is listed as "周日、周一、周二". [2,4] is too short for a range. Only the first
     * and last entries are compared with the size, so the range form is accurate only for an
     * ascending list without duplicates.
     */
    private fun getWeekIndexToStr(): String {
        val size = selectedData.size
        if (size > 0) {
            return if (size == 7) {
                "每天"
            } else if (size > 2 && selectedData[0] > 0 && selectedData[size - 1] < 6 && (selectedData[size - 1] - size + 1 == selectedData[0])) {
                "${digitalToText(selectedData[0])}至${digitalToText(selectedData[size - 1])}"
            } else {
                var str = ""
                for (i in selectedData.indices) {
                    str = if (i < size - 1) {
                        "$str${digitalToText(selectedData[i])}、"
                    } else {
                        str + digitalToText(selectedData[i])
                    }
                }
                str
            }
        } else {
            return "不重复"
        }
    }

    /**
     * Maps the task's stored reminder type to a label; an unknown or empty type falls back to
     * UNREMIND.
     */
    private fun getRemindText(remindType: String): RemindEntity {
        return when (remindType) {
            "REMIND_THIRTY" -> RemindEntity("提前30分钟", true, remindType)
            "REMIND_DAY" -> RemindEntity("提前1天", true, remindType)
            "REMIND_TEN" -> RemindEntity("提前10分钟", true, remindType)
            "REMIND_SIX_HOUR" -> RemindEntity("提前6小时", true, remindType)
            "REMIND_HOUR" -> RemindEntity("提前1小时", true, remindType)
            "REMIND_TWO_HOUR" -> RemindEntity("提前2小时", true, remindType)
            else -> RemindEntity("不提醒", true, "UNREMIND")
        }
    }

    private fun showEndTimePicker() {
        val pvTime = TimePickerBuilder(this,
                {   date, v ->
                    val currData = Calendar.getInstance()
                    currData.time = date
                    // While all-day is on, the end is checked against the start saved before
                    // rounding rather than against 00:00.
                    val checkStart = if (switchCompat.isChecked) currStartCalendar else startCalendar
                    //判断选择的是否在同一天，如果不是就返回
                    if (CalendarUtil.getCalendarIsAcrossDay(checkStart, currData)) {
                        //判断结束日期是否比开始日期早
                        if (CalendarUtil.getCalendarTimeDiff(checkStart, currData)) {
                            if (switchCompat.isChecked) {
                                switchCompat.isChecked = false
                            }
                            atvEndTime.text = DateUtils.getDateToWeekStr(date)
                            endCalendar = currData
                        } else {
                            showShortCenterToast(this, "结束时间不得早于开始时间")
                        }
                    } else {
                        showShortCenterToast(this, "日程只支持一天哦~")
                    }
                }).setDate(endCalendar)
                .setTimeSelectChangeListener {
                    Log.i("pvTime", "onTimeSelectChanged")
                }
                .setType(booleanArrayOf(true, true, true, true, true, false)).isDialog(true)
                .addOnCancelClickListener {
                    Log.i("pvTime", "onCancelClickListener")
                }
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()

        val mDialog = pvTime.dialog
        // Makes the picker's container full width and anchored to the bottom of the dialog.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)

        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params

        // Skipped when the dialog has no window; otherwise it slides in from the bottom with a 0.3
        // dim.
        mDialog.window?.let {
            it.setWindowAnimations(R.style.picker_view_slide_anim)
            it.setGravity(Gravity.BOTTOM)
            it.setDimAmount(0.3f)
        }
        pvTime.show()
    }

    private fun showStartTimePicker() {
        val pvTime = TimePickerBuilder(this,
                {
                    date, v ->
                    if (switchCompat.isChecked) {
                        switchCompat.isChecked = false
                    }

                    atvStartTime.text = DateUtils.getDateToWeekStr(date)
                    val currData = Calendar.getInstance()
                    currData.time = date
                    startCalendar = currData
                    //结束时间比开始时间增多30分钟
                    val endData = CalendarUtil.getCalendarAfterHowMinute(startCalendar, minuteDiff)
                    endCalendar = endData
                    atvEndTime.text = DateUtils.getDateToWeekStr(endCalendar.time)
                }).setDate(startCalendar)
                .setTimeSelectChangeListener {
                    Log.i("pvTime", "onTimeSelectChanged")
                }
                .setType(booleanArrayOf(true, true, true, true, true, false)).isDialog(true)
                .addOnCancelClickListener {
            Log.i("pvTime", "onCancelClickListener")
        }
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()

        val mDialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)

        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params

        mDialog.window?.let {
            it.setWindowAnimations(R.style.picker_view_slide_anim)
            it.setGravity(Gravity.BOTTOM)
            it.setDimAmount(0.3f)
        }
        pvTime.show()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * The confirm button is enabled only for non-empty text. The counter shows the length and
     * turns red above 500, matching the check in confirmScheduleData.
     */
    override fun afterTextChanged(p0: Editable?) {
        if (p0?.length!! > 0) {
            titleBarRightLayout.isEnabled = true
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        } else {
            titleBarRightLayout.isEnabled = false
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        }
        if (p0.length > 500) {
            atvNumber.setTextColor(ContextCompat.getColor(this, R.color.c_F0346E))
        } else {
            atvNumber.setTextColor(ContextCompat.getColor(this, R.color.c_666))
        }
        atvNumber.text = p0.length.toString()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The current times are saved first. The start is then moved to 00:00 and the end to 23:59
        // of their own dates, and both labels are refreshed.
        if (isChecked) {
            allDay = "1"
            currStartCalendar.time = startCalendar.time
            currEndCalendar.time = endCalendar.time
            startCalendar = CalendarUtil.getCalendarToHourMinute(startCalendar, 0, 0)
            atvStartTime.text = DateUtils.getDateToWeekStr(startCalendar.time)
            endCalendar = CalendarUtil.getCalendarToHourMinute(endCalendar, 23, 59)
            atvEndTime.text = DateUtils.getDateToWeekStr(endCalendar.time)
        } else {
            allDay = "0"
            val nowCalendar = Calendar.getInstance()
            // Copies the saved times into the existing calendar objects, so both fields take back
            // the times held before all-day was switched on.
            startCalendar.time = currStartCalendar.time
            endCalendar.time = currEndCalendar.time
            atvStartTime.text = DateUtils.getDateToWeekStr(startCalendar.time)
            atvEndTime.text = DateUtils.getDateToWeekStr(endCalendar.time)
        }
    }

    override fun onBackPressed() {
        // Back behaves like the title bar's left button, including the draft prompt in create
        // mode.
        closeListener()
    }

    /**
     * Any index outside 0-6 gets the "不重复" label.
     */
    private fun digitalToText(index: Int): String {
        return when (index) {
            0 -> "周日"
            1 -> "周一"
            2 -> "周二"
            3 -> "周三"
            4 -> "周四"
            5 -> "周五"
            6 -> "周六"
            else -> "不重复"
        }
    }
}
