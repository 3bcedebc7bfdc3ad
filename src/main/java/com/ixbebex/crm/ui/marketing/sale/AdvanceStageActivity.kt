/*
 * Shows a sale opportunity's stages in two lists, lets the user pick one and submits the stage
 * change. Stages from getSaleStage arrive on saleStageLiveData and are split into progressStage
 * (phaseStatus "PROCESS") and resultStage (any other status except "LOSE_ORDER"). A click in
 * either list clears every check and records selectCode, desc and isSelectResult. Confirming a
 * progress stage posts the change, and the activity finishes on success. Confirming a result stage
 * loads the opportunity's products, opens ContractAddActivity with them and posts the change 500
 * ms later.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.FinishActivity
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshSaleChanceList
import com.ixbebex.crm.entity.SaleDetail
import com.ixbebex.crm.entity.SaleProductItem
import com.ixbebex.crm.entity.SaleStage
import com.ixbebex.crm.ui.marketing.contract.ContractAddActivity
import com.ixbebex.crm.util.AllAuthorityUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 阶段推进页
 */
class AdvanceStageActivity : BaseTitleActivity() {
    companion object {
        const val CHANGE_ID = "CHANGE_ID"//销售机会id
        const val STAGE_CODE = "STAGE_CODE"//当前销售机会的销售阶段code
        const val DETAIL_DATA = "DETAIL_DATA"//销售机会详情数据
        /**
         * Only the value "PROCESS" makes the screen editable; any other value, or no extra, locks
         * it through viewUIEnable.
         */
        const val STAGE_STATUS = "STAGE_STATUS"//阶段状态，"PROCESS" 为进行中
        /**
         * Request code passed to startActivityForResult when the contract screen is opened.
         */
        const val STAGE_ADVANCEMENT = 0x123
    }

