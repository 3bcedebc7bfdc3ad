/*
 * Shows one contract's details, identified by the CONTRACT_ID intent extra, with a header, five
 * tabbed pages and a pop-up menu of actions on the contract. onCreate runs initView before
 * initViewModel, because initView reads contractId, which every request made by initViewModel
 * needs. LiveData observers on ContractViewModel fill the fields contractData, customerId,
 * saleChanceId and playersList, and the click handlers read those fields later. Results from the
 * people pickers and EventBus refresh events both lead back to getContractDetail, so the header is
 * redrawn by the same observer that first filled it.
 */
package com.ixbebex.crm.ui.marketing.contract

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Constants
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.RefreshContractDetail
import com.ixbebex.crm.entity.RefreshContractList
import com.ixbebex.crm.entity.RefreshInvoiceDetailInfoEvent
import com.ixbebex.crm.entity.RefreshInvoiceListEvent
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.entity.TrendsCreateInfo
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.marketing.contract.fragment.ContractDetailFragment
import com.ixbebex.crm.ui.marketing.contract.fragment.ContractProductFragment
import com.ixbebex.crm.ui.marketing.contract.fragment.ContractTeamFragment
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer.fragment.FileFragment
import com.ixbebex.crm.ui.marketing.invoice.GeneralInvoiceCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.invoice.InvoiceListActivity
import com.ixbebex.crm.ui.marketing.money.AddReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanCreateMainActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanListActivity
import com.ixbebex.crm.ui.marketing.trends.TrendsWriteFollowUpCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.trends.fragment.TrendsListFragment
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.ui.work.CreateToDoListActivity
import com.ixbebex.crm.ui.work.ToDoListActivity
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.ContractViewModel
import com.ixbebex.crm.widget.ContractDetailMorePopup
import com.ixbebex.crm.widget.TextDrawable
import kotlinx.android.synthetic.main.activity_contract_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContractDetailActivity : BaseTitleActivity() {

    /**
     * Both ViewModels come from ViewModelProvider(this), so they are scoped to this Activity and
     * survive configuration changes. Because they are lazy, each is created on first use, which
     * happens in initViewModel.
     */
    private val allCustomerViewModel by lazy { ViewModelProvider(this).get(AllCustomerViewModel::class.java) }
    private val contractViewModel: ContractViewModel by lazy { ViewModelProvider(this).get(ContractViewModel::class.java) }
    /**
     * Holds the last contract loaded with success, and stays null until the first detail response
     * arrives. Most menu actions and header clicks do nothing while it is null.
     */
    private var contractData: Contract? = null
    /**
     * Taken from the intent in initView. It is the key for every request, for the pager's first
     * and last pages and for the pickers.
     */
    private var contractId: String? = null

    /**
     * The XPopup menu is built on the first tap of the title-bar button and then reused, so its
     * listener is attached only once.
     */
    private var popup: BasePopupView? = null
    /**
     * The contract's current participants, replaced on each successful team response. Whether it
     * is empty decides which people picker the "editorPlayers" action opens.
     */
    private val playersList = ArrayList<UserData>()
    private var isToDoTask = false

    /**
     * Both start empty and are copied from the loaded contract. Until then, the list shortcuts
     * send an empty CUSTOMER_ID and writing a follow-up is refused.
     */
    private var customerId: String = ""
    private var saleChanceId: String = ""

    /**
     * Request codes for startActivityForResult. onActivityResult tells the principal-change result
     * (1000) apart from the two participant-picker results (1001, 1002).
     */
    companion object {
        const val TAG_PAGE_CHANGE_PRINCIPAL = 1000
        const val PAGE_TYPE_PRINCIPAL_SELECTED = 1001
        const val PAGE_TYPE_PRINCIPAL_ADD = 1002
    }

    /**
     * Assigned only when the pager builds page 0, so it stays null until that page exists. The
     * detail observer and the refresh event update it only if it is set.
     */
    private var mTrendsListFragment: TrendsListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_detail)
        // Registered before any request is made, so refresh events posted while the first loads
        // run are not missed.
        EventBus.getDefault().register(this)
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        // Handles the three request states for the contract detail. LOADING shows the dialog.
        // SUCCESS hides it, stores the contract and redraws the header. ERROR hides the dialog
        // and, for a screen opened from a to-do task, closes it.
        contractViewModel.contractDetailData.observe(this, {
            if (it.status === Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status === Status.SUCCESS) {
                dismissLoadingDialog()
                contractData = it.data
                if (contractData != null) {
                    customerId = contractData?.customerId ?: ""
                    saleChanceId = contractData?.saleChanceId ?: ""
                    // The trends fragment may have been created before the detail arrived, with an
                    // empty saleChanceId, so the loaded IDs are passed to it here.
                    mTrendsListFragment?.setCustomerId(contractData?.customerId ?: "")
                    mTrendsListFragment?.setSaleChanceId(saleChanceId)
                    findViewById<TextDrawable>(R.id.tvContractName).text = contractData?.name ?: ""
                    // The icon on the right of the name marks pending to-do items. For example, a
                    // contract with two backlogVOS entries shows R.mipmap.daib_icon, and one with
                    // an empty list gets 0, meaning no icon.
                    findViewById<TextDrawable>(R.id.tvContractName).setDrawableRight(
                        if (contractData?.backlogVOS?.isEmpty() == true) 0
                        else R.mipmap.daib_icon
                    )
                    findViewById<TextDrawable>(R.id.tvContractName).visibility = View.VISIBLE
                    val cutamName = contractData?.customerName.toString()
                    findViewById<TextView>(R.id.tvCustomerName).text = cutamName
                    findViewById<TextView>(R.id.tvContractNo).text = contractData?.code ?: ""
                    // The contract price is what goes into the view named tvContractSignName.
                    findViewById<TextView>(R.id.tvContractSignName).text = contractData?.price ?: ""
                    findViewById<TextView>(R.id.tvContractSignDate).text = contractData?.signDate ?: ""
                }
            }
            if (it.status === Status.ERROR) {
                dismissLoadingDialog()
                if (isToDoTask) {
                    finish()
                }
            }
        })
        // A successful delete posts RefreshContractList as a sticky event, so a list screen that
        // registers later still receives it, and then closes this screen.
        contractViewModel.contractDelete.observe(this, {
            if (it.status === Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status === Status.SUCCESS) {
                dismissLoadingDialog()
                EventBus.getDefault().postSticky(RefreshContractList(""))
                finish()
            }
            if (it.status === Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        // Only success is handled. It reloads both the detail and the team, so the header and the
        // team data reflect the new leader.
        contractViewModel.contractChangePrincipal.observe(this, {
            if (it.status === Status.SUCCESS) {
                contractViewModel.getContractDetail(contractId)
                contractViewModel.getContractTeam(contractId)
            }
        })

        // The list is cleared first, so a team with a null or empty partakeList leaves playersList
        // empty rather than keeping the old members.
        contractViewModel.contractDetailTeam.observe(this, {
            if (it.status === Status.SUCCESS) {
                playersList.clear()
                if (it.data != null && it.data?.partakeList != null && !it.data?.partakeList!!.isEmpty()) {
                    playersList.addAll(it.data?.partakeList!! as ArrayList<UserData>)
                }
            }
        })


        // Initial loads: detail and team always, and products only when the user has the
        // goods-query authority.
        contractViewModel.getContractDetail(contractId)
        contractViewModel.getContractTeam(contractId)
        if (AllAuthorityUtil.instant.getGoodsQuery.invoke()) {
            contractViewModel.queryContractProductData(contractId)
        }
        // Uses the Activity-scoped AllCustomerViewModel, so fragments that get it from this
        // Activity share the result.
        allCustomerViewModel.getCustomerEnclose(contractId ?: "", 1, "CONTRACT", true)

    }

    private fun initView() {
        getTitleBarTitle().text = "合同详情"
        getTitleBarRightImg().setImageResource(R.mipmap.icon_title_more)
        // May be null if the extra is missing. The requests pass it through as is, while the pager
        // and onActivityResult assert it is non-null.
        contractId = intent.getStringExtra("CONTRACT_ID")
        isToDoTask = intent?.getBooleanExtra("todo_task", false) ?: false
        // The more-actions button is shown or hidden according to the contractUnOperationAuthority
        // check.
        titleBarRightLayout.visibility =
            viewVisibleOrGone(AllAuthorityUtil.instant.contractUnOperationAuthority.invoke())

        // Tapping the title-bar button shows the cached menu. The listener maps the key of each
        // chosen item to an action; "delete" and "editorPlayers" use contractId or playersList,
        // and the other actions need a loaded contract.
        getTitleBarRightLayout().setOnClickListener {
            if (popup == null) {
                val contractDetailMorePopup = ContractDetailMorePopup(this)
                popup = XPopup.Builder(this)
                    .atView(getTitleBarRightImg())
                    .popupPosition(PopupPosition.Bottom)
                    .asCustom(contractDetailMorePopup)
                contractDetailMorePopup.listener = {
                    when (it) {
                        "changePrincipal" -> {
                            // The picker is preselected with the current leaderId. The choice
                            // comes back in onActivityResult under TAG_PAGE_CHANGE_PRINCIPAL.
                            startActivityForResult(Intent(this, PeopleAddActivity2::class.java).also {
                                it.putExtra("PAGE_FROM", "C_CONTACT_DETAIL")
                                it.putExtra(
                                    "SELECT_ID", contractData?.leaderId
                                )
                            }, TAG_PAGE_CHANGE_PRINCIPAL)
                        }
                        "createReceiptPlan" -> {
                            if (contractData != null) {
                                // Inside run, customerId, customerName, id and name resolve to the
                                // Contract's own properties, not to this Activity's fields.
                                contractData!!.run {
                                    RepaymentPlanCreateMainActivity.start(this@ContractDetailActivity, customerId, customerName, id, name)
                                }
                            }

                        }
                        "createReceiptOrder" -> {
                            if (contractData != null) {
                                startActivity(Intent(this, AddReceivableOrderActivity::class.java).also {
                                    it.putExtra("FROM_CONTRACT",true)
                                    // The whole Contract object is passed as a Parcelable under
                                    // the key CONTRACT_NAME.
                                    it.putExtra("CONTRACT_NAME", contractData as Parcelable)
                                })
                            }
                        }
                        "createInvoice" -> {
                            //开票
                            if (contractData != null) {
                                contractData!!.run {
                                    // Prefills a new invoice from the contract. The string IDs are
                                    // converted with toInt(), which throws NumberFormatException
                                    // for text that is not a decimal integer. A null
                                    // unInvoicePrice becomes an empty price.
                                    GeneralInvoiceCreateOrEditActivity.start(
                                        this@ContractDetailActivity, InvoiceDetailInfo(
                                            customerName = customerName,
                                            customerId = customerId.toInt(),
                                            contractName = name,
                                            contractId = id.toInt(),
                                            price = unInvoicePrice ?: ""
                                        )
                                    )

                                }
                            }
                        }
                        "editor" -> {
                            if (contractData != null) {
                                startActivity(Intent(this, ContractAddActivity::class.java).also {
                                    it.putExtra("EDITOR_CONTRACT_ID", contractData!!.id)
                                    it.putExtra("SALE_CHANCE_ID", contractData!!.saleChanceId)
                                })
                            }
                        }
                        "delete" -> {
                            // Deletes by the ID from the intent, so it does not wait for the
                            // detail to load. The contractDelete observer handles the outcome.
                            contractViewModel.deleteContract(contractId)
                        }
                        "editorPlayers" -> {
                            // With existing participants, the selection screen opens under
                            // PAGE_TYPE_PRINCIPAL_SELECTED; otherwise the add screen opens under
                            // PAGE_TYPE_PRINCIPAL_ADD. Both results are handled the same way in
                            // onActivityResult.
                            if (playersList.isNotEmpty()) {
                                startActivityForResult(Intent(
                                    this,
                                    com.ixbebex.crm.ui.home.PeopleSelectedActivity::class.java
                                ).also {
                                    it.putExtra("PAGE_TYPE", "PARTICIPANT")//参与人
                                    it.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", playersList)
                                    it.putExtra("WHERE_FROM", "FROM_CONTRACT")
                                    it.putExtra("CONTRACT_ID", contractId)

                                }, PAGE_TYPE_PRINCIPAL_SELECTED)
                            } else {
                                startActivityForResult(Intent(
                                    this,
                                    com.ixbebex.crm.ui.home.PeopleAddActivity::class.java
                                ).also {
                                    it.putExtra("PAGE_TYPE", "PARTICIPANT")//参与人
                                    it.putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", playersList)
                                    it.putExtra("WHERE_FROM", "FROM_CONTRACT")
                                    it.putExtra("CONTRACT_ID", contractId)
                                }, PAGE_TYPE_PRINCIPAL_ADD)
                            }
                        }
                    }
                }
            }

            popup?.show()
        }


        // Tapping the contract name opens its to-do list only when backlogVOS has at least one
        // entry. A null or empty list does nothing.
        findViewById<TextDrawable>(R.id.tvContractName).setOnClickListener {
            contractData?.run {
                if (backlogVOS.isNullOrEmpty().not()) {
                    startActivity(
                        Intent(
                            this@ContractDetailActivity,
                            ToDoListActivity::class.java
                        ).also {
                            it.putExtra("businessId", id ?: "")
                            it.putExtra("businessType", "contract")
                        })
                }
            }
        }

        // Starts a new to-do linked to this contract and its customer. Nothing happens before the
        // detail has loaded.
        findViewById<TextView>(R.id.tvCreateToDo).setOnClickListener {
            if (contractData != null) {
                val intent = Intent(this, CreateToDoListActivity::class.java)
                intent.putExtra("CUSTOMER_NAME", contractData?.customerName)
                intent.putExtra("CUSTOMER_ID", contractData?.customerId)
                intent.putExtra("BUSINESS_ID", contractData?.id)
                intent.putExtra("BUSINESS_NAME", contractData?.name)
                intent.putExtra("BUSINESS_TYPE", "contract")
                startActivity(intent)
            }


        }

        // Pages by position: 0 trends, 1 detail, 2 team, 3 product, and any other position, in
        // practice 4, the file list. Passing 0 as the behaviour argument selects the adapter's
        // legacy user-visible-hint mode.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, 0) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        // Each time page 0 is rebuilt, the new instance replaces the saved
                        // reference, so later calls to setCustomerId and refreshUI reach the live
                        // fragment.
                        mTrendsListFragment = TrendsListFragment.newInstance(
                            contractId!!,
                            Constants.TrendsPageJumpSource.CONTRACT,
                            saleChanceId
                        )
                        mTrendsListFragment!!
                    }
                    1 -> {
                        ContractDetailFragment()
                    }
                    2 -> {
                        ContractTeamFragment()
                    }
                    3 -> {
                        ContractProductFragment()
                    }
                    else -> {
                        FileFragment.getFragment(contractId!!, "CONTRACT")
                    }
                }
            }

            // Must match the five positions above and the five tab headers styled in
            // onPageSelected.
            override fun getCount() = 5

        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Every branch applies the same styling rule. The selected tab shows its underline, is
            // bold and uses R.color.c_222, and the other four hide their underline, are not bold
            // and use R.color.c_666. For example, position 2 shows lineTeam and bolds tvTeam.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        lineTrends.visibility = View.VISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineProduct.visibility = View.INVISIBLE
                        tvTrends.paint.isFakeBoldText = true
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvProduct.paint.isFakeBoldText = false

                        lineFile.visibility = View.INVISIBLE
                        tvFile.paint.isFakeBoldText = false
                        tvFile.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvTrends.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_222))
                        tvData.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvProduct.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                    }
                    1 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.VISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineProduct.visibility = View.INVISIBLE
                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = true
                        tvTeam.paint.isFakeBoldText = false
                        tvProduct.paint.isFakeBoldText = false

                        lineFile.visibility = View.INVISIBLE
                        tvFile.paint.isFakeBoldText = false
                        tvFile.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvTrends.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_222))
                        tvTeam.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvProduct.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                    }
                    2 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.VISIBLE
                        lineProduct.visibility = View.INVISIBLE
                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = true
                        tvProduct.paint.isFakeBoldText = false

                        lineFile.visibility = View.INVISIBLE
                        tvFile.paint.isFakeBoldText = false
                        tvFile.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvTrends.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_222))
                        tvProduct.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                    }
                    3 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineProduct.visibility = View.VISIBLE
                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvProduct.paint.isFakeBoldText = true

                        lineFile.visibility = View.INVISIBLE
                        tvFile.paint.isFakeBoldText = false
                        tvFile.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvTrends.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvProduct.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_222))
                    }
                    // Position 4 is the file page, so every underline except lineFile is hidden.
                    4 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineProduct.visibility = View.INVISIBLE
                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvProduct.paint.isFakeBoldText = false

                        lineFile.visibility = View.VISIBLE
                        tvFile.paint.isFakeBoldText = true
                        tvFile.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_222))
                        tvTrends.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                        tvProduct.setTextColor(ContextCompat.getColor(this@ContractDetailActivity, R.color.c_666))
                    }
                }
            }
        })
        // Tapping a tab header changes viewPager.currentItem, which fires onPageSelected to
        // restyle the tabs.
        rlTrends.setOnClickListener { viewPager.currentItem = 0 }
        rlData.setOnClickListener { viewPager.currentItem = 1 }
        rlTeam.setOnClickListener { viewPager.currentItem = 2 }

        rlProduct.setOnClickListener {
            viewPager.currentItem = 3
        }
        relativeFile.setOnClickListener {
            viewPager.currentItem = 4
        }

        // onPageSelected does not fire for the first page shown, so the trends tab is bolded here
        // by hand.
        tvTrends.paint.isFakeBoldText = true

        // The receipt-plan, receipt-order and invoice lists are each filtered by customerId and
        // contractId. customerId is still empty if the detail has not loaded yet.
        llReceiptPlan.setOnClickListener {
            val intent = Intent(this, RepaymentPlanListActivity::class.java).also {
                it.putExtra("CUSTOMER_ID", customerId)
                it.putExtra("CONTRACT_ID", contractId)
            }
            startActivity(intent)
        }
        llReceiptOrder.setOnClickListener {
            val intent = Intent(this, ReceivableOrderActivity::class.java).also {
                it.putExtra("CUSTOMER_ID", customerId)
                it.putExtra("CONTRACT_ID", contractId)
            }
            startActivity(intent)
        }
        llInvoice.setOnClickListener {
            val intent = Intent(this, InvoiceListActivity::class.java).also {
                it.putExtra("CUSTOMER_ID", customerId)
                it.putExtra("CONTRACT_ID", contractId)
            }
            startActivity(intent)
        }
        /**
         * 写跟进
         */

        tvWriteFollowUp.setOnClickListener {
            // A follow-up needs the customer, so it is allowed only after a detail response has
            // filled customerId. Otherwise a toast is shown.
            if (customerId.isNotEmpty()) {
                TrendsWriteFollowUpCreateOrEditActivity.start(
                    this, contractId!!, customerId,
                    TrendsCreateInfo(saleChanceId = saleChanceId),
                    Constants.TrendsPageJumpSource.CONTRACT
                )
            } else {
                showShortCenterToast(this, "客户ID不能为空")
            }
        }

        // The five header views filled by the detail observer each get Util.showClipPopup, with
        // this Activity passed as the context.
        Util.showClipPopup(this, findViewById<TextDrawable>(R.id.tvContractName))
        Util.showClipPopup(this, findViewById<TextView>(R.id.tvCustomerName))
        Util.showClipPopup(this, findViewById<TextView>(R.id.tvContractNo))
        Util.showClipPopup(this, findViewById<TextView>(R.id.tvContractSignName))
        Util.showClipPopup(this, findViewById<TextView>(R.id.tvContractSignDate))

    }


    /**
     * Handles results from the principal picker and from both participant pickers. Results that
     * are not RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_PAGE_CHANGE_PRINCIPAL && resultCode == Activity.RESULT_OK) {
            val selectList =
                data?.getParcelableArrayListExtra<UserInfoClick>("SELECTED_USER_LIST")
            // Only the first selected user becomes the new leader. A missing or empty list sends
            // no request, and success is handled by the contractChangePrincipal observer.
            if (selectList != null && selectList.size > 0) {
                contractViewModel.changePrincipal(contractId!!, selectList[0].id)
            }
        }
        if (requestCode == PAGE_TYPE_PRINCIPAL_ADD || requestCode == PAGE_TYPE_PRINCIPAL_SELECTED) {
            if (resultCode == Activity.RESULT_OK) {
                // The participant pickers report through CHANGE_PEOPLE. The screen reloads only
                // when that flag is true.
                if (data?.getBooleanExtra("CHANGE_PEOPLE", false)!!) {
                    contractViewModel.getContractDetail(contractId)
                    contractViewModel.getContractTeam(contractId)
                }
            }
        }
    }

    /**
     * Runs on the main thread for each RefreshContractDetail event. The detail is always reloaded.
     * A pageType of "TEAM" also reloads the team and "Product" also reloads the products, with
     * exact, case-sensitive matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(refreshContractDetail: RefreshContractDetail) {
        contractViewModel.getContractDetail(contractId)
        if (refreshContractDetail.pageType == "TEAM") {
            contractViewModel.getContractTeam(contractId)
        }
        if (refreshContractDetail.pageType == "Product") {
            contractViewModel.queryContractProductData(contractId)
        }
        // The trends page is refreshed only if the pager has built it.
        if (mTrendsListFragment != null) {
            mTrendsListFragment?.refreshUI()
        }
    }

    /**
     * Because the parameter type is Any, this method also receives the other event types delivered
     * to this Activity, including RefreshContractDetail. Only invoice-list, invoice-detail and
     * to-do refreshes lead to a detail reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(data: Any) {
        if (data is RefreshInvoiceListEvent || data is RefreshInvoiceDetailInfoEvent || data is RefreshToDo) {
            contractViewModel.getContractDetail(contractId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate. Without it, EventBus would keep a reference to
        // the destroyed Activity and keep calling its subscribers.
        EventBus.getDefault().unregister(this)
    }
}
