/*
 * A popup with a partial shadow lets the user choose either a preset range from a four-column grid
 * of SelectTimeItem entries or a custom start and end day on an embedded wheel picker. The two
 * choices share state: the isSelect flags on source and the strings startTimeStrDialog and
 * endTimeStrDialog, where an empty string means unset. Picking a preset clears both strings, and
 * tapping either date field clears every preset flag. selectType records which field the wheel
 * writes to. Confirm hands either the preset or both strings to onEnsure, which the caller must
 * assign, along with dimssCallBack.
 */
package com.ixbebex.crm.fragment

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.SelectTimeItem
import java.util.Calendar
import java.util.Date

/**
 * selectTimeType is the index in source of the preset that starts selected, or -1 for none.
 * startCalendar gives the picker its initial date and the default for an empty field.
 */
class SelectTimeDialog(
    context: Context,
    val startCalendar: Calendar,
    val endTimeStr: String,
    val startTimeStr: String,
    val selectTimeType: Int,
    val source: List<SelectTimeItem>,
    val customize: Boolean = false
) : PartShadowPopupView(context) {

    /**
     * The three values that selectType can hold.
     */
    companion object {
        const val SELECT_START = "SELECT_START"
        const val SELECT_END = "SELECT_END"
        const val SELECT_NO = "SELECT_NO"
    }

    /**
     * These are working copies that the user edits. An empty string means no date has been chosen
     * yet, which the checks in onCreate and in confirm rely on.
     */
    var startTimeStrDialog = startTimeStr
    var endTimeStrDialog = endTimeStr

    /**
     * While this is SELECT_NO, the when in onTimeSelectChanged matches nothing, so wheel changes
     * update no field.
     */
    var selectType = SELECT_NO
    var selectTimeDialogType = selectTimeType
    var isCustomize = customize

    val itemDecoration: RecyclerView.ItemDecoration = SelectTimeItemDecoration(context)

    lateinit var timPick: TimePickerView

    /**
     * The adapter is built lazily from the same list that the click handlers mutate, so
     * notifyDataSetChanged reflects their flag changes.
     */
    val selectTimeSourceAdapter: SelectTimeSourceAdapter by lazy {
        SelectTimeSourceAdapter(context, source)
    }
    /**
     * This is lateinit, so it must be assigned before confirm is tapped. It receives either the
     * item with two empty strings, or null with the start and end strings.
     */
    lateinit var onEnsure: ((item: SelectTimeItem?, startS: String, startE: String) -> Unit)
    /**
     * This is lateinit and runs on every dismiss, both cancel and confirm, so it must be assigned
     * before the popup closes.
     */
    lateinit var dimssCallBack: (() -> Unit)

    override fun dismiss() {
        super.dismiss()
        dimssCallBack.invoke()
    }


    /**
     * Builds a wheel that is drawn into the timePicker frame instead of a separate dialog. The two
     * calendars are passed on to setRangDate as the lower and upper bound.
     */
    private fun initTimePickerView(rangStartCalendar: Calendar?, rangEndCalendar: Calendar?): TimePickerView {
        //时间选择器
        val res = TimePickerBuilder(context, OnTimeSelectListener { _, _ -> }).setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
            // Each wheel change formats the date into the active field, then rebuilds the picker
            // with that date as a bound. The code assumes date is non-null because of the !!.
            override fun onTimeSelectChanged(date: Date?) {
                when (selectType) {
                    SELECT_START -> {
                        startTimeStrDialog = date?.let { DateUtils.getDateToYMD(it) }!!
                        findViewById<TextView>(R.id.startTime).text = startTimeStrDialog
                        val start = Calendar.getInstance().apply {
                            time = date
                        }
                        timPick = initTimePickerView(start, null)
                    }
                    SELECT_END -> {
                        endTimeStrDialog = date?.let { DateUtils.getDateToYMD(it) }!!
                        findViewById<TextView>(R.id.endTime).text = endTimeStrDialog
                        val end = Calendar.getInstance().apply {
                            time = date
                        }
                        timPick = initTimePickerView(null, end)
                    }
                }

            }
        })
            .setDate(startCalendar)
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .addOnCancelClickListener(View.OnClickListener { })
            .setItemVisibleCount(3)
            .setLineSpacingMultiplier(2f)
            .isDialog(false)
            .isAlphaGradient(true)
            .setDecorView(findViewById<FrameLayout>(R.id.timePicker))
            .setLabel("", "", "", "", "", "")
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(rangStartCalendar, rangEndCalendar)
            .build()
        // Hides the library's own top bar, since linearEnsure and linearCancle take over confirm
        // and cancel. The cast assumes that view is a RelativeLayout.
        val toolBar = res.dialogContainerLayout.findViewById<View>(R.id.rv_topbar)
        (toolBar as RelativeLayout).visibility = View.GONE
        return res
    }


    override fun getImplLayoutId() = R.layout.select_time_dialog

    override fun onCreate() {
        super.onCreate()
        // Assigns timPick before any click handler can touch it.
        timPick = initTimePickerView(null, null)


        // Makes start the active field, highlights it, and fills it from startCalendar if it is
        // blank. It then clears every preset so that confirm falls through to the custom strings.
        findViewById<TextView>(R.id.startTime).setOnClickListener {
            findViewById<TextView>(R.id.endTime).isSelected = false
            findViewById<TextView>(R.id.startTime).isSelected = true
            findViewById<TextView>(R.id.startTime).setTextColor(ContextCompat.getColor(context!!, R.color.select_text))
            findViewById<TextView>(R.id.endTime).setTextColor(ContextCompat.getColor(context!!, R.color.no_select_text))
            findViewById<FrameLayout>(R.id.timePicker).visibility = View.VISIBLE
            if (findViewById<TextView>(R.id.startTime).text.isEmpty()) {
                findViewById<TextView>(R.id.startTime).text = DateUtils.getDateToYMD(startCalendar.time)
                startTimeStrDialog = DateUtils.getDateToYMD(startCalendar.time)
            }
            selectType = SELECT_START
            // The start picker opens bounded above by startCalendar, as the end picker does.
            timPick = initTimePickerView(null, startCalendar)
            timPick.show(findViewById(R.id.timePicker), false)
            source.forEach {
                it.isSelect = false
            }
            selectTimeSourceAdapter.notifyDataSetChanged()

        }
        // Mirrors the start handler for the end field. A blank end field also defaults to the date
        // of startCalendar.
        findViewById<TextView>(R.id.endTime).setOnClickListener {
            selectType = SELECT_END
            findViewById<TextView>(R.id.endTime).isSelected = true
            findViewById<TextView>(R.id.startTime).isSelected = false
            findViewById<TextView>(R.id.startTime).setTextColor(ContextCompat.getColor(context!!, R.color.no_select_text))
            findViewById<TextView>(R.id.endTime).setTextColor(ContextCompat.getColor(context!!, R.color.select_text))
            findViewById<FrameLayout>(R.id.timePicker).visibility = View.VISIBLE
            if (findViewById<TextView>(R.id.endTime).text.isEmpty()) {
                findViewById<TextView>(R.id.endTime).text = DateUtils.getDateToYMD(startCalendar.time)
                endTimeStrDialog = DateUtils.getDateToYMD(startCalendar.time)
            }
            timPick = initTimePickerView(null, startCalendar)
            timPick.show(findViewById(R.id.timePicker), false)
            source.forEach {
                it.isSelect = false
            }
            selectTimeSourceAdapter.notifyDataSetChanged()
        }

        findViewById<RecyclerView>(R.id.timeRecycleView).addItemDecoration(itemDecoration)
        // Four columns with vertical scrolling disabled, so every preset is laid out in place
        // inside the popup.
        findViewById<RecyclerView>(R.id.timeRecycleView).layoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The handler receives the tapped position and leaves only that preset selected. For
        // example, tapping 2 sets only source[2]. It also resets both custom strings to empty,
        // shows prompt text in both fields and hides the picker.
        selectTimeSourceAdapter.onClick = {
            source.forEach {
                it.isSelect = false
            }
            source[it].isSelect = true
            startTimeStrDialog = ""
            endTimeStrDialog = ""
            findViewById<TextView>(R.id.startTime).text = "请选择日期"
            findViewById<TextView>(R.id.endTime).text = "请选择日期"
            selectTimeSourceAdapter.notifyDataSetChanged()
            findViewById<FrameLayout>(R.id.timePicker).visibility = View.GONE
        }
        // Any value other than -1 is used directly as an index into source, so it must be within
        // range.
        if (selectTimeDialogType != -1) {
            source[selectTimeType].isSelect = true
            findViewById<FrameLayout>(R.id.timePicker).visibility = View.GONE
        }
        // A previous custom range is restored only when both strings are non-empty and customize
        // was passed as true.
        if (startTimeStrDialog != "" && endTimeStrDialog != "" && isCustomize) {
            findViewById<TextView>(R.id.startTime).text = startTimeStrDialog
            findViewById<TextView>(R.id.endTime).text = endTimeStrDialog
            findViewById<FrameLayout>(R.id.timePicker).visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.timeRecycleView).adapter = selectTimeSourceAdapter
        // A selected preset takes priority. Without one, both custom strings must be non-empty or
        // a toast is shown and the popup stays open.
        findViewById<FrameLayout>(R.id.linearEnsure).setOnClickListener {
            val item: SelectTimeItem? = source.find {
                it.isSelect
            }

            if (item != null) {
                // Dismiss runs first, so dimssCallBack fires before onEnsure.
                dismiss()
                onEnsure.invoke(item, "", "")
            } else {
                if (startTimeStrDialog != "" && endTimeStrDialog != "") {
                    dismiss()
                    onEnsure.invoke(null, startTimeStrDialog, endTimeStrDialog)
                } else {
                    ToastUtils.s(context, "请选择开始时间和结束时间")
                }
            }
        }
        // Cancel closes the popup without calling onEnsure.
        findViewById<FrameLayout>(R.id.linearCancle).setOnClickListener {
            dismiss()
        }

    }
}
