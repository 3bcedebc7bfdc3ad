/*
 * Shows a drop-down popup for choosing a time range: either one of the preset entries in the
 * mAdapter grid, or a custom start and end date picked on an embedded wheel picker. The host
 * supplies the initial state through onSelectPosition, onSelectCustomize and onSelectTime, which
 * onCreate reads once. It receives the result through onCallBack when the confirm button is
 * pressed. selectPosition, timeStr, selectTime and isCustomize are shared state: grid clicks,
 * field clicks and picker scrolling each rewrite them, and confirm reports whatever they hold at
 * that moment.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.TargetTimeAdapter
import com.ixbebex.crm.entity.TargetTimeBean
import com.ixbebex.crm.util.TimeUtil

import io.rong.imkit.utils.TimeUtils

import java.util.Calendar
import java.util.Date

class TargetTimePopupWindow(context: Context) : PartShadowPopupView(context), View.OnClickListener {

    var onSelectPosition: (() -> Int)? = null //当前选中的快捷方式的位置
    var onSelectCustomize: (() -> Boolean)? = null  //是否自定义
    var onSelectTime: (() -> String)? = null    //自定义的话回调一个时间段，起止时间以逗号分隔
    private var isCustomize = false

    /**
     * Receives selectTime as time, the entry label timeStr as way, the grid index as way_position,
     * and whether the range was custom.
     */
    var onCallBack: ((time: String, way: String, way_position: Int, isCustomize: Boolean) -> Unit)? =
        null

    /**
     * Index 9 of the adapter list is the "本月" entry, which matches the timeStr and selectTime
     * defaults below.
     */
    private var selectPosition: Int = 9
    private var timeStr: String = "本月"
    private var selectTime: String = TimeUtil.moon

    /**
     * Being lazy, the date is computed on first use and then kept for the life of this popup.
     */
    private val defaultTime: String by lazy { TimeUtils.fromatDate(System.currentTimeMillis(), "yyyy-MM-dd") }

    private var timePick: TimePickerView? = null


    /**
     * The list alternates a header item with its three entries: index 0 is a header, 1 to 3 follow
     * it, index 4 is the next header, and so on up to index 19.
     */
    private val mAdapter: TargetTimeAdapter by lazy {
        val adapter = TargetTimeAdapter()
        adapter.addT(TargetTimeBean("天", false, true))
        adapter.addT(TargetTimeBean("今天", timeStr = TimeUtil.nowadays))
        adapter.addT(TargetTimeBean("昨天", timeStr = TimeUtil.yesterday))
        adapter.addT(TargetTimeBean("明天", timeStr = TimeUtil.tomorrow))
        adapter.addT(TargetTimeBean("周", false, true))
        adapter.addT(TargetTimeBean("本周", timeStr = TimeUtil.week))
        adapter.addT(TargetTimeBean("上周", timeStr = TimeUtil.lastWeek))
        adapter.addT(TargetTimeBean("下周", timeStr = TimeUtil.nextWeek))
        adapter.addT(TargetTimeBean("月", false, true))
        adapter.addT(TargetTimeBean("本月", timeStr = TimeUtil.moon))
        adapter.addT(TargetTimeBean("上月", timeStr = TimeUtil.lastMoon))
        adapter.addT(TargetTimeBean("下月", timeStr = TimeUtil.nextMoon))
        adapter.addT(TargetTimeBean("季度", false, true))
        adapter.addT(TargetTimeBean("本季度", timeStr = TimeUtil.quarterly))
        adapter.addT(TargetTimeBean("上季度", timeStr = TimeUtil.lastQuarterly))
        adapter.addT(TargetTimeBean("下季度", timeStr = TimeUtil.nextQuarterly))
        adapter.addT(TargetTimeBean("年", false, true))
        adapter.addT(TargetTimeBean("今年", timeStr = TimeUtil.year))
        adapter.addT(TargetTimeBean("去年", timeStr = TimeUtil.lastYear))
        adapter.addT(TargetTimeBean("明年", timeStr = TimeUtil.nextYear))
        adapter.onItemClickListener = object : BaseAdapter.OnClickListener() {
            override fun onClick(position: Int) {
                findViewById<TextView>(R.id.startTime).text = ""
                findViewById<TextView>(R.id.startTime).isSelected = false
                findViewById<TextView>(R.id.endTime).text = ""
                findViewById<TextView>(R.id.endTime).isSelected = false
                // An entry with no key falls back to the "本月" label.
                timeStr = adapter.getListT(position)?.key ?: "本月"
                findViewById<TextView>(R.id.endTime).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.no_select_text
                    )
                )
                findViewById<TextView>(R.id.startTime).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.no_select_text
                    )
                )
                // The old highlight is cleared before the new one is set, so only one entry shows
                // as selected; both rows are refreshed individually.
                adapter.getListT(selectPosition)?.select = false
                adapter.notifyItemChanged(selectPosition)
                val listT = adapter.getListT(position)
                listT?.select = true
                adapter.notifyItemChanged(position)
                // Picking a preset replaces any custom "start,end" string with the entry's own
                // range.
                selectTime = listT?.timeStr ?: TimeUtil.moon
                selectPosition = position
                isCustomize = false
            }
        }
        adapter
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_target_time

    override fun onCreate() {
        RecycleViewManager.recycleGridLayout(findViewById<RecyclerView>(R.id.rc_list), mAdapter, 4, false)
        // Without a provider, the index falls back to 2, the "昨天" entry.
        selectPosition = onSelectPosition?.invoke() ?: 2
        isCustomize = onSelectCustomize?.invoke() ?: false
        // In preset mode, selectTime keeps this provided value until a grid item is clicked.
        selectTime = onSelectTime?.invoke() ?: ""
        // A value with one comma splits into start and end; a value with no comma, such as the
        // empty fallback, yields a single part, so the fields are left blank.
        val list: List<String> = selectTime.split(",")
        if (isCustomize && list.size > 1) {
            findViewById<TextView>(R.id.startTime).text = list[0]
            findViewById<TextView>(R.id.endTime).text = list[1]

        }
        if (!isCustomize) {
            timeStr = mAdapter.getListT(selectPosition)?.key ?: "本月"
        }
        mAdapter.list.forEachIndexed { index, targetTimeBean ->
            if (isCustomize) {
                targetTimeBean.select = false
                // In custom mode, no grid entry is highlighted and the reported index becomes 2.
                selectPosition = 2
            } else {
                targetTimeBean.select = index == selectPosition
            }
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.startTime).setOnClickListener(this)
        findViewById<TextView>(R.id.endTime).setOnClickListener(this)
        // Built after the click listeners are set, because its change listener reads which date
        // field is selected.
        timePick = initTimePickerView()

        //点击空白处关闭弹窗
        findViewById<ConstraintLayout>(R.id.linearContent).setOnClickListener {
            dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // This id comes from the commonlibrary R class rather than this module's R.
            com.ixbebex.commonlibrary.R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_sure -> {
                // Empty dates are rejected only in custom mode; presets always carry a range.
                if (isCustomize) {
                    if (findViewById<TextView>(R.id.startTime).text.isNullOrEmpty()) {
                        ToastUtils.s(context, "请输入开始时间")
                        return
                    }
                    if (findViewById<TextView>(R.id.endTime).text.isNullOrEmpty()) {
                        ToastUtils.s(context, "请输入结束时间")
                        return
                    }
                }
                // Dismissing first means onDialogDismiss runs before onCallBack.
                dismiss()
                onCallBack?.invoke(selectTime, timeStr, selectPosition, isCustomize)
            }
            R.id.startTime -> {
                // The selected flag tells the picker's change listener which field to write into.
                findViewById<TextView>(R.id.startTime).isSelected = true
                findViewById<TextView>(R.id.endTime).isSelected = false
                timePick?.show(findViewById<FrameLayout>(R.id.timePicker), false)
                findViewById<FrameLayout>(R.id.timePicker).visibility = View.VISIBLE
                // Opening the picker clears the grid highlight and switches to custom mode.
                mAdapter.list.forEach {
                    it.select = false
                }
                isCustomize = true
                mAdapter.notifyDataSetChanged()
                // Fills any blank field so that selectTime always has both parts.
                setDefaultTime()

            }
            R.id.endTime -> {
                findViewById<TextView>(R.id.startTime).isSelected = false
                findViewById<TextView>(R.id.endTime).isSelected = true
                timePick?.show(findViewById<FrameLayout>(R.id.timePicker), false)
                findViewById<FrameLayout>(R.id.timePicker).visibility = View.VISIBLE
                mAdapter.list.forEach {
                    it.select = false
                }
                isCustomize = true
                mAdapter.notifyDataSetChanged()
                setDefaultTime()
            }
        }
    }

    //设置默认的当前时间
    private fun setDefaultTime() {
        if (findViewById<TextView>(R.id.startTime).text.isEmpty()) {
            findViewById<TextView>(R.id.startTime).text = defaultTime
        }
        if (findViewById<TextView>(R.id.endTime).text.isEmpty()) {
            findViewById<TextView>(R.id.endTime).text = defaultTime
        }
        // Produces the same "start,end" layout that onCreate splits.
        selectTime = findViewById<TextView>(R.id.startTime).text.toString() +
                "," + findViewById<TextView>(R.id.endTime).text.toString()
    }

    //时间选择器
    private fun initTimePickerView(
        rangStartCalendar: Calendar? = null,
        rangEndCalendar: Calendar? = null
    ): TimePickerView {
        // The submit callback is empty; values arrive through the change listener as the wheel
        // settles.
        val pvTime = TimePickerBuilder(context) { date: Date?, view: View? -> }
            .setTimeSelectChangeListener {
                if (findViewById<TextView>(R.id.startTime).isSelected) {
                    val calendar = Calendar.getInstance()
                    calendar.time = it
                    // The picker is rebuilt with the picked start as its lower bound, so the next
                    // field click cannot scroll below it. The new instance is only displayed on
                    // the next click of a field.
                    timePick = initTimePickerView(rangStartCalendar = calendar)
                    findViewById<TextView>(R.id.startTime).text = DateUtils.getDateToYMD(it)
                } else {
                    val calendar = Calendar.getInstance()
                    calendar.time = it
                    // Likewise, a picked end date becomes the upper bound of the rebuilt picker.
                    timePick = initTimePickerView(rangEndCalendar = calendar)
                    findViewById<TextView>(R.id.endTime).text = DateUtils.getDateToYMD(it)
                }
                selectTime = findViewById<TextView>(R.id.startTime).text.toString() +
                        "," + findViewById<TextView>(R.id.endTime).text.toString()
                // Scrolling the wheel also forces custom mode, even if a grid item was clicked
                // after the field was opened.
                isCustomize = true
            }
            .setDate(Calendar.getInstance())
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setItemVisibleCount(3)
            .setLineSpacingMultiplier(2.0f)
            .isDialog(false)
            .isAlphaGradient(true)
            .setDecorView(findViewById<FrameLayout>(R.id.timePicker))
            .setLabel("", "", "", "", "", "")
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(rangStartCalendar, rangEndCalendar)
            .build()

        (pvTime.dialogContainerLayout.findViewById<View>(R.id.rv_topbar) as RelativeLayout).visibility =
            View.GONE
        // The picker's own top bar is hidden, so no confirm or cancel buttons appear inside the
        // embedded layout.
        return pvTime
    }

    var onDialogDismiss: (() -> Unit)? = null
    var onDialogShow: (() -> Unit)? = null

    override fun dismiss() {
        // The host callback runs only after the popup has started closing.
        super.dismiss()
        onDialogDismiss?.invoke()
    }

    override fun show(): BasePopupView {
        // The host is notified before the popup is actually shown.
        onDialogShow?.invoke()
        return super.show()
    }
}
