/*
 * A drop-down filter popup that picks a report date range, either from three presets (today,
 * yesterday, the day before yesterday) or as custom start and end dates chosen on a wheel date
 * picker embedded in the popup. The preset buttons write mStartTime/mEndTime and set flag to 1, 2
 * or 3. Any change on the picker wheels sets flag to 0 and writes into the tvStartTime or
 * tvEndTime field, depending on selectDateType. On confirm, flag decides whether the preset fields
 * or the two text fields are passed to ensureCallBack.
 */
package com.ixbebex.crm.ui.dialog

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.customer.CustomerTranslateAnimator
import com.ixbebex.crm.util.CalendarUtil
import com.ixbebex.crm.util.showShortCenterToast
import java.util.Calendar

class ReportFiltrateDialog(context: Context, val startTime: String, val endTime: String) : PartShadowPopupView(context) {

    /**
     * Default to yesterday so that the initial state matches flag = 2 and the pre-checked
     * yesterday button, even before any click.
     */
    private var mStartTime: String = DateUtils.getDateToYMD(CalendarUtil.getCalendarOfYesterday())
    private var mEndTime = DateUtils.getDateToYMD(CalendarUtil.getCalendarOfYesterday())
    /**
     * Both this and ensureCallBack are lateinit and must be assigned before the popup is dismissed
     * or confirmed; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var dismissCallBack: () -> Unit

    /**
     * 1 当天 2 昨天 3 前天
     */
    private var flag = 2
    /**
     * Receives start date, end date and flag, where flag 0 means a custom range read from the text
     * fields.
     */
    lateinit var ensureCallBack: (String, String, Int) -> Unit

    lateinit var cancelCallBack: () -> Unit
    /**
     * Used only as the earliest selectable date of the picker; showSelectDateDialog sets it to
     * 1800-01-01.
     */
    val startCalendar = Calendar.getInstance()

    /**
     * start 开始日期 end 结束日期
     */
    private var selectDateType = "start"

    override fun getImplLayoutId(): Int {
        return R.layout.layout_report_filtrate_dialog
    }

    /**
     * Order matters: the picker is built before the field listeners so it already sits inside
     * tvShowSelectDate, and the yesterday button is checked last.
     */
    override fun onCreate() {
        super.onCreate()
        findViewById<RadioButton>(R.id.rBtnToday).setOnClickListener {
            flag = 1
            mStartTime = DateUtils.getDateToYMD(Calendar.getInstance().time)
            mEndTime = DateUtils.getDateToYMD(Calendar.getInstance().time)
        }
        findViewById<RadioButton>(R.id.rBtnYesterday).setOnClickListener {
            flag = 2
            mStartTime = DateUtils.getDateToYMD(CalendarUtil.getCalendarOfYesterday())
            mEndTime = DateUtils.getDateToYMD(CalendarUtil.getCalendarOfYesterday())
        }
        findViewById<RadioButton>(R.id.rBtnBeforeYesterday).setOnClickListener {
            flag = 3
            mStartTime = DateUtils.getDateToYMD(CalendarUtil.getCalendarOfBeforeYesterday())
            mEndTime = DateUtils.getDateToYMD(CalendarUtil.getCalendarOfBeforeYesterday())
        }
        // Builds and shows the embedded picker once per onCreate; the start and end fields only
        // reveal it and redirect its output via selectDateType.
        showSelectDateDialog()
        findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            // Unchecking the presets does not change flag; it becomes 0 only once the picker
            // wheels move. So confirming right after tapping a field still returns the last
            // preset.
            findViewById<RadioButton>(R.id.rBtnToday).isChecked = false
            findViewById<RadioButton>(R.id.rBtnYesterday).isChecked = false
            findViewById<RadioButton>(R.id.rBtnBeforeYesterday).isChecked = false
            selectDateType = "start"
            findViewById<LinearLayout>(R.id.tvShowSelectDate).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvStartTime).setTextColor(ContextCompat.getColor(context, R.color.c_5969FF))
            findViewById<TextView>(R.id.tvEndTime).setTextColor(ContextCompat.getColor(context, R.color.c_222))

