/*
 * Lets the user split a contract amount into a batch of receipt plans and returns them to the
 * caller. The total passed in the TOTAL_AMOUNT extra prefills the amount fields and caps the
 * amount the user may enter. The user sets the number of periods, an interval (a count plus a unit
 * from a picker) and a first receipt date, and focus-loss listeners recompute the per-period
 * amount shown. On save, one plan is built per period, the last period takes the remainder, and
 * the list goes back under CONTRACT_RECEIPT_PLAN_LIST with RESULT_OK. Tapping outside a focused
 * EditText hides the keyboard and clears focus, which fires those recalculations.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ContractReceiptPlan
import com.ixbebex.crm.entity.ContractReceiptPlanList
import com.ixbebex.crm.util.CalendarUtil
import kotlinx.android.synthetic.main.activity_receipt_plan_create_batch.*

import java.util.Date

class ReceiptPlanCreateBatchActivity : BaseTitleActivity() {
    /**
     * Upper limit for the entered amount, read once in onCreate; with the default of 0.0 the
     * fields are not prefilled.
     */
    private var totalAmount: Double = 0.0
    /**
     * Interval unit from the picker, defaulting to the third entry of unitList, the same one the
     * picker preselects.
     */
    private var unitStr = "月"
    /**
     * Interval size from the picker, not the number of periods; period i is dated (i-1) times this
     * many units after the first date.
     */
    private var periodsNumber = 1
    /**
     * Last focused EditText recorded by isShouldHideInput, so an outside tap can clear its focus.
     */
    var editText: EditText? = null

    //数字
    private val numberList =
        arrayListOf<String>(
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28",
            "29",
            "30"
        )

    //单位
    private val unitList = arrayListOf<String>("天", "周", "月", "年")

    //合同回款计划列表
    private val contractReceiptPlanList: MutableList<ContractReceiptPlanList> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt_plan_create_batch)
        totalAmount = intent.getDoubleExtra("TOTAL_AMOUNT", 0.0)
        initView()
    }

    private fun initView() {

        titleBarTitle.text = "批量新建回款计划"

        titleBarRightTxt.text = "保存"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        titleBarRightLayout.setOnClickListener {
            KeyboardUtils.hideSoftInput(titleBarRightLayout)
            // This local holds the period count typed by the user and shadows the field, so inside
            // the loop this.periodsNumber means the picker interval.
            val periodsNumber = etReceiptPeriodsNumber.text.toString().toInt()

            // Each period's date is the first receipt date shifted by (i-1)*interval units through
            // CalendarUtil, e.g. interval 2 months gives offsets 0, 2, 4 months.
            for (i in 1..periodsNumber) {

                //每期的金额，最后一期取剩余金额
                val periodsAmount = if (i == periodsNumber) {
                    // Last period takes the remainder so the plans add up to the entered amount:
                    // 100.00 over 3 periods shows 33.33 each, and the last gets 100 - 33.33*2 =
                    // 33.34.
                    String.format("%.2f", (etReceiptPlanAmount.text.toString().toDoubleOrNull() ?: 0.0) - (tvPeriodsAmount.text.toString().toDouble() * (periodsNumber-1)))
                } else {
                    // Earlier periods reuse the displayed per-period text, which the focus
                    // listeners keep in step with the amount and count.
                    tvPeriodsAmount.text.toString()
                }

                //每期的时间
                val periodsCalendar =
                    CalendarUtil.getCustomPeriodsToCalendar(tvFirstReceiptDate.text.toString(),((i-1).times(this.periodsNumber)),unitStr)

                //新建的回款计划
                val receiptPlan = ContractReceiptPlan(
                    "",
                    periodsAmount,
                    "UNREPAY",
                    "",
                    periodsCalendar
                )
                //将回款计划放入回款计划列表
                contractReceiptPlanList.add(
                    ContractReceiptPlanList(
                        false,
                        receiptPlan,
                        true,
                        false
                    )
                )
            }

            // Save is disabled before finishing because each click appends to the same list, and a
            // second click would add a duplicate batch.
            titleBarRightLayout.isEnabled = false

            val intent = Intent()
            // The cast works because mutableListOf returns a java.util.ArrayList on the JVM.
            intent.putParcelableArrayListExtra("CONTRACT_RECEIPT_PLAN_LIST", contractReceiptPlanList as ArrayList<ContractReceiptPlanList>)
            setResult(RESULT_OK, intent)
            finish()
        }

        //周期下拉栏
        tvReceiptPeriods.setOnClickListener {
            KeyboardUtils.hideSoftInput(tvFirstReceiptDate)
            showCustomNoLinkOptions()
        }
        //首次回款日期，点击弹出日期选择器
        tvFirstReceiptDate.text = DateUtils.getDateToYMD(Date())
        // The date text starts as today in the DateUtils YMD format, and the picker parses the
        // same text back as its starting date.
        tvFirstReceiptDate.setOnClickListener {
            KeyboardUtils.hideSoftInput(tvFirstReceiptDate)
            showSelectDateDialog()
        }

        //初始化总金额输入框
        if (totalAmount > 0){
            // Both fields start at the full total, formatted to two decimals, as for a single
            // period.
            etReceiptPlanAmount.setText("${String.format("%.2f",totalAmount)}")
            tvPeriodsAmount.setText("${String.format("%.2f",totalAmount)}")
        }



        etReceiptPeriodsNumber.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (etReceiptPeriodsNumber.text.isNullOrEmpty()) {
                        etReceiptPeriodsNumber.setText("1")
                    }
                }
            }
        }
        etReceiptPeriodsNumber.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            // Keeps the count within 1..30, the range of numberList; the setText call re-enters
            // this watcher, but the new value is in range, so it stops, and setSelection moves the
            // cursor back to the end.
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty() && s.toString().toInt() > 30){
                    etReceiptPeriodsNumber.setText("30")
                    etReceiptPeriodsNumber.setSelection(etReceiptPeriodsNumber.text.length)
                }
                if (!s.isNullOrEmpty() && s.toString().toInt() < 1){
                    etReceiptPeriodsNumber.setText("1")
                    etReceiptPeriodsNumber.setSelection(etReceiptPeriodsNumber.text.length)
                }

            }
        })
        // When the count loses focus, the per-period amount becomes amount / count, e.g. 100 / 3 →
        // 33.33; an empty count is reset to 1 and the per-period amount equals the whole amount.
        etReceiptPeriodsNumber.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    var i = etReceiptPeriodsNumber.text.toString()
                    if (etReceiptPeriodsNumber.text.toString().isNotEmpty()) {
                        //将周期里面 大于30 的数字换成30
                        if (i.toInt() > 30){
                            i = "30"
                        }
                        //修改每期金额
                        tvPeriodsAmount.text = "${String.format("%.2f",((etReceiptPlanAmount.text.toString().toDoubleOrNull() ?: 0.0) / i.toInt()))}"
                    }else{
                        etReceiptPeriodsNumber.setText("1")
                        tvPeriodsAmount.text = "${String.format("%.2f",(etReceiptPlanAmount.text.toString().toDoubleOrNull() ?: 0.0))}"
                    }

                }
            }
        }
        // When the amount loses focus, it is capped at totalAmount: with a total of 500, an entry
        // of 600 becomes 500.00 and the per-period amount becomes 500 / count; an empty amount
        // resets both fields to 0.
        etReceiptPlanAmount.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (etReceiptPlanAmount.text.toString().isNotEmpty()) {
                        //将一期付款中：  大于 总金额 的数字换成总金额

                        val newTotalAmount = if ((etReceiptPlanAmount.text.toString().toDoubleOrNull() ?: 0.0) > totalAmount){
                            etReceiptPlanAmount.setText(String.format("%.2f",totalAmount))
                            totalAmount.toString()
                        }else{
                            etReceiptPlanAmount.text.toString()
                        }


                        //修改每期金额
                        tvPeriodsAmount.text = "${String.format("%.2f",((newTotalAmount.toDoubleOrNull() ?: 0.0) / etReceiptPeriodsNumber.text.toString().toInt()))}"
                    }else{
                        etReceiptPlanAmount.setText("0")
                        tvPeriodsAmount.text = "0"
                    }
                }
            }
        }


    }
    /**
     * Date picker limited to year, month and day by the type flags; it opens on the currently
     * shown date and writes the choice back as a YMD string, which save later passes to
     * CalendarUtil.
     */
    private fun showSelectDateDialog(){
        TimePickerBuilder(this@ReceiptPlanCreateBatchActivity,
            OnTimeSelectListener { date, v ->
                val YMD = DateUtils.getDateToYMD(date)
                tvFirstReceiptDate.text = YMD
            })
            .setDate(DateUtils.getYMDStrToCalendar("${tvFirstReceiptDate.text}"))
            .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                override fun onTimeSelectChanged(date: Date) {
                    Log.i("pvTime", "onTimeSelectChanged")
                }
            })
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    true,
                    false,
                    false,
                    false
                )
            ).isDialog(true)
            .addOnCancelClickListener {
                Log.i("pvTime", "onCancelClickListener")
            }
            .setItemVisibleCount(7)
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build().apply {
                // Docks the picker's dialog to the bottom at full width, with a slide animation
                // and a 0.3 dim behind it.
                val mDialog: Dialog = dialog
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
                )
                params.leftMargin = 0
                params.rightMargin = 0
                this.dialogContainerLayout.layoutParams = params
                val dialogWindow: Window? = mDialog.window
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示

                    dialogWindow.setDimAmount(0.3f)
                }
                show()
            }
    }
    /**
     * 自定义选择器，不带联动效果
     */
    private fun showCustomNoLinkOptions() {
        // Two-column picker with counts 1–30 and the units; picking sets periodsNumber and unitStr
        // for save and shows them joined as a label such as 2 followed by the unit.
        val pvNoLinkOptions: OptionsPickerView<String> =
            OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                    periodsNumber = numberList[options1].toInt()
                    unitStr = unitList[option2]
                    tvReceiptPeriods.text = "${numberList[options1]}${unitList[option2]}"


                })
                .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                    override fun onOptionsSelectChanged(options1: Int, option2: Int, options3: Int) {

                    }
                })
                .setItemVisibleCount(5)
                .build()
        pvNoLinkOptions.setNPicker(numberList.toList(), unitList.toList(), null)
        // Always opens at count 1 with the third unit, not at the previous choice.
        pvNoLinkOptions.setSelectOptions(0, 2)
        pvNoLinkOptions.show()
    }
    /**
     * Greys out and disables save while the period count is empty, and restores the enabled blue
     * colour otherwise.
     */
    private fun changeSaveStatus() {
        if (etReceiptPeriodsNumber.text.isNullOrEmpty()) {
            titleBarRightLayout.isEnabled = false
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        } else {
            titleBarRightLayout.isEnabled = true
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        }
    }


    /**
     * On ACTION_DOWN outside the focused EditText, hides the keyboard and clears that field's
     * focus, which runs its focus listener and refreshes the amounts before the touch is
     * dispatched. Other actions go to the window first and then to onTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                val v = this.currentFocus
                if (isShouldHideInput(v, ev)) {
                    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm != null) {
                        assert(v != null)
                        KeyboardUtils.hideSoftInput(v!!)
                        if (editText != null) {
                            editText!!.clearFocus()
                        }
                    }
                }
                return super.dispatchTouchEvent(ev)
            }
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }
    /**
     * Returns true only for an EditText when the touch lies strictly outside its bounds in window
     * coordinates, so a touch on the edge counts as outside; it also stores the view in editText
     * as a side effect.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            editText = v
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }
}
