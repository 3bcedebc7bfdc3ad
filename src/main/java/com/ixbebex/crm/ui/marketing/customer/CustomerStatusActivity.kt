/*
 * Shows a customer's phases as a selectable list loaded through AllCustomerViewModel and saves the
 * chosen phase for the customer named in the intent. onCreate reads the intent extras, initView
 * sets up the title-bar save button and the list, and initViewModel registers the observers before
 * it starts the phase fetch. The selection is held in phaseId, customerPhase and the check flags
 * of the items in phaseList, which the adapter shares. On save, the phase's phaseStatus picks the
 * branch. A successful save posts RefreshCustomerDetail and closes the screen, and it opens
 * ContractAddActivity first when skipContract was set.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerPhase
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.ui.marketing.contract.ContractAddActivity
import com.ixbebex.crm.ui.marketing.customer.adapter.CustomerPhaseAdapter
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.widget.LoseInputPopup
import org.greenrobot.eventbus.EventBus

class CustomerStatusActivity : BaseTitleActivity() {

    /**
     * Read from the CUSTOMER_ID extra; while it is null, tapping save only shows a toast.
     */
    var customerId: String? = null

    /**
     * Set to true only by the DEAL confirm button; the save-success observer reads it to decide
     * whether to open ContractAddActivity.
     */
    var skipContract = false

    /**
     * This field and the two leader fields are only passed on as extras to ContractAddActivity.
     */
    private var customerName: String? = null

    private var leaderId: String? = null

    private var leaderName: String? = null

    /**
     * Id sent to saveCustomerPhase; starts as the PHASE_ID extra and is replaced with the clicked
     * item's id on each selection.
     */
    var phaseId: String? = null

    /**
     * Selected phase whose phaseStatus chooses the save branch; set together with phaseId, either
     * by preselection or by a click.
     */
    var customerPhase: CustomerPhase? = null

    /**
     * The adapter holds this same list instance, so new data is copied into it with clear and
     * addAll rather than by assigning a new list.
     */
    public val phaseList = mutableListOf<CustomerPhase>()

    internal val allCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    private val customerPhaseAdapter by lazy {
        CustomerPhaseAdapter(this, phaseList, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_status)
        customerId = intent.getStringExtra("CUSTOMER_ID")
        phaseId=intent.getStringExtra("PHASE_ID")
        customerName = intent.getStringExtra("CUSTOMER_NAME")
        leaderId = intent.getStringExtra("LEADER_ID")
        leaderName = intent.getStringExtra("LEADER_NAME")
        // Extras are read before initViewModel so the preselection loop sees phaseId, and initView
        // runs first so the adapter is attached before data arrives.
        initView()
        initViewModel()
    }

    private fun initViewModel() {

        allCustomerViewModel.customerPhaseListData.observe(this, Observer {
            Log.i("tester", "nihao:" + Gson().toJson(it))
            if (it.status === Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status === Status.SUCCESS) {
                dismissLoadingDialog()
                if (it.data != null) {
                    // A null or empty result leaves the current list and adapter untouched.
                    if (!it.data!!.isEmpty()) {
                        phaseList.clear()
                        phaseList.addAll(it.data!!)
                        if (phaseId != null) {
                            // Preselection works like a click: the item matching PHASE_ID is
                            // checked, becomes customerPhase, and enables save. With no match,
                            // save stays disabled. The loop does not break, so with duplicate ids
                            // every match is checked and the last one wins.
                            for (item in phaseList) {
                                if (item.id == phaseId) {
                                    item.check = true
                                    customerPhase=item
                                    getTitleBarRightTxt().setTextColor(
                                        ContextCompat.getColor(
                                            this@CustomerStatusActivity,
                                            R.color.c_5969FF
                                        )
                                    )
                                    getTitleBarRightLayout().setEnabled(true)
                                }
                            }

                        }

                        customerPhaseAdapter.notifyDataSetChanged()
                    }

                }
            }
            if (it.status === Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        allCustomerViewModel.customerPhaseSaveData.observe(this, Observer {
            Log.i("tester", "保存状态:" + Gson().toJson(it))
            if (it.status === Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status === Status.SUCCESS) {
                dismissLoadingDialog()

                // skipContract forwards the customer and leader extras to the contract screen
                // before this activity finishes.
                if (skipContract) {
                    val intent = Intent(this, ContractAddActivity::class.java)
                    intent.putExtra("CUSTOMER_ID", customerId)
                    intent.putExtra("CUSTOMER_NAME", customerName)
                    intent.putExtra("LEADER_ID", leaderId)
                    intent.putExtra("LEADER_NAME", leaderName)
                    startActivity(intent)
                }
                // Posted after every successful save, whichever branch triggered it.
                EventBus.getDefault().post(RefreshCustomerDetail())
                finish()
            }
            // On error only the dialog closes; the activity stays open and skipContract keeps its
            // value.
            if (it.status === Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        // Called after both observers are registered, so the LOADING state is observed.
        allCustomerViewModel.getCustomerPhase()
    }

    private fun initView() {
        getTitleBarTitle().text = "客户阶段"
        getTitleBarRightTxt().text = "保存"
        // Save starts disabled and greyed; the first selection recolours it and enables it.
        getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        getTitleBarRightLayout().setEnabled(false)
        getTitleBarRightLayout().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (customerId != null && customerPhase != null) {
                    // For DEAL, both dialog buttons save with an empty reason; only confirm also
                    // sets skipContract, so only confirm leads to the contract screen.
                    if (customerPhase?.phaseStatus == "DEAL") {
                        XPopup.Builder(this@CustomerStatusActivity)
                            .asConfirm("",
                                "是否同步创建合同订单?",
                                "取消",
                                "确定",
                                object : OnConfirmListener{
                                    override fun onConfirm() {
                                        skipContract = true
                                        allCustomerViewModel.saveCustomerPhase(
                                            phaseId!!,
                                            customerId!!,
                                            ""
                                        )
                                    }

                                },
                                object : OnCancelListener{
                                    override fun onCancel() {
                                        allCustomerViewModel.saveCustomerPhase(
                                            phaseId!!,
                                            customerId!!,
                                            ""
                                        )
                                    }
                                }
                                ,
                                false,
                                R.layout.dialog_layout
                            )
                            .show()
                    } else if (customerPhase?.phaseStatus == "LOST") {
                        // For LOST, the reason typed into the popup is sent to saveCustomerPhase;
                        // an empty entry triggers no save.
                        val loseInputPopup = LoseInputPopup(this@CustomerStatusActivity)
                        loseInputPopup.listener = {
                            if (it.length>0) {
                                allCustomerViewModel.saveCustomerPhase(
                                    phaseId!!,
                                    customerId!!,
                                    it
                                )
                            }
                        }
                        XPopup.Builder(this@CustomerStatusActivity).asCustom(loseInputPopup).show()
                    } else {
                        // Every other status saves directly with an empty reason.
                        allCustomerViewModel.saveCustomerPhase(phaseId!!, customerId!!, "")
                    }
                } else {
                    this@CustomerStatusActivity.showShortToast("客户ID不能为空")
                }

            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = customerPhaseAdapter
        // Enables save on the first click only. Selection is single: all check flags are cleared
        // before the clicked item is marked. For example, clicking B after A leaves only B
        // checked, with phaseId set to B's id.
        customerPhaseAdapter.onClick = { item ->
            if (!getTitleBarRightLayout().isEnabled) {
                getTitleBarRightTxt().setTextColor(
                    ContextCompat.getColor(
                        this@CustomerStatusActivity,
                        R.color.c_5969FF
                    )
                )
                getTitleBarRightLayout().isEnabled = true
            }
            customerPhase = item
            phaseId = item.id
            for (status in phaseList) {
                // Clearing every flag also removes any preselected check.
                status.check = false
            }
            item.check = true
            customerPhaseAdapter.notifyDataSetChanged()
        }
    }

}