            // An empty start field is filled with today. If an end date already exists and
            // isDateTwoBigger(start, end) is false, the end is overwritten with that start.
            if (findViewById<TextView>(R.id.tvStartTime).text.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvStartTime).text = DateUtils.getDateToYMD(Calendar.getInstance().time)
                val endText = findViewById<TextView>(R.id.tvEndTime).text.toString()
                if (endText.isNotEmpty() && !DateUtils.isDateTwoBigger(findViewById<TextView>(R.id.tvStartTime).text.toString(), endText)) {
                    findViewById<TextView>(R.id.tvEndTime).text = findViewById<TextView>(R.id.tvStartTime).text
                }
            }

        }
        findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            findViewById<RadioButton>(R.id.rBtnToday).isChecked = false
            findViewById<RadioButton>(R.id.rBtnYesterday).isChecked = false
            findViewById<RadioButton>(R.id.rBtnBeforeYesterday).isChecked = false
            selectDateType = "end"
            findViewById<LinearLayout>(R.id.tvShowSelectDate).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvStartTime).setTextColor(ContextCompat.getColor(context, R.color.c_222))
            findViewById<TextView>(R.id.tvEndTime).setTextColor(ContextCompat.getColor(context, R.color.c_5969FF))

            if (findViewById<TextView>(R.id.tvEndTime).text.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvEndTime).text = DateUtils.getDateToYMD(Calendar.getInstance().time)
            }
        }
        findViewById<FrameLayout>(R.id.linearCancel).setOnClickListener {
            dismiss()
        }
        findViewById<FrameLayout>(R.id.linearEnsure).setOnClickListener {
            // flag 1 to 3 returns the preset dates without reading the text fields, even if they
            // contain values.
            if (flag != 0) {
                dismiss()
                ensureCallBack(mStartTime, mEndTime, flag)
            } else {
                // In custom mode both fields must be non-empty; a toast is shown instead of
                // dismissing, so the popup stays open.
                if (findViewById<TextView>(R.id.tvStartTime).text.toString().isEmpty()) {
                    showShortCenterToast(context, "请选择开始时间")
                    return@setOnClickListener
                }
                if (findViewById<TextView>(R.id.tvEndTime).text.toString().isEmpty()) {
                    showShortCenterToast(context, "请选择结束时间")
                    return@setOnClickListener
                }
                dismiss()
                ensureCallBack(findViewById<TextView>(R.id.tvStartTime).text.toString(), findViewById<TextView>(R.id.tvEndTime).text.toString(), flag)
            }
        }
        // Swallows clicks on the picker area
        findViewById<LinearLayout>(R.id.tvShowSelectDate).setOnClickListener {
        }


        // Setting isChecked from code does not invoke the OnClickListener, so flag and the dates
        // keep their initial yesterday values.
        findViewById<RadioButton>(R.id.rBtnYesterday).isChecked = true


    }

    override fun dismiss() {
        super.dismiss()
        // Runs on every dismissal, including cancel and confirm; on confirm it runs before
        // ensureCallBack.
        dismissCallBack()
    }

    override fun getPopupAnimator(): PopupAnimator {
        // isShowUp comes from PartShadowPopupView; the content slides in from the bottom when
        // true, otherwise from the top.
        return CustomerTranslateAnimator(popupImplView, if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop)
    }

    private fun showSelectDateDialog() {
        startCalendar[Calendar.YEAR] = 1800
        // Calendar months are zero-based, so 0 is January; the range therefore starts at
        // 1800-01-01 and ends at the current moment.
        startCalendar[Calendar.MONTH] = 0
        startCalendar[Calendar.DATE] = 1
        // The final-selection listener is empty. Results come only from the change listener, which
        // fires as the wheels move.
        val singlePicker = TimePickerBuilder(context, OnTimeSelectListener { date, v -> }).setTimeSelectChangeListener { date ->
            var tempYMDTime = DateUtils.getDateToYMD(date)
            flag = 0
            if (selectDateType == "start") {
                if (findViewById<TextView>(R.id.tvEndTime).text.toString().isNotEmpty()) {
                    findViewById<TextView>(R.id.tvStartTime).text = tempYMDTime
                    // Both branches write tempYMDTime to the start field. When
                    // isDateTwoBigger(tempYMDTime, end) is false, the end field is also set to the
                    // same date.
                    if (DateUtils.isDateTwoBigger(tempYMDTime, findViewById<TextView>(R.id.tvEndTime).text.toString())) {
                        findViewById<TextView>(R.id.tvStartTime).text = tempYMDTime
                    } else {
                        findViewById<TextView>(R.id.tvStartTime).text = tempYMDTime
                        findViewById<TextView>(R.id.tvEndTime).text = tempYMDTime
                    }
                } else {
                    findViewById<TextView>(R.id.tvStartTime).text = tempYMDTime
                }
            } else {
                if (findViewById<TextView>(R.id.tvStartTime).text.toString().isEmpty()) {
                    findViewById<TextView>(R.id.tvEndTime).text = tempYMDTime
                } else {
                    // The end field changes only when isDateTwoBigger(start, picked) holds;
                    // otherwise a toast is shown and the old end date stays.
                    if (DateUtils.isDateTwoBigger(findViewById<TextView>(R.id.tvStartTime).text.toString(), tempYMDTime)) {
                        findViewById<TextView>(R.id.tvEndTime).text = tempYMDTime
                    } else {
                        showShortCenterToast(context, "结束日期不能小于开始日期")
                    }
                }
            }
        }.setDate(Calendar.getInstance()).setRangDate(startCalendar, Calendar.getInstance()).setType(booleanArrayOf(true, true, true, false, false, false)).isDialog(false).addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }.setItemVisibleCount(5).setLineSpacingMultiplier(2.0f).isAlphaGradient(true).setDecorView(findViewById<LinearLayout>(R.id.tvShowSelectDate)).build()

        val mDialog = singlePicker.dialogContainerLayout
        val rvTopbar = mDialog.findViewById<View>(R.id.rv_topbar) as RelativeLayout
        // Hides the picker's own title bar, leaving the popup's cancel and confirm frames as the
        // only buttons.
        rvTopbar.visibility = View.GONE
        singlePicker.show(findViewById<LinearLayout>(R.id.tvShowSelectDate), false)
    }
}
