/*
 * Edits one contract receipt plan passed in through the intent and returns it to the caller as an
 * activity result. onCreate calls initView, which reads the extras, sets up the title bar and
 * enables or disables fields according to canEdit. It then attaches a price cap watcher and fills
 * the views through refreshUI. The status and type popups write straight into mContractReceiptPlan
 * and its TextView, while the date picker only updates its TextView. save then copies price and
 * date from the views into the plan, wraps it in a ContractReceiptPlanList and finishes with
 * RESULT_OK.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ContractReceiptPlan
import com.ixbebex.crm.entity.ContractReceiptPlanList
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.widget.CustomBottomPopup

import java.util.Calendar
import java.util.Locale

class SubRepaymentPlanEditActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Read from the CONTRACT_RECEIPT_PLAN extra in initView and mutated in place, so the object
     * handed back by save carries every edit.
     */
    private lateinit var mContractReceiptPlan: ContractReceiptPlan
    /**
     * Taken from the AVAILABLE_PRICE extra, 0.0 when absent, and added to the plan's own price to
     * form the upper limit for the price field.
     */
    private var mAvailablePrice: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_repayment_plan_edit)
        initView()
    }

    private fun initView() {
        mAvailablePrice = intent.getDoubleExtra("AVAILABLE_PRICE", 0.0)

        // Throws if the extra is missing, and must be assigned before controlViewVisibility and
        // refreshUI, which both read it.
        mContractReceiptPlan = intent.getParcelableExtra<ContractReceiptPlan>("CONTRACT_RECEIPT_PLAN")!!

        val immersionBar = ImmersionBar.with(this)
        immersionBar.keyboardEnable(true)
        immersionBar.init()

        titleBarTitle.setText("编辑回款计划")
        titleBarRightTxt.setText("保存")
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        titleBarRightLayout.setOnClickListener { save() }

        controlViewVisibility()
        findViewById<TextView>(R.id.tvStatus).setOnClickListener(this)
        findViewById<TextView>(R.id.tvType).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPlanDate).setOnClickListener(this)

        // The plan's current price is added back because editing replaces it; for example,
        // available 300 plus plan price 200 gives a cap of 500.
        val totalAvailablePrice = mAvailablePrice + Util.formatPrice(mContractReceiptPlan.price).toDouble()
        findViewById<EditText>(R.id.etPrice).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // With a cap of 500, typing 600 resets the field to "500.00". That setText triggers
            // this callback again, but the new value equals the cap rather than exceeding it, so
            // no further reset happens.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    Util.limitDecimalNumberCount(s)

                    val price = s.toString().toDouble()
                    if (price > totalAvailablePrice) {
                        findViewById<EditText>(R.id.etPrice).setText(String.format(Locale.US, "%.2f", totalAvailablePrice))
                        // setText leaves the cursor at the start, so it is moved back to the end
                        // of the rewritten text.
                        findViewById<EditText>(R.id.etPrice).setSelection(findViewById<EditText>(R.id.etPrice).text.length)
                    }
                }
            }
        })

        refreshUI()
    }

    /**
     * 进行视图可见性的控制
     */
    private fun controlViewVisibility() {
        // A plan that cannot be edited gets its save button and all input fields disabled.
        // tvStatus is disabled in both branches, so status is never offered for editing on this
        // screen.
        if (!mContractReceiptPlan.canEdit) {
            Util.setTextViewEnable(titleBarRightTxt, false)
            titleBarRightLayout.isEnabled = false
            Util.setTextViewEnable(findViewById<EditText>(R.id.etPrice), false)
            Util.setTextViewEnable(findViewById<TextView>(R.id.tvStatus), false)
            Util.setTextViewEnable(findViewById<TextView>(R.id.tvType), false)
            Util.setTextViewEnable(findViewById<TextView>(R.id.tvPlanDate), false)
        } else {
            Util.setTextViewEnable(findViewById<TextView>(R.id.tvStatusKey), false)
            Util.setTextViewEnable(findViewById<TextView>(R.id.tvStatus), false)
        }
    }

    /**
     * 进行 UI的刷新
     */
    override fun refreshUI() {
        // The status and type views show the titles looked up from the stored keys, while the plan
        // date is shown as stored with no placeholder.
        super.refreshUI()

        Util.setTextWithEmptyPlaceholder(findViewById<EditText>(R.id.etPrice), Util.formatPrice(mContractReceiptPlan.price))
        Util.setTextWithEmptyPlaceholder(findViewById<TextView>(R.id.tvStatus), Util.getItemDataValueByKey(mContractReceiptPlan.status, Util.repaymentPlanStatusItemList))
        Util.setTextWithEmptyPlaceholder(findViewById<TextView>(R.id.tvType), Util.getItemDataValueByKey(mContractReceiptPlan.type, Util.repaymentPlanTypeItemList))
        findViewById<TextView>(R.id.tvPlanDate).text = mContractReceiptPlan.planDate
    }

    /**
     * 保存
     */
    private fun save() {
        // Price is validated first and date second; the first empty value shows a toast and
        // returns without touching the plan.
        val price = findViewById<EditText>(R.id.etPrice).text.toString().trim()
        if (TextUtils.isEmpty(price)) {
            ToastUtils.s(this, "计划收款不能为空！")
            return
        }

        val planDate = findViewById<TextView>(R.id.tvPlanDate).text.toString().trim()
        if (TextUtils.isEmpty(planDate)) {
            ToastUtils.s(this, "回款日期不能为空！")
            return
        }

        // Status and type were already written by the popup listeners, so only price and date are
        // copied from the views here.
        mContractReceiptPlan.price = price
        mContractReceiptPlan.planDate = planDate

        val contractReceiptPlanList = ContractReceiptPlanList(
                contractReceiptPlan = mContractReceiptPlan,
                isEnable = true
        )

        // Disabling the button keeps a second tap from building another result before finish takes
        // effect.
        titleBarRightLayout.isEnabled = false

        val resultIntent = Intent()
        resultIntent.putExtra("CONTRACT_RECEIPT_PLAN_LIST", contractReceiptPlanList)
        setResult(Activity.RESULT_OK, resultIntent)

        finish()
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view against a fresh findViewById lookup; clicks on any
        // other view fall through and do nothing.
        when (v) {
            findViewById<TextView>(R.id.tvStatus) -> {
                selectRepaymentPlanStatus(v as TextView)
            }
            findViewById<TextView>(R.id.tvType) -> {
                selectRepaymentPlanType(v as TextView)
            }
            findViewById<TextView>(R.id.tvPlanDate) -> {
                selectDate(v as TextView)
            }
            else -> {
            }
        }
    }

    /**
     * 选择回款状态
     */
    private fun selectRepaymentPlanStatus(targetView: TextView) {
        val popup = CustomBottomPopup(this, Util.repaymentPlanStatusItemList)
        // The listener stores the selected item's type key in the plan and its title in the view,
        // matching the key-to-title lookup that refreshUI uses.
        popup.listener = { itemData ->
            mContractReceiptPlan.status = itemData.type
            targetView.text = itemData.title
        }
        // The shadow colour is set globally on XPopup before each popup is shown.
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this)
                .atView(targetView)
                .asCustom(popup)
                .show()
    }

    /**
     * 选择回款方式
     */
    private fun selectRepaymentPlanType(targetView: TextView) {
        val popup = CustomBottomPopup(this, Util.repaymentPlanTypeItemList)
        popup.listener = { itemData ->
            mContractReceiptPlan.type = itemData.type
            targetView.text = itemData.title
        }
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this)
                .atView(targetView)
                .asCustom(popup)
                .show()
    }

    /**
     * 选择回款日期
     */
    private fun selectDate(targetView: TextView) {
        val calendar = Calendar.getInstance()
        // Only year, month and day columns are shown. The picker opens on the current date rather
        // than the plan's date, and the chosen date reaches the plan only when save reads the view
        // text.
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            targetView.text = DateUtils.getDateToYMD(date)
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setDate(calendar)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .isDialog(true)
                .build()

        // In dialog mode the container is stretched to full width and pinned to the bottom. The
        // window also gets a slide animation and a 0.3 dim.
        val dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM)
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
}
