/*
 * Builds a form for creating or editing a reversing ("red") entry against an invoice, then submits
 * it through InvoiceViewModel. start() packs the invoice and a mode flag into the Intent. onCreate
 * reads them back in initView, which sets up the form and the amount cap, and only then calls
 * initViewModel, because the observer it attaches depends on the mode flag. The shared
 * mInvoiceDetailInfo is filled in by refreshUI, the applicant picker and save(). The ViewModel's
 * LiveData result either re-enables the save button or broadcasts a refresh event and closes the
 * screen.
 */
package com.ixbebex.crm.ui.marketing.invoice

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.entity.RefreshInvoiceDetailInfoEvent
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.InvoiceViewModel
import kotlinx.android.synthetic.main.activity_inverse_invoice_create_or_edit.*
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Locale

class InverseInvoiceCreateOrEditActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Shared model for the whole screen: it is read to fill the form, and save() and
     * onActivityResult write the user's choices back into it before it is sent.
     */
    private lateinit var mInvoiceDetailInfo: InvoiceDetailInfo
    /**
     * Created on first access, so the first use in save() or initViewModel builds a ViewModel
     * scoped to this activity.
     */
    private val mInvoiceViewModel by lazy { ViewModelProvider(this).get(InvoiceViewModel::class.java) }
    /**
     * Fixed for the activity's lifetime once initView reads it; it picks the title, the amount
     * cap, the prefilled amount, the API call and the observed LiveData.
     */
    private var mIsInEditorMode: Boolean = false

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the applicant picker's result.
         */
        const val SELECT_APPLY_USER = 0x0064

        /**
         * @param context [Context]
         * @param invoiceDetailInfo [InvoiceDetailInfo] 发票详情
         * @param isInEditorMode [Boolean] 是否为编辑红冲发票模式
         */
        fun start(context: Context, invoiceDetailInfo: InvoiceDetailInfo, isInEditorMode: Boolean = false) {
            val intent = Intent(context, InverseInvoiceCreateOrEditActivity::class.java)
            // These extra keys must match the ones initView reads back, because a missing invoice
            // extra makes the `!!` there throw.
            intent.putExtra("INVOICE_DETAIL_INFO", invoiceDetailInfo)
            intent.putExtra("IS_IN_EDITOR_MODE", isInEditorMode)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inverse_invoice_create_or_edit)
        initView()
        initViewModel()
    }

    private fun initView() {
        // Must run before initViewModel, which reads this flag to choose which LiveData to
        // observe.
        mIsInEditorMode = intent.getBooleanExtra("IS_IN_EDITOR_MODE", false)
        mInvoiceDetailInfo = intent.getParcelableExtra<InvoiceDetailInfo>("INVOICE_DETAIL_INFO")!!

        //  软键盘自适应处理
        ImmersionBar.with(this).keyboardEnable(true).init()

        if (mIsInEditorMode) {
            titleBarTitle.text = "编辑红冲发票"
        } else {
            titleBarTitle.text = "新建红冲发票"
        }
        titleBarRightTxt.text = "保存"
        titleBarLeftLayout.setOnClickListener { onBackPressed() }
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        titleBarRightLayout.setOnClickListener { save() }
        tvApplyUser.setOnClickListener(this)
        tvInverseDate.setOnClickListener(this)

        val maxInverseAmount = if (mIsInEditorMode) {//  编辑红冲发票
            // In edit mode the cap adds this entry's own amount back to what is still unreversed,
            // rounded to two decimals. For example, price "-30.00" and unReversePrice "70.00" give
            // 30 + 70 = 100.0. Note that unReversePrice is not passed through abs here.
            Math.round((Math.abs(Util.formatPrice(mInvoiceDetailInfo.price).toDouble()) + Util.formatPrice(mInvoiceDetailInfo.unReversePrice).toDouble()) * 100) / 100.0
        } else {//  新建红冲发票
            // A new entry can reverse at most the invoice's remaining unreversed amount.
            Math.abs(Util.formatPrice(mInvoiceDetailInfo.unReversePrice).toDouble())
        }
        etInversePrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The cap is computed once above and captured here, so later changes to the model do
            // not move it.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    Util.limitDecimalNumberCount(s)

                    // Partial input such as "." does not parse, so the check is skipped until the
                    // text is a number.
                    val etAmount = s.toString().toDoubleOrNull() ?: return
                    if (etAmount > maxInverseAmount) {
                        showShortCenterToast("红冲金额不能大于发票最大可红冲金额")
                        etInversePrice.setText(String.format(Locale.US, "%.2f", maxInverseAmount))
                        etInversePrice.setSelection(etInversePrice.text.length)
                    }
                }
            }

        })

        // Needs mInvoiceDetailInfo to be set already, because reading a lateinit property before
        // assignment throws.
        refreshUI()
    }


    override fun refreshUI() {
        super.refreshUI()

        //  客户名称
        Util.setTextWithEmptyPlaceholder(tvCustomerName, mInvoiceDetailInfo.customerName)
        //  合同名称
        Util.setTextWithEmptyPlaceholder(tvContractName, mInvoiceDetailInfo.contractName)
        // The prefill differs from the cap in initView. When editing, the field starts at the
        // entry's own amount (abs of price) rather than the larger editable maximum. For example,
        // a price of "-30" shows "30.00" while up to 100.00 is allowed.
        val maxInverseAmount = if (mIsInEditorMode) {//  编辑红冲发票
            Math.abs(Util.formatPrice(mInvoiceDetailInfo.price).toDouble())
        } else {//  新建红冲发票
            Math.abs(Util.formatPrice(mInvoiceDetailInfo.unReversePrice).toDouble())
        }
        //  红冲金额
        Util.setTextWithEmptyPlaceholder(etInversePrice, String.format("%.2f", maxInverseAmount))
        //  申请人
        Util.setTextWithEmptyPlaceholder(tvApplyUser, mInvoiceDetailInfo.applyUser)
        //  红冲日期
        Util.setTextWithEmptyPlaceholder(tvInverseDate, mInvoiceDetailInfo.invoiceDate)
        //  红冲号码
        var reverseCode = mInvoiceDetailInfo.reverseCode
        // If the model has no reverse code yet, it falls back to the invoice code and stores it in
        // the model, so save() submits that value too.
        if (TextUtils.isEmpty(reverseCode)) {
            reverseCode = mInvoiceDetailInfo.code
            mInvoiceDetailInfo.reverseCode = reverseCode
        }
        Util.setTextWithEmptyPlaceholder(tvReverseCode, reverseCode)
    }


    /**
     * The checks run in order and stop at the first failure, each showing its own toast: amount
     * present, amount above zero, applicant present, date present.
     */
    private fun save() {
        val inversePriceStr = etInversePrice.text.toString().trim()
        if (TextUtils.isEmpty(inversePriceStr)) {
            ToastUtils.s(this@InverseInvoiceCreateOrEditActivity, "红冲发票金额不能为空！")
            return
        }
        if (inversePriceStr.toFloat() <= 0f) {
            ToastUtils.s(this@InverseInvoiceCreateOrEditActivity, "红冲发票金额不能为零！")
            return
        }

        val applyUser = tvApplyUser.text.toString().trim()
        if (TextUtils.isEmpty(applyUser)) {
            ToastUtils.s(this@InverseInvoiceCreateOrEditActivity, "申请人不能为空！")
            return
        }

        val inverseDate = tvInverseDate.text.toString().trim()
        if (TextUtils.isEmpty(inverseDate)) {
            ToastUtils.s(this@InverseInvoiceCreateOrEditActivity, "红冲日期不能为空！")
            return
        }

        // The form values are copied into the shared model only after every check passes, so a
        // rejected save leaves the model untouched.
        mInvoiceDetailInfo.price = inversePriceStr
        mInvoiceDetailInfo.applyUser = applyUser
        mInvoiceDetailInfo.invoiceDate = inverseDate
        // Disabled to block a second submission while the request runs. Only the ERROR branch of
        // the observer turns it back on, because success closes the screen.
        titleBarRightLayout.isEnabled = false

        if (mIsInEditorMode) {//  编辑红冲发票
            mInvoiceViewModel.editReverseInvoice(mInvoiceDetailInfo)
        } else {//  新建红冲发票
            mInvoiceViewModel.reverseInvoice(mInvoiceDetailInfo)
        }
    }


    private fun initViewModel() {
        // Only the LiveData for the current mode is observed, so a result posted on the other one
        // is ignored.
        if (mIsInEditorMode) {
            mInvoiceViewModel.editReverseInvoiceLiveData.observe(this, Observer {
                if (it.status == Status.LOADING) {
                    showLoadingDialog("")
                }
                if (it.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    ToastUtils.s(this@InverseInvoiceCreateOrEditActivity, "红冲编辑成功")
                    // Posted before finish() so that screens subscribed to
                    // RefreshInvoiceDetailInfoEvent can reload the invoice.
                    notifyRefreshInvoiceDetailInfo()
                    finish()
                }
                if (it.status == Status.ERROR) {
                    titleBarRightLayout.isEnabled = true
                    dismissLoadingDialog()
                }
            })
        } else {
            mInvoiceViewModel.reverseInvoiceLiveData.observe(this, Observer {
                if (it.status == Status.LOADING) {
                    showLoadingDialog("")
                }
                if (it.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    ToastUtils.s(this@InverseInvoiceCreateOrEditActivity, "红冲成功")
                    notifyRefreshInvoiceDetailInfo()
                    finish()
                }
                if (it.status == Status.ERROR) {
                    titleBarRightLayout.isEnabled = true
                    dismissLoadingDialog()
                }
            })
        }
    }


    /**
     * 通知刷新发票详情
     */
    private fun notifyRefreshInvoiceDetailInfo() {
        // Sends the event to every subscriber registered on the default bus. This screen does not
        // keep any payload with it.
        EventBus.getDefault().post(RefreshInvoiceDetailInfoEvent())
    }


    override fun onClick(v: View?) {
        when (v) {
            tvApplyUser -> {//  申请人
                selectUser()
            }
            tvInverseDate -> {//  红冲日期
                // The cast holds because this branch is reached only when v is tvInverseDate, a
                // TextView.
                selectDate(v as TextView)
            }
        }
    }


    /**
     * 选择时间
     * @param targetView [TextView]
     */
    private fun selectDate(targetView: TextView) {
        // The picker always opens on today's date, not on the date already shown in the field.
        val selectedDate = Calendar.getInstance()
        // Only year, month and day columns are enabled. The chosen date is written straight into
        // the target view, and save() later reads it from there.
        val mDatePickerView: TimePickerView = TimePickerBuilder(this) { date, view ->
            targetView.text = DateUtils.getDateToYMD(date)
        }
                .setType(booleanArrayOf(true, true, true, false, false, false))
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
        // The picker's dialog container is stretched to full width and anchored to the bottom, and
        // its window gets a slide animation and a light dim, so it appears as a bottom sheet.
        val mDialog = mDatePickerView.dialog
        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        params.leftMargin = 0
        params.rightMargin = 0
        mDatePickerView.dialogContainerLayout.layoutParams = params
        mDialog.window?.let {
            it.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
            it.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
            it.setDimAmount(0.3f)
        }
        mDatePickerView.show()
    }


    /**
     * 选择申请人
     */
    private fun selectUser() {
        val intent = Intent(this, PeopleAddActivity2::class.java)
        intent.putExtra("PAGE_FROM", "INVERSE_INVOICE_CREATE_OR_EDITOR")
        // The result comes back through onActivityResult with the SELECT_APPLY_USER request code.
        startActivityForResult(intent, SELECT_APPLY_USER)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_APPLY_USER && resultCode == Activity.RESULT_OK) {
            val selectedUsers = data?.getParcelableArrayListExtra<UserInfoClick>("SELECTED_USER_LIST")
            // A null or empty list changes nothing. Otherwise only the first user is used: its id
            // goes into the model for submission, and its name goes into the field that save()
            // validates.
            if (selectedUsers != null && selectedUsers.size > 0) {
                val user = selectedUsers[0]
                mInvoiceDetailInfo.applyUserId = user.id
                tvApplyUser.text = user.realname
            }
        }
    }


    override fun onBackPressed() {
        // The screen closes without asking only when every field is empty. Otherwise a
        // confirmation dialog appears.
        if (tvCustomerName.text.isEmpty()
                && tvContractName.text.isEmpty()
                && etInversePrice.text.isEmpty()
                && tvApplyUser.text.isEmpty()
                && tvInverseDate.text.isEmpty()
                && tvInverseDate.text.isEmpty()) {
            super.onBackPressed()
            return
        }
        // In this dialog, the "确认取消" button is wired to the cancel listener, which finishes the
        // activity. The "继续编辑" button's confirm listener does nothing, so the form stays open.
        XPopup.Builder(this).asConfirm(
                "",
                resources.getString(R.string.close_dialog),
                "确认取消",
                "继续编辑",
                object : OnConfirmListener {
                    override fun onConfirm() {
                    }
                },
                object : OnCancelListener {
                    override fun onCancel() {
                        finish()
                    }
                },
                false, R.layout.dialog_layout).show()
    }

}
