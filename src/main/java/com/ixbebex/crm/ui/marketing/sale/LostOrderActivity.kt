/*
 * Lets the user pick one lost-order reason and write a remark, then moves a sale opportunity into
 * its lost-order stage. onCreate builds the views, then initModel observes three LiveData streams
 * and requests the reason list. Confirming the dialog fetches the sale stages, that result posts
 * the phase change, and a successful change broadcasts refresh and finish events and closes the
 * screen. When the intent carries STAGE_REASON, the screen only shows an earlier reason and remark
 * and cannot be edited.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.FinishActivity
import com.ixbebex.crm.entity.LostReason
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshSaleChanceList

import kotlinx.android.synthetic.main.lost_order_activity.*

import org.greenrobot.eventbus.EventBus

class LostOrderActivity : BaseTitleActivity() {
    companion object {
        /**
         * Intent extra keys: STAGE_CODE names the reason to pre-check, CHANGE_ID must be present
         * once confirming (it is read with !!), and the mere presence of STAGE_REASON switches the
         * screen to read-only with its text as the remark.
         */
        const val STAGE_CODE = "STAGE_CODE"
        const val CHANGE_ID = "CHANGE_ID"
        const val STAGE_REASON = "STAGE_REASON"

    }


    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    val resultStage = mutableListOf<LostReason>()

    /**
     * Code of the tapped reason; only a row tap sets it, and the text watcher re-enables confirm
     * only while it is non-empty.
     */
    private var selectCode = ""
    val saleViewModel by lazy { ViewModelProvider(this).get(SaleViewModel::class.java) }

    private val lostOrderAdapter by lazy {
        LostOrderAdapter(this, resultStage)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lost_order_activity)

        initView()

        initModel()
    }

    private fun initModel() {
        // Each success appends to resultStage rather than replacing it; the row whose code equals
        // the STAGE_CODE extra is marked checked, but selectCode is left untouched by that.
        saleViewModel.lostReasonLiveData.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let { list ->
                        list.map {
                            if (it.code == intent.getStringExtra(STAGE_CODE)) {
                                it.check = true
                            }

                            resultStage.add(it)
                        }
                        lostOrderAdapter.notifyDataSetChanged()
                    }
                }
                else -> {}
            }
        })

        saleViewModel.changePhaseLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                EventBus.getDefault().post(FinishActivity())
                EventBus.getDefault().post(RefreshCustomerDetail())
                EventBus.getDefault().post(RefreshSaleChanceList(""))
                finish()
            }
        })

        // Only reached after the confirm dialog; a change is posted for every stage whose
        // phaseStatus is LOSE_ORDER, carrying the remark as it reads when the stages arrive.
        saleViewModel.saleStageLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let {
                    for (stage in it) {
                        if (stage.phaseStatus == "LOSE_ORDER") {
                            saleViewModel.postChangePhase(
                                intent.getStringExtra(CHANGE_ID)!!,
                                stage.code,
                                selectCode,
                                editResult.editableText.toString()
                            )
                        }
                    }
                }
            }
        })

        // Requested after the observers are registered so that the result reaches the list
        // observer above.
        saleViewModel.getLostReason()

    }

    private fun initView() {
        titleBarTitle.text = "输单理由"
        // Read-only mode: remark locked and shown in a normal text colour, rows disabled, and the
        // count set once because the text cannot change afterwards.
        if (intent.getStringExtra(STAGE_REASON) != null) {
            editResult.setEnabled(false)
            editResult.setTextColor(ContextCompat.getColor(this, R.color.c_222222))
            lostOrderAdapter.enable = false
            editResult.setText(intent.getStringExtra(STAGE_REASON)!!)
            tvNum.text = editResult.text.toString().length.toString()

        } else {
            // Edit mode: confirm starts disabled and is enabled only once a reason is tapped while
            // the remark fits the limit.
            titleBarRightTxt.text = "确定"
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_8A96FF))
            titleBarRightTxt.setEnabled(false)
            lostOrderAdapter.enable = true
        }
        // The listener is attached in both modes; the confirm callback starts the stage fetch that
        // leads to the phase change.
        titleBarRightTxt.setOnClickListener({
            XPopup.Builder(this)
                .asConfirm(
                    "温馨提示", "请确定当前销售阶段已结束，确定后将不再支持销售阶段的更变与修改", "取消", "确定",
                    {
                        saleViewModel.getSaleStage()
                    }, {}, false,R.layout.dialog_layout
                )
                .show()
        })
        // The list itself never scrolls vertically, whatever its length.
        overRecycle.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        overRecycle.adapter = lostOrderAdapter

        // Single selection: every row is unchecked, then only the tapped one is checked.
        lostOrderAdapter.onClick = {
            resultStage.map {
                it.check = false
            }

            if (editResult.text.length <= 2000) {
                // Example: with a 1500-character remark a tap enables confirm; with 2001
                // characters the row is still selected but confirm stays disabled.
                titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
                titleBarRightTxt.setEnabled(true)
            }
            selectCode = resultStage[it].code
            resultStage[it].check = true
            lostOrderAdapter.notifyDataSetChanged()
        }

        // Enforces the 2000-character remark limit on every edit; over the limit the counters turn
        // red, a toast appears and confirm is disabled.
        editResult.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    tvNum.text = s.length.toString()
                    if (s.length > 2000) {
                        tvNum.setTextColor(ContextCompat.getColor(this@LostOrderActivity, R.color.c_FF4038))
                        tvSum.setTextColor(ContextCompat.getColor(this@LostOrderActivity, R.color.c_FF4038))
                        ToastUtils.s(this@LostOrderActivity, "备注超出字数限制，请修改")
                        titleBarRightTxt.setTextColor(ContextCompat.getColor(this@LostOrderActivity, R.color.c_8A96FF))
                        titleBarRightTxt.setEnabled(false)
                    } else {
                        tvNum.setTextColor(ContextCompat.getColor(this@LostOrderActivity, R.color.c_999))
                        tvSum.setTextColor(ContextCompat.getColor(this@LostOrderActivity, R.color.c_222222))
                        // Dropping back to 2000 or fewer re-enables confirm only if a reason has
                        // already been tapped.
                        if (selectCode != "") {
                            titleBarRightTxt.setTextColor(ContextCompat.getColor(this@LostOrderActivity, R.color.select_text))
                            titleBarRightTxt.setEnabled(true)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


        })
    }
}
