/*
 * Shows an edit screen for one repayment plan that arrives as a parcelable extra. It fills the
 * views from that object and turns the amount, type and date editors on or off by plan status. The
 * type popup writes straight into the held plan, while amount and date are read back from the
 * views when saving. Saving disables the title-bar button. The view model's LiveData then either
 * posts a refresh event and closes the screen, or re-enables the button on error.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RefreshRepaymentPlanDetailInfoEvent
import com.ixbebex.crm.entity.RepaymentPlanDetailInfo
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.RepaymentPlanViewModel
import com.ixbebex.crm.widget.CustomBottomPopup

import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_repayment_plan_edit.*

import org.greenrobot.eventbus.EventBus

class RepaymentPlanEditActivity : BaseTitleActivity(), View.OnClickListener {

    companion object {

        /**
         * The extra key must match the one read in initView, where a missing extra fails the
         * non-null assertion at startup.
         */
        fun start(context: Context, repaymentPlanDetailInfo: RepaymentPlanDetailInfo) {
            val intent = Intent(context, RepaymentPlanEditActivity::class.java)
            intent.putExtra("REPAYMENT_PLAN_DETAIL_INFO", repaymentPlanDetailInfo)
            context.startActivity(intent)

        }
    }

    /**
     * Created lazily so ViewModelProvider runs only once the activity exists; the view model is
     * scoped to this activity.
     */
    private val mRepaymentPlanViewModel: RepaymentPlanViewModel by lazy {
        ViewModelProvider(this).get(RepaymentPlanViewModel::class.java)
    }

    /**
     * Assigned in initView; every other method reads it, so nothing may use it before initView
     * runs.
     */
    private lateinit var mRepaymentPlanDetailInfo: RepaymentPlanDetailInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repayment_plan_edit)

        initView()
        initViewModel()

    }

    private fun initView() {
        mRepaymentPlanDetailInfo = intent.getParcelableExtra<RepaymentPlanDetailInfo>("REPAYMENT_PLAN_DETAIL_INFO")!!
        ImmersionBar.with(this).keyboardEnable(true).init()

        titleBarTitle.text = "编辑回款计划"

        titleBarRightTxt.text = "保存"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        // The click goes to the whole right layout, which is the part save() disables while a
        // request is pending.
        titleBarRightLayout.setOnClickListener { save() }

        tvType.setOnClickListener(this)
        tvPlanDate.setOnClickListener(this)

        controlViewEnableStatus()

        // Ceiling for an unpaid plan's amount, computed once from the contract's available price,
        // so it does not follow later edits.
        val maxAmount = Util.formatPrice(mRepaymentPlanDetailInfo.contractAvailablePrice).toDouble()
        etPrice.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                if (s.isNotEmpty()) {

                    Util.limitDecimalNumberCount(s)

                    // Only unpaid plans are capped; in every other handled status the amount field
                    // is disabled by controlViewEnableStatus.
                    if (mRepaymentPlanDetailInfo.status == "UNREPAY") {
                        // Example: with maxAmount 1000.0, typing 1200 replaces the text with
                        // "1000.00" and moves the cursor to the end. That setText fires this
                        // watcher again, but 1000.00 is not greater than 1000.0, so it stops
                        // there.
                        if (s.toString().toDouble() > maxAmount) {
                            etPrice.setText(String.format(Locale.US, "%.2f", maxAmount))
                            etPrice.setSelection(etPrice.text.length)
                        }
                    }
                }
            }
        })

        // Runs after the watcher is attached, so a stored price above the ceiling on an unpaid
        // plan is clamped as soon as it is shown.
        refreshUI()
    }

    /**
     * 根据回款计划状态控制各控件是否可编辑
     */
    private fun controlViewEnableStatus() {
        // REPAY leaves only type editable, UNREPAY all three, PART_REPAY type and date, and both
        // bad-debt states none. Each field is toggled with its label, and an unlisted status
        // leaves the views as the layout set them.
        when (mRepaymentPlanDetailInfo.status) {
            "REPAY" -> {//已回款
                Util.setTextViewEnable(etPrice, false)
                Util.setTextViewEnable(etPriceKey, false)

                Util.setTextViewEnable(tvType, true)
                Util.setTextViewEnable(tvTypeKey, true)

                Util.setTextViewEnable(tvPlanDate, false)
                Util.setTextViewEnable(tvPlanDateKey, false)
            }
            "UNREPAY" -> { //未回款
                Util.setTextViewEnable(etPrice, true)
                Util.setTextViewEnable(etPriceKey, true)

                Util.setTextViewEnable(tvType, true)
                Util.setTextViewEnable(tvTypeKey, true)

                Util.setTextViewEnable(tvPlanDate, true)
                Util.setTextViewEnable(tvPlanDateKey, true)
            }
            "PART_REPAY" -> {//部分还款
                Util.setTextViewEnable(etPrice, false)
                Util.setTextViewEnable(etPriceKey, false)

                Util.setTextViewEnable(tvType, true)
                Util.setTextViewEnable(tvTypeKey, true)

                Util.setTextViewEnable(tvPlanDate, true)
                Util.setTextViewEnable(tvPlanDateKey, true)
            }
            "BAD_DEBT", //报废
            "PART_BAD_DEBT" -> {//部分报废
                Util.setTextViewEnable(etPrice, false)
                Util.setTextViewEnable(etPriceKey, false)

                Util.setTextViewEnable(tvType, false)
                Util.setTextViewEnable(tvTypeKey, false)

                Util.setTextViewEnable(tvPlanDate, false)
                Util.setTextViewEnable(tvPlanDateKey, false)


            }
        }
    }


    override fun refreshUI() {
        super.refreshUI()
        Util.setTextWithEmptyPlaceholder(tvCustomerName, mRepaymentPlanDetailInfo.customerName)
        Util.setTextWithEmptyPlaceholder(tvContractName, mRepaymentPlanDetailInfo.contractName)
        Util.setTextWithEmptyPlaceholder(etPrice, Util.formatPrice(mRepaymentPlanDetailInfo.price))
        // Status and type are stored as keys and turned into display text through the matching
        // item lists.
        Util.setTextWithEmptyPlaceholder(tvStatus, Util.getItemDataValueByKey(mRepaymentPlanDetailInfo.status, Util.repaymentPlanStatusItemList))
        Util.setTextWithEmptyPlaceholder(tvType, Util.getItemDataValueByKey(mRepaymentPlanDetailInfo.type, Util.repaymentPlanTypeItemList))
        Util.setTextWithEmptyPlaceholder(tvPlanDate, mRepaymentPlanDetailInfo.planDate)
    }

    private fun save() {

        // Amount and date come from the views and type from the object the popup updated; status
        // and remark are sent unchanged.
        val amount = etPrice.text.toString().trim()

        if (TextUtils.isEmpty(amount)) {
            ToastUtils.s(this, "计划收款不能为空！")
            return
        }

        val planDate = tvPlanDate.text.toString().trim()
        if (TextUtils.isEmpty(planDate)) {
            ToastUtils.s(this, "回款日期不能为空！")
            return
        }

        // Disabled to block a second submit. Only ERROR turns it back on, since SUCCESS closes the
        // screen.
        titleBarRightLayout.isEnabled = false

        mRepaymentPlanViewModel.editRepaymentPlan(mRepaymentPlanDetailInfo.id.toString(), amount,
                mRepaymentPlanDetailInfo.status, mRepaymentPlanDetailInfo.type, planDate, mRepaymentPlanDetailInfo.remark)

    }

    private fun initViewModel() {
        // Observed with this activity as lifecycle owner. LOADING shows the dialog, and both
        // SUCCESS and ERROR dismiss it.
        mRepaymentPlanViewModel.editRepaymentPlanEditorLiveData.observe(this) {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                ToastUtils.s(this, "回款计划编辑成功")

                // Posted before finish so the detail screen listening on the default EventBus
                // reloads the saved data.
                notifyRefreshRepaymentPlanDetailInfo()
                finish()
            }

            if (it.status == Status.ERROR) {
                titleBarRightLayout.isEnabled = true
                dismissLoadingDialog()
            }
        }
    }

    /**
     * 保存完成之后需要通知详情页面刷新详情数据
     */
    private fun notifyRefreshRepaymentPlanDetailInfo() {
        EventBus.getDefault().post(RefreshRepaymentPlanDetailInfoEvent())
    }


    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is matched against the two views registered in initView; any other
            // view is ignored.
            tvType -> selectRepaymentPlanType(v as TextView)
            tvPlanDate -> selectDate(v as TextView)
        }
    }

    private fun selectRepaymentPlanType(targetView: TextView) {
        val customBottomPopup = CustomBottomPopup(this, Util.repaymentPlanTypeItemList)
        // A selection updates both the held plan's type, which save sends, and the visible label.
        customBottomPopup.setListener { itemData ->
            mRepaymentPlanDetailInfo.type = itemData.type
            targetView.text = itemData.title
        }

        // Set on XPopup itself rather than on the builder, so the shadow colour is not limited to
        // this popup.
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this)
                .atView(targetView)
                .asCustom(customBottomPopup)
                .show()
    }

    private fun selectDate(targetView: TextView) {
        // The picker always opens on the current date, not on the plan's existing date.
        val selectedDate = Calendar.getInstance()

        // The first three flags show only year, month and day columns. The chosen date is written
        // as text that save later reads back.
        val pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                targetView.text = DateUtils.getDateToYMD(date)
            }
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setDate(selectedDate)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .isDialog(true)
                .build()

        // In dialog mode the container is stretched to full width with bottom gravity and no side
        // margins, so the picker sits along the bottom edge.
        val dialogWindow = pvTime.dialog
        val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        )

        lp.leftMargin = 0
        lp.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = lp

        // If the dialog has no window, the slide animation, bottom gravity and dim amount are
        // simply not applied.
        dialogWindow.window?.let { window ->
            window.setWindowAnimations(R.style.picker_view_slide_anim)
            window.setGravity(Gravity.BOTTOM)
            window.setDimAmount(0.3f)
        }

        pvTime.show()
    }
}