    /**
     * True when the current pick came from resultStage; it decides whether confirming shows the
     * dialog and contract flow or posts the change directly.
     */
    var isSelectResult = false
    /**
     * Set just before the delayed phase change in createContract so the changePhaseLiveData
     * observer keeps this screen open instead of finishing; it is cleared after each successful
     * change.
     */
    private var isStageAdvancement = false
    var saleDetail: SaleDetail? = null
    val progressStage = mutableListOf<SaleStage>()
    val resultStage = mutableListOf<SaleStage>()
    /**
     * Both adapters hold the same list objects that initModel fills, so the lists are changed in
     * place and then the adapters are notified.
     */
    val progressAdapter by lazy { AdvanceStageAdapter(this, progressStage, true) }
    val resultAdapter by lazy { ResultStageAdapter(this, resultStage, false) }
    private val saleViewModel: SaleViewModel by lazy {
        ViewModelProvider(this).get(SaleViewModel::class.java)
    }
    /**
     * The chosen stage's name (desc) and code (selectCode), both sent by postChangePhase; they are
     * seeded from the stage matching STAGE_CODE.
     */
    private var desc = ""
    private var selectCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.advance_stage_activity)
        initView()
        initModel()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FinishActivity) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(any: Any) {
        if (any == "AdvanceStage") {
            finish()
        }
    }

    private fun initView() {
        titleBarTitle.text = "阶段推进"
        saleDetail = intent?.getParcelableExtra(DETAIL_DATA)
        if (intent.getStringExtra(STAGE_STATUS) == "PROCESS") {
            titleBarRightTxt.text = "确定"
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
            progressAdapter.enable = true
            resultAdapter.enable = true
        } else {
            viewUIEnable()
        }
        // Reuses this activity's own intent, extras included, by switching its target class to
        // LostOrderActivity.
        findViewById<FrameLayout>(R.id.frameLostOrder).setOnClickListener {
            intent.setClass(this, LostOrderActivity::class.java)
            startActivity(intent)
        }

        titleBarRightTxt.setOnClickListener {
            if (isSelectResult) {
                XPopup.Builder(this).asConfirm("", "请确定当前销售阶段已结束，确定后将不再支持销售阶段的更变与修改", "取消", "确定", object : OnConfirmListener {
                    override fun onConfirm() {
                        // Without the goods-query permission only a toast is shown, and neither
                        // products nor a phase change are requested.
                        if (AllAuthorityUtil.instant.getGoodsQuery.invoke()) {
                            saleViewModel.getSaleChangeProduct(saleDetail?.id ?: "")
                        } else {
                            CallBack.errorToask.invoke("暂无权限！")
                        }
                    }
                }, object : OnCancelListener {
                    override fun onCancel() {
                    }
                }, false, R.layout.dialog_layout).show()
            } else {
                // A progress stage was picked, so the change is sent right away;
                // isStageAdvancement is false here, so the observer finishes the activity on
                // success.
                saleViewModel.postChangePhase(intent.getStringExtra(CHANGE_ID)!!, selectCode, "", desc)
            }
        }

        findViewById<RecyclerView>(R.id.progressRecycle).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.overRecycle).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.progressRecycle).adapter = progressAdapter
        findViewById<RecyclerView>(R.id.overRecycle).adapter = resultAdapter

        // num is a position in progressStage. Every check in both lists is cleared first, so
        // exactly one stage across both lists ends up checked.
        progressAdapter.onClick = { num ->
            isSelectResult = false
            progressStage.forEach {
                it.check = false
            }
            resultStage.forEach {
                it.check = false
            }
            progressAdapter.checkNum = num
            progressStage[num].check = true
            selectCode = progressStage[num].code
            desc = progressStage[num].name
            progressAdapter.notifyDataSetChanged()
            resultAdapter.notifyDataSetChanged()
            titleBarRightTxt.isEnabled = true
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
        }
        // checkNum is set to -1 so the progress adapter marks no row while a result stage is
        // chosen.
        resultAdapter.onClick = { num ->
            isSelectResult = true
            progressStage.forEach {
                it.check = false
            }
            resultStage.forEach {
                it.check = false
            }
            resultStage[num].check = true
            selectCode = resultStage[num].code
            desc = resultStage[num].name
            progressAdapter.checkNum = -1
            resultAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            titleBarRightTxt.isEnabled = true
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
        }
    }

    /**
     * Locks the screen: the lost-order entry, both adapters and the confirm button are disabled,
     * and every row is rebound so it picks up the new enable flag.
     */
    private fun viewUIEnable() {
        val layout = findViewById<FrameLayout>(R.id.frameLostOrder)
        layout.isEnabled = false
        findViewById<TextView>(R.id.tvLostOrder).setTextColor(ContextCompat.getColor(this, R.color.no_select_text))
        progressAdapter.enable = false
        resultAdapter.enable = false
        progressAdapter.notifyItemRangeChanged(0, progressAdapter.itemCount)
        resultAdapter.notifyItemRangeChanged(0, resultAdapter.itemCount)
        titleBarRightTxt.isEnabled = false
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.gray_99))
    }

    /**
     * The defaults allow a call without products. When saleDetail is null no contract screen
     * opens, but the phase change below is still posted.
     */
    private fun createContract(goodsList: List<SaleProductItem> = mutableListOf(), totalPrice: String = "") {
        saleDetail?.let {
            val intent = Intent(this, ContractAddActivity::class.java)
            intent.putExtra("CUSTOMER_ID", it.customerId)
            intent.putExtra("CUSTOMER_NAME", it.customerName)
            intent.putExtra("LEADER_ID", it.leaderId)
            intent.putExtra("LEADER_NAME", it.leaderName)
            intent.putExtra("CONTACT_ID", it.contactId)
            intent.putExtra("CONTACT_NAME", it.contactName)
            intent.putExtra("SALE_CHANGE_ID", it.id)
            intent.putExtra("SALE_CHANGE_NAME", it.name)
            intent.putExtra("STAGE_ADVANCEMENT", true)
            intent.putExtra("TOTAL_PRICE", totalPrice)
            intent.putParcelableArrayListExtra("PRODUCT_LIST", ArrayList(goodsList))
            startActivityForResult(intent, STAGE_ADVANCEMENT)
        }
        //更新阶段
        Handler().postDelayed({
            // This runs 500 ms after the contract screen starts; `intent` here is the activity's
            // own intent, because the local one exists only inside the let block.
            isStageAdvancement = true
            saleViewModel.postChangePhase(intent.getStringExtra(CHANGE_ID)!!, selectCode, "", desc)
        }, 500)
    }

    private fun initModel() {
        saleViewModel.saleStageLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let { list ->
                    list.forEach { data ->
                        if (data.code == intent.getStringExtra(STAGE_CODE)) {
                            data.check = true
                            selectCode = data.code
                            desc = data.name
                        }
                        when {
                            // Lost-order stages appear in neither list; the lost-order path goes
                            // through frameLostOrder instead.
                            data.phaseStatus == "LOSE_ORDER" -> {
                            }
                            data.phaseStatus == "PROCESS" -> {
                                progressStage.add(data)
                            }
                            else -> {
                                resultStage.add(data)
                            }
                        }
                    }
                    // For example, with stages A (PROCESS), B (PROCESS) and C (WIN) and STAGE_CODE
                    // "B", progressStage is [A, B] and checkNum becomes 1. If the checked stage is
                    // in resultStage, checkNum is not set here.
                    progressStage.forEachIndexed { index, data ->
                        if (data.check) {
                            progressAdapter.checkNum = index
                        }
                    }
                    progressAdapter.notifyDataSetChanged()
                    resultAdapter.notifyDataSetChanged()
                }
            }
        })
        // On success a direct change finishes the screen. A change made in the contract flow
        // instead locks the screen and posts the refresh events, while the screen stays open under
        // the contract page.
        saleViewModel.changePhaseLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                if (!isStageAdvancement) {
                    finish()
                }
                viewUIEnable()
                EventBus.getDefault().post(RefreshCustomerDetail())
                EventBus.getDefault().post(RefreshSaleChanceList(""))
                isStageAdvancement = false
            }
        })
        // Stage loading starts once the stage observer is registered; the observer's results fill
        // both lists.
        saleViewModel.getSaleStage()
        // Delivers the products requested after the result-stage dialog and passes them, with
        // their total price, to createContract.
        saleViewModel.saleProductLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let { goods ->
                    createContract(goods.chanceGoods, goods.totalPrice)
                }
            }
        })
    }

}
