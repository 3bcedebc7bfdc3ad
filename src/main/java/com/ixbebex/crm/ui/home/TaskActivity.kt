/*
 * Runs a screen that either creates a new task or edits the task passed in the intent extra
 * "SCHEDULE_TASK_DATA"; onCreate reads that extra before initView so every later branch can test
 * scheduleTask for null. Edit mode fills the form from the task, while create mode uses defaults:
 * the cached user as principal, a start at the next half hour and an end minuteDiff minutes later.
 * Time pickers, remind popups and the people-selection screens each rewrite the shared fields
 * (calendars, remind selections, user lists), and createTaskData reads them all to send one of two
 * HomeViewModel requests. The observers set up in initViewModel post a refresh event on EventBus
 * and finish the page when the response code is 0, and unsent create-mode text lives on in the
 * companion's taskInputContent.
 */
package com.ixbebex.crm.ui.home

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RemindEntity
import com.ixbebex.crm.entity.ScheduleTask
import com.ixbebex.crm.interfaces.CustomClickListener
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.util.CalendarUtil
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.HomeViewModel
import com.ixbebex.crm.widget.RemindSelectPopup

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_task.*

import org.greenrobot.eventbus.EventBus

/**
 *  描述 : 任务创建编辑页面
 */
class TaskActivity : BaseTitleActivity(), TextWatcher, View.OnClickListener {

    // 强提醒标记 0 关闭  1 开启
    private var force = 0
    /**
     * Null means create mode and non-null means edit mode; it is set once in onCreate and decides
     * the branches in initView, createTaskData and closeListener.
     */
    private var scheduleTask: ScheduleTask? = null

    /**
     * Assigned in initViewModel, which onCreate calls after initView, so initView must not use it;
     * it is only read from click handlers, which run later.
     */
    private lateinit var viewModel: HomeViewModel

    /**
     * Both calendars are replaced with new instances rather than changed in place; they are
     * formatted and sent as the task's start and end times.
     */
    private var endCalendar = Calendar.getInstance()
    private var startCalendar = Calendar.getInstance()

    private var selectedData: MutableList<Int> = mutableListOf()

    /**
     * Both start on the "不提醒" option with code "UNREMIND"; name is what the labels show and type
     * is what is sent on submit.
     */
    private var startRemindSelect = RemindEntity("不提醒", true, "UNREMIND")
    private var endRemindSelect = RemindEntity("不提醒", true, "UNREMIND")

    /**
     * Passed to the selection screens and sent as arrays of userId; in create mode the principal
     * list starts with the cached current user.
     */
    private val principalList = arrayListOf<UserData>()
    private val participantList = arrayListOf<UserData>()

