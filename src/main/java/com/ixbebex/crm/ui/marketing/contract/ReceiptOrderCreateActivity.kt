/*
 * Collects one receipt entry (amount, date, capital account and pay type) and returns it to the
 * caller as a ReceiptForm in an OK result. onCreate reads an optional total and an optional
 * existing form from the intent, prefills the fields, then wires the listeners in initView and
 * requests accounts in initViewModel. Every field listener ends in changeSaveStatus, which toggles
 * the title-bar save button. A non-null receiptForm means the activity is editing: save then
 * changes that object in place, and the amount cap allows the form's earlier amount on top of the
 * total.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.ReceiptForm
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.widget.CustomBottomPopup
import kotlinx.android.synthetic.main.activity_receipt_order_create.*
import java.util.Calendar
import java.util.Date

class ReceiptOrderCreateActivity : BaseTitleActivity() {
    /**
     * Fixed pay-type codes paired with display titles; the code goes into payType and the title is
     * shown in tvPayType.
     */
    val payTypeList = mutableListOf<ItemData>(
        ItemData("BANK", "网银转账"),
        ItemData("CASH", "现金"),
        ItemData("CHECK", "支票"),
        ItemData("WIRE_TRANSFER", "电汇"),
        ItemData("ACCEPTANCE_BILL", "承兑汇票")
    )

    /**
     * Empty until the capital-account request succeeds; the account popup shows whatever it holds
     * at click time.
     */
    val capitalAccountList = mutableListOf<ItemData>()

    /**
     * Upper bound for a new amount; when editing, the bound is this value plus the form's earlier
     * repayTotalPrice.
     */
    private var totalAmount = 0.00

    /**
     * Non-null switches the activity into edit mode for both the amount cap and the save path.
     */
    private var receiptForm:ReceiptForm?=null
    /**
     * Holds the pay-type code, not the title; it stays empty until a matching code or a popup
     * choice sets it.
     */
    var payType = ""
    /**
     * Holds the account id, which comes from ItemData.type, while the account name lives only in
     * tvReceiptAccount.
     */
    var accountId = ""
    private var contractPrincipal:String?=null


    private val cContactViewModel: CContactViewModel by lazy {
        ViewModelProvider(this).get(CContactViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt_order_create)
        // Rounds to two decimals, e.g. 1234.567 * 100 = 123456.7, which rounds to 123457 and
        // becomes 1234.57; a missing extra gives 0.0.
        totalAmount = Math.round(intent.getDoubleExtra("TOTAL_AMOUNT",0.00) * 100) / 100.0
        receiptForm = intent.getParcelableExtra("RECEIPT_FORM_DATA")

        // A zero or negative total leaves the amount blank; the form branch below may still
        // overwrite it.
        if(totalAmount>0.00){
            tvReceiptAmount.setText(String.format("%.2f",totalAmount))
        }
        // The amount watcher is added later in initView, so these prefilled values are not capped.
        receiptForm?.let{
            tvReceiptAmount.setText(it.repayTotalPrice)
            tvReceiptDate.setText(it.repayDate)
            tvReceiptAccount.setText(it.capitalAccountName)
            accountId = it.capitalAccountId
            setPayType(it.repayType)

            // initView, which runs after this block, disables the save button, so the check is
            // posted to run after that reset.
            tvPayType.postDelayed({
                changeSaveStatus()
            },100)
        }

        initView()

        initViewModel()
    }

    /**
     * A JVM name is needed because the var payType already generates a setPayType(String) accessor
     * with the same signature.
     */
    @JvmName("selectPayType")
    private fun setPayType(repayType: String) {
        // A code with no match in the list leaves payType and tvPayType unchanged.
        payTypeList?.let{
            it.forEach {
                if(repayType == it.type){
                    payType = repayType
                    tvPayType.setText(it.title)
                }
            }
        }
    }

    private fun initViewModel() {
        // Only a SUCCESS emission adds entries; null or empty data adds one placeholder whose id
        // is an empty string.
        cContactViewModel.capitalAccountData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                if(it.data != null && !it.data.isNullOrEmpty()){
                    it.data!!.forEach{
                        capitalAccountList.add(ItemData(it.id,it.name))
                    }
                }else{
                    capitalAccountList.add(ItemData("","默认账户"))
                    }
            }
            // Selects the first account when the list is non-empty and no form is being edited.
            if(capitalAccountList.isNotEmpty() && receiptForm == null){
                // Runs on every emission, so in create mode the first entry replaces any earlier
                // choice whenever the list is non-empty.
                accountId = capitalAccountList[0].type
                tvReceiptAccount.setText(capitalAccountList[0].title)
            }
        })
        // Called after the observer is registered so the result reaches it.
        cContactViewModel.getCapitalAccount()
    }

    private fun initView() {
        getTitleBarTitle().setText("新建回款单")
        getTitleBarRightTxt().setText("保存")
        // Save starts disabled with the faded colour until changeSaveStatus finds the amount,
        // account and pay type all filled.
        getTitleBarRightLayout().setEnabled(false)
        getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        getTitleBarRightLayout().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.hideSoftInput(getTitleBarRightLayout())
                tvReceiptAmount?.let{
                    // Zero or negative amounts stop the save with a toast and leave the activity
                    // open.
                    if(it.text.toString().toDouble()<=0.00){
                        showShortCenterToast(this@ReceiptOrderCreateActivity, "回款金额需要大于0")
                        return
                    }
                }
                // Editing writes the current field values back into the same object that came from
                // the intent.
                if(receiptForm!=null){
                    receiptForm!!.repayTotalPrice = tvReceiptAmount.text.toString()
                    receiptForm!!.repayDate = tvReceiptDate.text.toString()
                    receiptForm!!.capitalAccountId = accountId
                    receiptForm!!.capitalAccountName = tvReceiptAccount.text.toString()
                    receiptForm!!.repayType = payType
                }else{
                    // A new form trims the amount and date but keeps the account name untrimmed.
                    receiptForm = ReceiptForm(tvReceiptAmount.text.toString().trim(),
                        tvReceiptDate.text.toString().trim(),
                        accountId,
                        tvReceiptAccount.text.toString(),
                        payType
                    )
                }
                // The result key is RECEIPT_FORM, which is not the RECEIPT_FORM_DATA key read in
                // onCreate.
                val intent = Intent()
                intent.putExtra(
                    "RECEIPT_FORM",
                    receiptForm
                )
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        // Defaults to today only when there is no stored date, so an edited form keeps its own
        // date.
        if(receiptForm?.repayDate.isNullOrEmpty()){
            tvReceiptDate.setText(DateUtils.getDateToYMD(Date()))
        }

        tvReceiptAccount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var builder = CustomBottomPopup(this@ReceiptOrderCreateActivity, capitalAccountList)
                // A choice stores the id and title separately and then rechecks whether save can
                // be enabled.
                builder.setListener { itemData ->
                    accountId = itemData.type
                    tvReceiptAccount.setText(itemData.title)
                    changeSaveStatus()
                }
                // The shadow colour is a global XPopup setting, so it is applied again before each
                // popup.
                XPopup.setShadowBgColor(Color.parseColor("#50000000"))
                val popup = XPopup.Builder(this@ReceiptOrderCreateActivity)
                    .atView(tvReceiptAccount)
                    .asCustom(builder)
                    popup.show()
            }
        })
        tvReceiptDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectDateDialog()
            }
        })
        tvPayType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var builder = CustomBottomPopup(this@ReceiptOrderCreateActivity, payTypeList)
                // A choice stores the code in payType and shows its title, mirroring the account
                // popup.
                builder.setListener { itemData ->
                    payType = itemData.type
                    tvPayType.setText(itemData.title)
                    changeSaveStatus()
                }
                XPopup.setShadowBgColor(Color.parseColor("#50000000"))
                val popup = XPopup.Builder(this@ReceiptOrderCreateActivity)
                    .atView(tvPayType)
                    .asCustom(builder)
                    popup.show()
            }
        })
        tvReceiptAmount.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // limitDecimalNumberCount runs first, so the cap compares the already trimmed text.
            override fun afterTextChanged(s: Editable) {
                Util.limitDecimalNumberCount(s)
                // Cap the entered amount at the allowed maximum
                if(receiptForm!=null){
                    // Example: total 500 and earlier amount 200 give a cap of 700, so typing 800
                    // is replaced by 700.00. The setText call fires this watcher again, but the
                    // new value equals the cap and is not replaced a second time.
                    if(s.length>0 && s.toString().toDouble() > Math.round((totalAmount +receiptForm!!.repayTotalPrice.toDouble()) * 100) / 100.0){
                        tvReceiptAmount.setText(String.format("%.2f",totalAmount +receiptForm!!.repayTotalPrice.toDouble()))
                        // The cursor moves to the end because setText otherwise puts it back at
                        // the start.
                        tvReceiptAmount.setSelection(tvReceiptAmount.text.length)
                    }
                }else{
                    // A new form is capped at the total alone, e.g. 600 typed against a total of
                    // 500 becomes 500.00.
                    if(s.length>0 && s.toString().toDouble()>totalAmount){
                        tvReceiptAmount.setText(String.format("%.2f",totalAmount))
                        tvReceiptAmount.setSelection(tvReceiptAmount.text.length)
                    }
                }
                changeSaveStatus()
            }
        })
    }

    private fun showSelectDateDialog() {
        // The picker shows year, month and day only, and the chosen date is formatted with
        // DateUtils.getDateToYMD like the default.
        val pvTime: TimePickerView = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->
                val time = DateUtils.getDateToYMD(date as Date)
                tvReceiptDate.setText(time)
                changeSaveStatus()
            })
            .setDate(Calendar.getInstance())
            .setTimeSelectChangeListener(OnTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true )
            .addOnCancelClickListener(View.OnClickListener {
                Log.i(
                    "pvTime",
                    "onCancelClickListener"
                )
            })
            .setItemVisibleCount(7)
            .setLineSpacingMultiplier(2f)
            .isAlphaGradient(true)
            .build()
        // The picker's dialog container is stretched full width and pinned to the bottom before
        // its window is styled.
        val mDialog: Dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        val dialogContainerLayout = pvTime.dialogContainerLayout
        dialogContainerLayout.layoutParams = params
        val dialogWindow = mDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f) //设置阴影
        }
        pvTime.show()
    }

    /**
     * Save needs the amount, account and pay type all non-empty. The date is not checked because
     * it always starts with the stored date or today's value.
     */
    fun changeSaveStatus(){
        // Only emptiness is checked here; the amount's value is checked when save is pressed.
        if(tvReceiptAmount.text.isNullOrEmpty() || tvReceiptAccount.text.isNullOrEmpty() || tvPayType.text.isNullOrEmpty()){
            getTitleBarRightLayout().setEnabled(false)
            getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        }else{
            getTitleBarRightLayout().setEnabled(true)
            getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        }
    }

}
