/*
 * Collects one receipt plan for a contract (amount, planned date and receipt type) and hands it
 * back to the calling screen as a result instead of saving it here. onCreate reads the contract
 * total and an optional existing plan from the intent, then initView pre-fills the form, caps the
 * amount field and wires the save button, type popup and date picker. An existing plan is changed
 * in place, and a missing one is created on save. Both are wrapped in a ContractReceiptPlanList
 * under the CONTRACT_RECEIPT_PLAN_LIST extra before the activity finishes.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.content.Intent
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
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ContractReceiptPlan
import com.ixbebex.crm.entity.ContractReceiptPlanList
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.widget.CustomBottomPopup
import kotlinx.android.synthetic.main.activity_receipt_plan_create.*
import java.util.Date

class ReceiptPlanCreateActivity : BaseTitleActivity() {

    /**
     * Pairs of stored type code and display title. The code is what goes into receiptType and the
     * saved plan. The popup and tvReceiptType show only the title.
     */
    val receiptTypeList = mutableListOf(
        ItemData("COMMON", "常规"),
        ItemData("ADVANCE", "预收款"),
        ItemData("BALANCE", "尾款"),
        ItemData("BOND", "保证金")
    )

    /**
     * Read from TOTAL_AMOUNT, defaulting to 0.0. It sets both the pre-filled amount and the upper
     * bound of the amount field.
     */
    private var totalAmount = 0.0
    /**
     * Non-null means the screen is editing a plan passed in by the caller. Saving mutates that
     * same object instead of building a new one.
     */
    private var contractReceiptPlan : ContractReceiptPlan? = null
    /**
     * Never changed on this screen, so every saved plan carries this status.
     */
    private var receiptStatus = "UNREPAY"  // 付款状态
    /**
     * Stays empty until a type is matched or picked. Saving writes an empty string through orEmpty
     * in that case.
     */
    var receiptType : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt_plan_create)
        totalAmount = intent.getDoubleExtra("TOTAL_AMOUNT", 0.0)
        contractReceiptPlan = intent.getParcelableExtra("CONTRACT_RECEIPT_PLAN")

        initView()
    }

    /**
     * Only a code found in receiptTypeList updates the field and label. An unknown code leaves the
     * previous selection as it was.
     */
    private fun setPayType(repayType: String?) {
        for (data in receiptTypeList) {
            if (repayType == data.type) {
                this.receiptType = repayType
                tvReceiptType.text = data.title
            }
        }
    }

    private fun setReceiptStatus() {
        tvReceiptStatus.text = "未收款"
    }

    private fun initView() {
        titleBarTitle.text = "新建回款计划"
        titleBarRightTxt.text = "保存"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        // Save path: validate the amount, fill or create the plan, then return it to the caller
        // and close.
        titleBarRightLayout.setOnClickListener {
            // 隐藏键盘
            KeyboardUtils.hideSoftInput(titleBarRightLayout)
            if (tvReceiptAmount.text.isEmpty()) {
                ToastUtils.s(this, "计划收款不能为空！")
                return@setOnClickListener
            }
            if (tvReceiptAmount.text.toString().toFloat() <= 0) {
                ToastUtils.s(this, "金额不可等于或小于0")
                return@setOnClickListener
            }
            // Editing overwrites the passed-in plan's fields. Creating passes an empty first
            // argument and trims the amount text, which the edit branch does not do.
            if(contractReceiptPlan != null) {
                contractReceiptPlan!!.apply {
                    price = tvReceiptAmount.text.toString()
                    planDate = tvReceiptDate.text.toString()
                    type = receiptType.orEmpty()
                    status = receiptStatus
                }
            } else {
                contractReceiptPlan = ContractReceiptPlan("", tvReceiptAmount.text.toString().trim(), receiptStatus, receiptType.orEmpty(), tvReceiptDate.text.toString())
            }

            val requestModel = ContractReceiptPlanList(contractReceiptPlan = contractReceiptPlan!!, isEnable = true)
            // Disabled just before finish so a second tap cannot post another result.
            titleBarRightLayout.isEnabled = false
            val intent = Intent()
            intent.putExtra("CONTRACT_RECEIPT_PLAN_LIST", requestModel)
            setResult(android.app.Activity.RESULT_OK, intent)
            finish()
        }

        // Defaults to today. An edited plan replaces this date a few lines below.
        tvReceiptDate.text = DateUtils.getDateToYMD(Date())

        // A total of 1000.5 pre-fills as "1000.50". Nothing is pre-filled when the total is zero
        // or negative.
        if (totalAmount > 0) tvReceiptAmount.setText(String.format("%.2f", totalAmount))

        // Runs after the total pre-fill, so an edited plan's own price and date win over the
        // defaults.
        contractReceiptPlan?.let {
            tvReceiptAmount.setText(it.price)
            tvReceiptDate.text = it.planDate
            setPayType(it.type)
            setReceiptStatus()
        }
        // 金额上限：总金额加上当前计划原有的金额
        @Suppress("UNNECESSARY_NOT_NULL_ASSERTION")
        val maxAmount = Math.round((if (contractReceiptPlan != null) totalAmount + contractReceiptPlan!!.price.toDouble() else totalAmount) * 100) / 100.0
        // On edit the cap adds back this plan's own price, so re-saving it never counts it twice.
        // With a total of 1000 and an existing price of 200, the field accepts up to 1200. The cap
        // is rounded to cents so the clamped text never parses above it.
        tvReceiptAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The watcher is attached after the pre-fill, so initial values are neither clamped
            // nor passed to changeSaveStatus.
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    Util.limitDecimalNumberCount(s)
                    val currentAmount = s.toString().toDouble()
                    // With maxAmount 1200.0, typing 1500 resets the text to "1200.00". That
                    // setText re-enters this method, but the new value equals the cap, so it does
                    // not loop. The cursor is then moved to the end.
                    if (currentAmount > maxAmount) {
                        tvReceiptAmount.setText(String.format("%.2f", maxAmount))
                        tvReceiptAmount.setSelection(tvReceiptAmount.text.length)
                    }
                    changeSaveStatus()
                }
            }
        })
        tvReceiptType.setOnClickListener {
            val customBottomPopup = CustomBottomPopup(this, receiptTypeList)
            // The chosen item's code and title replace the current selection, and the item is
            // marked as checked.
            customBottomPopup.setListener { itemData ->
                receiptType = itemData.type
                tvReceiptType.text = itemData.title
                itemData.check = true
            }
            XPopup.setShadowBgColor(Color.parseColor("#50000000"))
            XPopup.Builder(this)
                .atView(tvReceiptType)
                .asCustom(customBottomPopup)
                .show()

        }
        tvReceiptDate.setOnClickListener {
            showSelectDateDialog()
        }

        // 付款状态，暂时不做修改，默认未付款
        Util.setTextViewEnable(tvReceiptStatusKey, false)
        // Both the status label and value are shown disabled, since receiptStatus is not editable
        // here.
        Util.setTextViewEnable(tvReceiptStatus, false)
    }

    /**
     * Opens a bottom dialog that picks only year, month and day. It starts from the date currently
     * shown, and a confirmed pick writes back in the same format.
     */
    private fun showSelectDateDialog() {
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            val strDate = DateUtils.getDateToYMD(date)
            tvReceiptDate.text = strDate
        })
            .setDate(DateUtils.getYMDStrToCalendar(tvReceiptDate.text.toString()))
            .setTimeSelectChangeListener(OnTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") })
            .setType(booleanArrayOf(true, true, true, false, false, false)) //分别对应年月日时分秒，默认全部显示
            .isDialog(true) //默认设置false ，内部实现将DecorView 作为它的父控件。
            .addOnCancelClickListener(View.OnClickListener { Log.i("pvTime", "onCancelClickListener") })
            .setItemVisibleCount(7) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build()

        val dialog = pvTime.dialog
        // Full width and bottom-aligned, with side margins cleared, so the picker spans the
        // dialog's bottom edge.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params
        val dialogWindow = dialog.window
        // The window can be null, so the animation, gravity and dim are applied only when it
        // exists.
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }

    /**
     * Empty amount text greys out and disables the save button. Any text re-enables it with the
     * normal colour.
     */
    private fun changeSaveStatus() {
        if(tvReceiptAmount.text.isNullOrEmpty()) {
            titleBarRightLayout.isEnabled = false
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        } else {
            titleBarRightLayout.isEnabled = true
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        }
    }
}