    /**
     * Minutes between start and end, used by showStartTimePicker to place the end; only
     * showEndTimePicker changes it, so edit mode keeps 30 even when the stored task spans longer.
     */
    private var minuteDiff = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)
        // A missing extra yields null and so create mode; this must run before initView, which
        // branches on it.
        scheduleTask =
            intent.getParcelableExtra<ScheduleTask?>("SCHEDULE_TASK_DATA")
        initView()
        initViewModel()
    }


    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // LOADING shows the loading dialog and SUCCESS or ERROR hides it; only SUCCESS with code 0
        // leaves the page, so any other code keeps the user's input on screen.
        viewModel.taskCreate.observe(this) { response ->
            if (response.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (response.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (response.code == 0) {
                    // Clears the saved draft so the next create page opens with an empty field.
                    taskInputContent = ""
                    // Subscribers to this string event on the default EventBus are expected to
                    // reload calendar data before this page closes.
                    EventBus.getDefault().post("REFRESH_CALENDAR_ALL_DATA")
                    finish()
                }
            }
            if (response.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
        // Same status handling as for creation, but on code 0 it also finishes any
        // TaskDetailActivity that ActivityManager tracks before finishing itself.
        viewModel.scheduleTaskCreateUpdate.observe(this) { response ->
            if (response.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (response.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (response.code == 0) {
                    // 关闭任务详情页面
                    ActivityManager.finishActivity(TaskDetailActivity::class.java)
                    EventBus.getDefault().post("REFRESH_CALENDAR_ALL_DATA")
                    finish()
                }
            }
            if (response.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }


    /**
     * 初始化视图
     */
    private fun initView() {
        // The submit button starts disabled and in the pale colour; afterTextChanged enables it
        // once the content is non-empty.
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        titleBarRightLayout.isEnabled = false

        // Registering the activity as TextWatcher routes every edit to afterTextChanged, which
        // drives the button state and the character counter.
        aetContent.addTextChangedListener(this)

        // States are matched in order: the checked state gets c_5969FF and the empty state array
        // matches everything else with c_9A9A9A, so the checked entry must come first.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked), intArrayOf()
            ), intArrayOf(
                ContextCompat.getColor(this, R.color.c_5969FF),
                ContextCompat.getColor(this, R.color.c_9A9A9A)
            )
        )
        DrawableCompat.setTintList(switchStrongReminder.trackDrawable, colorStateList)
        // Keeps force at 1 or 0 in step with the switch, and also fires when edit mode sets
        // isChecked in code.
        switchStrongReminder.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                force = 1

            } else {
                force = 0
            }
        }

        if (scheduleTask != null) {
            // 编辑
            titleBarTitle.text = "编辑任务"
            titleBarRightTxt.text = "确定"
            // The text is set after a 100 ms delay; setText then triggers afterTextChanged, which
            // enables submit and fills the counter.
            aetContent.postDelayed({
                aetContent.setText(scheduleTask!!.content)
            }, 100)

            // Edit mode needs non-null principal and participant lists on the task, since !!
            // throws otherwise; an empty list leaves the layout's default text. More than three
            // names shows the first three plus a total, e.g. five users A to E give "A,B,C等5人".
            if (scheduleTask!!.principals!!.size > 0) {
                principalList.clear()
                principalList.addAll(scheduleTask!!.principals!!)
                if (principalList.size > 3) {
                    tvPrincipal.text =
                        principalList.take(3).joinToString(",") { value -> value.realname ?: "" } + "等" + principalList.size + "人"
                } else {
                    tvPrincipal.text =
                        principalList.joinToString(",") { value -> value.realname ?: "" }
                }
            }
            if (scheduleTask!!.participants!!.size > 0) {
                participantList.clear()
                participantList.addAll(scheduleTask!!.participants!!)
                if (participantList.size > 3) {
                    tvParticipant.text =
                        participantList.take(3).joinToString(",") { value -> value.realname ?: "" } + "等" + participantList.size + "人"
                } else {
                    tvParticipant.text =
                        participantList.joinToString(",") { value -> value.realname ?: "" }
                }

            }

            // Only force 1 turns the switch on; any other value leaves it off with force at 0.
            if (scheduleTask!!.force == 1) {
                force = 1
                switchStrongReminder.isChecked = true
            }


            // Stored remind codes become entries through getRemindText, so an unknown code shows
            // as "不提醒"; a null code throws on !!.
            startRemindSelect = getRemindText(scheduleTask!!.startRemind!!)
            atvStartRemind.text = startRemindSelect.name

            endRemindSelect = getRemindText(scheduleTask!!.endRemind!!)
            atvEndRemind.text = endRemindSelect.name

            // The stored time strings are parsed back into calendars, and the labels show them in
            // DateUtils' week format.
            startCalendar = DateUtils.getDateYMDHMStrToCalendar(scheduleTask!!.startTime)
            atvStartTime.text = DateUtils.getDateToWeekStr(startCalendar.time)

            endCalendar = DateUtils.getDateYMDHMStrToCalendar(scheduleTask!!.endTime)
            atvEndTime.text = DateUtils.getDateToWeekStr(endCalendar.time)

        } else {

            titleBarTitle.text = "创建任务"
            titleBarRightTxt.text = "创建"
            aetContent.postDelayed({
                aetContent.setText(taskInputContent)
            }, 100)
            // Create mode starts with the cached current user as the only principal and shows just
            // that name.
            principalList.add(UserCacheUtil.getUserData())
            tvPrincipal.text = principalList[0].realname

            val currentCalendar = Calendar.getInstance()

            // End is derived from start, e.g. a start of 14:30 with minuteDiff 30 gives 15:00.
            startCalendar = CalendarUtil.getCalendarNextHalfHour()
            atvStartTime.text = DateUtils.getDateToWeekStr(startCalendar.time)

            endCalendar = CalendarUtil.getCalendarAfterHowMinute(startCalendar, minuteDiff)
            atvEndTime.text = DateUtils.getDateToWeekStr(endCalendar.time)

        }

        llStartTime.setOnClickListener(this)
        llEndTime.setOnClickListener(this)
        llStartRemind.setOnClickListener(this)
        llEndRemind.setOnClickListener(this)

        llPrincipal.setOnClickListener(this)
        llParticipant.setOnClickListener(this)

        titleBarLeftLayout.setOnClickListener {
            closeListener()
        }

        // The task is submitted only when CustomClickListener reports fast as true.
        titleBarRightLayout.setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick(fast: Boolean) {
                if (fast) {
                    createTaskData()
                }
            }
        })

    }


    /**
     * 创建或者更新任务
     */
    private fun createTaskData() {

        // Applies the same 500-character limit at which afterTextChanged turns the counter red;
        // the button stays enabled above it, so this check is what stops the request.
        val content = aetContent.text.toString()
        if (content.length > 500) {
            showShortCenterToast(this, "任务内容过长，请修改")
            return
        }

        // Both branches send the same payload from the shared fields; the update path also passes
        // the task id and goes through requestTaskCreateUpdate instead of getCreteTask.
        if (scheduleTask != null) {
            val startDateTime = DateUtils.getDateToYMDHMS(startCalendar.time)
            val endDateTime = DateUtils.getDateToYMDHMS(endCalendar.time)

            val startRemind: String = startRemindSelect.type
            val endRemind: String = endRemindSelect.type

            val principal = principalList.map { value -> value.userId }.toTypedArray()
            val participants = participantList.map { value -> value.userId }.toTypedArray()

            viewModel.requestTaskCreateUpdate(
                scheduleTask?.id!!,
                content,
                startDateTime,
                endDateTime,
                startRemind,
                endRemind,
                principal,
                participants,
                force
            )

        } else {
            val startDateTime = DateUtils.getDateToYMDHMS(startCalendar.time)
            val endDateTime = DateUtils.getDateToYMDHMS(endCalendar.time)

            val startRemind: String = startRemindSelect.type
            val endRemind: String = endRemindSelect.type

            val principal = principalList.map { value -> value.userId }.toTypedArray()
            val participants = participantList.map { value -> value.userId }.toTypedArray()
            viewModel.getCreteTask(
                content, startDateTime, endDateTime, startRemind, endRemind,
                principal, participants, force
            )
        }

    }


    /**
     * 点击事件处理
     */
    override fun onClick(view: View?) {
        // Dispatches by comparing the clicked view with the six layouts that initView registered
        // with this listener.
        if (view == llStartRemind) {
            // The popup opens on the current selection; picking an entry only stores it and
            // updates the label, and it is sent when the user submits.
            val remindSelectPopup = RemindSelectPopup(this, startRemindSelect)
            remindSelectPopup.setListener {
                startRemindSelect = it
                atvStartRemind.text = startRemindSelect.name
            }
            XPopup.setShadowBgColor(Color.parseColor("#50000000"))
            XPopup.Builder(this).asCustom(remindSelectPopup).show()
        } else if (view == llEndRemind) {
            val remindSelectPopup = RemindSelectPopup(this, endRemindSelect)
            remindSelectPopup.setListener {
                endRemindSelect = it
                atvEndRemind.text = endRemindSelect.name
            }
            XPopup.setShadowBgColor(Color.parseColor("#50000000"))
            XPopup.Builder(this).asCustom(remindSelectPopup).show()
        } else if (view == llStartTime) {
            showStartTimePicker()
        } else if (view == llEndTime) {
            showEndTimePicker()
        } else if (view == llPrincipal) {

            // The principal screen gets principals as the current list and participants as the
            // other list; the participant branch swaps the two, and the request code picks the
            // handler in onActivityResult.
            val intent = Intent(this, PeopleSelectedActivity::class.java)
            intent.putExtra("PAGE_TYPE", "PRINCIPAL")
            intent.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", principalList)
            intent.putParcelableArrayListExtra("SELECTED_MOREOVER_USER_LIST", participantList)
            startActivityForResult(intent, PAGE_TYPE_PRINCIPAL)

        } else if (view == llParticipant) {

            // With participants already chosen the selection screen opens; with none the add
            // screen opens, and its result is read under a different request code and key.
            if (this.participantList.size > 0) {
                val intent = Intent(this, PeopleSelectedActivity::class.java)
                intent.putExtra("PAGE_TYPE", "PARTICIPANT")
                intent.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", participantList)
                intent.putParcelableArrayListExtra("SELECTED_MOREOVER_USER_LIST", principalList)
                startActivityForResult(intent, PAGE_TYPE_PARTICIPANT)

            } else {

                val intent = Intent(this, PeopleAddActivity::class.java)
                intent.putExtra("PAGE_TYPE", "PARTICIPANT")
                intent.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", participantList)
                intent.putParcelableArrayListExtra("SELECTED_MOREOVER_USER_LIST", principalList)
                startActivityForResult(intent, PAGE_TYPE_PARTICIPANT_ADD)
            }

        }
    }


    /**
     * 结束时间
     * 结束时间不能比开始时间早
     */
    private fun showEndTimePicker() {
        // A chosen end is kept only when CalendarUtil.getCalendarTimeDiff accepts it against
        // startCalendar; it then sets minuteDiff and endCalendar, otherwise a toast shows and the
        // previous end stays.
        val pvTime = TimePickerBuilder(
            this
        ) { date, _ ->
            val calendar = Calendar.getInstance()
            calendar.time = date
            val calendarTimeDiff = CalendarUtil.getCalendarTimeDiff(startCalendar, calendar)
            if (calendarTimeDiff) {
                minuteDiff = CalendarUtil.getCalendarInMinuteDiff(startCalendar, calendar)
                atvEndTime.text = DateUtils.getDateToWeekStr(date)
                endCalendar = calendar
            } else {
                showShortCenterToast(this, "结束时间不得早于开始时间")
            }
        }
            .setDate(endCalendar)
            .setTimeSelectChangeListener { date: Date? -> Log.i("pvTime", "onTimeSelectChanged") }
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .isDialog(true)
            .addOnCancelClickListener { view: View? -> Log.i("pvTime", "onCancelClickListener") }
            .setItemVisibleCount(7)
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build()

        // Turns the dialog-mode picker into a full-width bottom panel: container at bottom with
        // zero side margins, and the window slides in, sits at the bottom and dims the screen by
        // 0.3.
        val dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params

        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }


    /**
     * 开始时间选择
     */
    private fun showStartTimePicker() {

        // Picking a start is never rejected against the end; instead the end moves to start plus
        // minuteDiff, keeping the last chosen length, e.g. a 75-minute task started at 09:00 ends
        // at 10:15.
        val pvTime = TimePickerBuilder(
            this
        ) { date, _ ->
            atvStartTime.text = DateUtils.getDateToWeekStr(date)
            val calendar = Calendar.getInstance()
            calendar.time = date
            startCalendar = calendar

            endCalendar = CalendarUtil.getCalendarAfterHowMinute(startCalendar, minuteDiff)
            atvEndTime.text = DateUtils.getDateToWeekStr(endCalendar.time)

        }
            .setDate(startCalendar)
            .setTimeSelectChangeListener { date: Date? -> Log.i("pvTime", "onTimeSelectChanged") }
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .isDialog(true)
            .addOnCancelClickListener { view: View? -> Log.i("pvTime", "onCancelClickListener") }
            .setItemVisibleCount(7)
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build()

        // Same bottom-panel setup as in showEndTimePicker.
        val dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params

        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()

    }


    /**
     * Empty because TextWatcher requires it; only afterTextChanged is used.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Toggles the submit button on empty versus non-empty text and shows the length in the
     * counter, red above 500, e.g. 501 characters show a red "501" while submit stays enabled.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s!!.isNotEmpty()) {
            titleBarRightLayout.isEnabled = true
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        } else {
            titleBarRightLayout.isEnabled = false
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        }

        if (s.length > 500) {
            atvNumber.setTextColor(ContextCompat.getColor(this, R.color.c_F0346E))
        } else {
            atvNumber.setTextColor(ContextCompat.getColor(this, R.color.c_666))
        }

        atvNumber.text = s.length.toString()

    }

    /**
     * Each request code maps to one selection screen; any result other than RESULT_OK, or missing
     * data, leaves the lists unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PAGE_TYPE_PRINCIPAL && resultCode == RESULT_OK) {

            // A null or empty principal result is ignored, so the page always keeps its previous
            // principals.
            val selectedUserList = data?.getParcelableArrayListExtra<UserData>("CHANGE_USER_LIST")
            if (selectedUserList != null && selectedUserList.size > 0) {
                principalList.clear()
                principalList.addAll(selectedUserList)
                if (principalList.size > 3) {
                    tvPrincipal.text =
                        principalList.take(3).joinToString("、") { value -> value.realname ?: "" } + "等" + principalList.size + "人"
                } else {
                    tvPrincipal.text =
                        principalList.joinToString("、") { value -> value.realname ?: "" }
                }
            }
        }

        // Unlike principals, an empty participant result is accepted; it clears the list and shows
        // the "请选择参与人" placeholder.
        if (requestCode == PAGE_TYPE_PARTICIPANT && resultCode == RESULT_OK) {

            val selectedUserList = data?.getParcelableArrayListExtra<UserData>("CHANGE_USER_LIST")
            if (selectedUserList != null) {
                participantList.clear()
                participantList.addAll(selectedUserList)

                if (participantList.size > 3) {
                    tvParticipant.text =
                        participantList.take(3).joinToString("、") { value -> value.realname ?: "" } + "等" + participantList.size + "人"
                } else if (participantList.size > 0) {
                    tvParticipant.text =
                        participantList.joinToString("、") { value -> value.realname ?: "" }
                } else {
                    tvParticipant.text = "请选择参与人"
                }

            }
        }

        if (requestCode == PAGE_TYPE_PARTICIPANT_ADD && resultCode == RESULT_OK) {

            // The add screen returns its list under "SELECTED_USER_LIST" rather than
            // "CHANGE_USER_LIST", and an empty result is ignored.
            val selectedUserList = data?.getParcelableArrayListExtra<UserData>("SELECTED_USER_LIST")

            if (selectedUserList != null && selectedUserList.size > 0) {
                participantList.clear()
                participantList.addAll(selectedUserList)

                if (participantList.size > 3) {
                    tvParticipant.text =
                        participantList.take(3).joinToString("、") { value -> value.realname ?: "" } + "等" + participantList.size + "人"
                } else if (participantList.size > 0) {
                    tvParticipant.text =
                        participantList.joinToString("、") { value -> value.realname ?: "" }
                } else {
                    tvParticipant.text = "请选择参与人(选填)"
                }
            }
        }
    }


    /**
     * Maps a stored remind code to the entry the popup and labels use; the six known codes keep
     * their own code with a matching label, and any other value falls back to "不提醒" with
     * "UNREMIND". The flag is true in every case.
     */
    private fun getRemindText(remindType: String): RemindEntity {
        var remindStr = "不提醒"
        var remindCode = "UNREMIND"
        when (remindType) {
            "REMIND_THIRTY" -> {
                remindStr = "提前30分钟"
                remindCode = remindType
            }
            "REMIND_DAY" -> {
                remindStr = "提前1天"
                remindCode = remindType
            }
            "REMIND_TEN" -> {
                remindStr = "提前10分钟"
                remindCode = remindType
            }
            "REMIND_SIX_HOUR" -> {
                remindStr = "提前6小时"
                remindCode = remindType
            }
            "REMIND_HOUR" -> {
                remindStr = "提前1小时"
                remindCode = remindType
            }
            "REMIND_TWO_HOUR" -> {
                remindStr = "提前2小时"
                remindCode = remindType
            }

        }
        return RemindEntity(remindStr, true, remindCode)
    }


    /**
     * taskInputContent lives as long as the process, not one activity: closeListener writes it,
     * create-mode initView reads it back and a successful creation clears it. The request codes
     * tell apart the three people-selection screens.
     */
    companion object {

        var taskInputContent = ""

        const val PAGE_TYPE_PRINCIPAL = 10002
        const val PAGE_TYPE_PARTICIPANT = 10003
        const val PAGE_TYPE_PARTICIPANT_ADD = 10004

    }


    /**
     * 点击返回按钮
     */
    override fun onBackPressed() {
        // Back goes through the same path as the title bar's left button.
        closeListener()
    }


    /**
     * 关闭页面处理，创建任务时先确认是否放弃编辑
     */
    private fun closeListener() {
        // Edit mode closes at once without keeping a draft; create mode asks first in a confirm
        // dialog.
        if (scheduleTask != null) {
            finish()
        } else {
            // The empty lambda leaves the page open; the other saves non-empty text as the draft
            // and finishes.
            XPopup.Builder(this).asConfirm("", resources.getString(R.string.close_dialog),
                "确认取消", "继续编辑", {
                }, {
                    val content = aetContent.text.toString()
                    // Empty text does not overwrite the draft, so clearing a loaded draft "abc"
                    // and leaving keeps "abc" for next time.
                    if (scheduleTask == null && content != "") {
                        taskInputContent = content
                    }
                    finish()
                }, false, R.layout.dialog_layout
            ).show()
        }
    }


}
