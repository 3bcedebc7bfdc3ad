/*
 * Shows the CRM marketing menu, a set of entries grouped under section headers, each opening its
 * own list screen, with sections and entries shown only when the user's authority allows. onCreate
 * registers two LiveData observers and the EventBus subscription; onViewCreated styles the status
 * bar, applies the current permissions through promession and sets the click listeners. Every
 * onResume opens the per-user database, toggles the target section from the read authority and
 * asks for fresh user auth; its success stores the module authority, persists all authority lists,
 * rebuilds ModuleAuthorityUtil and reruns promession. The target-progress entry fetches the active
 * user target rules, caches them and then opens the completion screen.
 */
package com.ixbebex.crm.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.GsonUtils
import com.ixbebex.commonlibrary.util.MMkvUtils
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.entity.AuthEvent
import com.ixbebex.crm.entity.AuthorityInfoDataBase
import com.ixbebex.crm.entity.TargetRuleBean
import com.ixbebex.crm.ui.marketing.action.ActionListActivity
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerActivity
import com.ixbebex.crm.ui.marketing.customer_contact.CContactListActivity
import com.ixbebex.crm.ui.marketing.invoice.InvoiceListActivity
import com.ixbebex.crm.ui.marketing.money.ReceivableOrderActivity
import com.ixbebex.crm.ui.marketing.product.ProductListActivity
import com.ixbebex.crm.ui.marketing.repayment_plan.RepaymentPlanListActivity
import com.ixbebex.crm.ui.marketing.sale.SalesOpportunitiesActivity
import com.ixbebex.crm.ui.target.TargetManagerActivity
import com.ixbebex.crm.ui.target.UserGoalCompletionActivity
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.ModuleAuthorityUtil
import com.ixbebex.crm.util.startActivityByKt
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.BriefingViewModel
import com.ixbebex.crm.viewmodel.TargetManagerViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MarketingFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MarketingFragment: Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access, which
     * happens in initModel during onCreate.
     */
    private val briefingViewModel: BriefingViewModel by lazy {
        ViewModelProvider(this)[BriefingViewModel::class.java]
    }
    private val targetManagerViewModel: TargetManagerViewModel by lazy {
        ViewModelProvider(this)[TargetManagerViewModel::class.java]
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Literal keys that match the one written by newInstance; param2 is never written
            // there, so it stays null.
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Observers are added in onCreate with the fragment as lifecycle owner, so each is added
        // once per instance and stays attached across view recreation.
        initModel()
        // EventBus requires a registered class to have at least one @Subscribe method, which
        // onEvent provides; the unregister in onDestroy pairs with this call.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    private fun initModel() {
        // Handles the rule list requested by getTargetRuleList: success with records caches them
        // as JSON under RULE_LIST and opens the completion screen; success with null data or null
        // records does nothing; an error opens the screen without touching the cache, so any
        // earlier cached list stays in place.
        targetManagerViewModel.targetRuleList.observe(this, object : Observer<Resource<TargetRuleBean>> {
            override fun onChanged(t: Resource<TargetRuleBean>) {
                if (t.status == Status.SUCCESS) {
                    t.data?.records?.let {
                        MMkvUtils.instant.setValue("RULE_LIST", GsonUtils.toJson(it))
                        startActivityByKt(UserGoalCompletionActivity::class.java)
                    }
                }
                if (t.status == Status.ERROR) {
                    startActivityByKt(UserGoalCompletionActivity::class.java)
                }
            }

        })
        // Receives the result of the getUserAuth call made in onResume.
        briefingViewModel.userAuthLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // Only moduleAuth is taken from the response; the other lists written below come
                // from whatever the Authority singleton already holds.
                Authority.getInstance(requireContext()).moduleAuth = it.data?.auth?.moduleAuth
                // Each missing list is stored as empty and a missing version as "0", so the saved
                // row holds no nulls; the safe call skips the insert when authorityDao is null.
                DBmannger.getInstance(requireContext()).authorityDao?.insertUser(
                    AuthorityInfoDataBase(
                    operateAuth = (Authority.getInstance(
                        requireContext()
                    ).operateAuth)?: arrayListOf(),
                    productAuth = (Authority.getInstance(
                        requireContext()
                    ).productAuth)?: arrayListOf(),
                    moduleAuth =  (Authority.getInstance(
                        requireContext()
                    ).moduleAuth)?: arrayListOf(),
                    authVer = (Authority.getInstance(
                        requireContext()
                    ).authVer)?: "0",
                    roleAuth = (Authority.getInstance(
                        requireContext()
                    ).roleAuth)?: arrayListOf(), menuAuth =  (Authority.getInstance(
                        requireContext()
                    ).menuAuth)?: arrayListOf()))
                // Must run before promession so the visibility checks read the authority just
                // saved.
                ModuleAuthorityUtil.instant.initModuleAuthority()
                // Any exception from promession, such as requireView throwing when the fragment
                // has no view at that moment, is printed instead of escaping the observer.
                try {
                    promession()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_marketing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the title below the status bar and colors both system bars before the menu is
        // built.
        with(ImmersionBar.with(this)) {
            statusBarColor(R.color.c_FFF)
            statusBarDarkFont(true, 0.2f)
            titleBarMarginTop(requireView().findViewById<TextView>(R.id.tvTitle))
            navigationBarColor(R.color.c_FFF)
            navigationBarDarkIcon(true)
            init()
        }
        // This first pass uses whatever authority is already loaded; it runs again once fresh auth
        // arrives.
        promession()
        requireView().findViewById<LinearLayout>(R.id.linearCustomer).setOnClickListener {
            val intent = Intent(context, AllCustomerActivity::class.java)
            startActivity(intent)
        }
        // Opens the same customer list as linearCustomer, but with the FROM_SEA flag set.
        requireView().findViewById<LinearLayout>(R.id.linearPublic).setOnClickListener {
            val intent = Intent(context, AllCustomerActivity::class.java)
            intent.putExtra("FROM_SEA", true)
            startActivity(intent)
        }
        // PAGE_TYPE CRM_INDEX is passed only by the contacts, opportunity and contract entries.
        requireView().findViewById<LinearLayout>(R.id.linearContacts).setOnClickListener {
            val intent = Intent(context, CContactListActivity::class.java)
            intent.putExtra("PAGE_TYPE", "CRM_INDEX")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearChance).setOnClickListener {
            val intent = Intent(context, SalesOpportunitiesActivity::class.java)
            intent.putExtra("PAGE_TYPE", "CRM_INDEX")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearContract).setOnClickListener {
            val intent = Intent(context, ContractOrderActivity::class.java)
            intent.putExtra("PAGE_TYPE", "CRM_INDEX")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearCrashBreak).setOnClickListener {
            val intent = Intent(context, RepaymentPlanListActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearInvoice).setOnClickListener {
            val intent = Intent(context, InvoiceListActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearReceivable).setOnClickListener {
            val intent = Intent(context, ReceivableOrderActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearProduct).setOnClickListener {
            val intent = Intent(context, ProductListActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearAction).setOnClickListener {
            val intent = Intent(context, ActionListActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.targetAction).setOnClickListener {
            val intent = Intent(context, TargetManagerActivity::class.java)
            startActivity(intent)
        }
        // Opens no screen directly; navigation happens in the targetRuleList observer once the
        // request finishes.
        requireView().findViewById<LinearLayout>(R.id.targetSituationAction).setOnClickListener {
            getTargetRuleList()
        }
    }

    /**
     * Requests page 1 of up to 200 rules with status ACTIVE, target USER and an empty search key;
     * the result arrives through targetRuleList.
     */
    private fun getTargetRuleList() {
        targetManagerViewModel.getTargetRuleList(
            mutableMapOf( "searchKey" to "",
                "pageNo" to "1",
                "pageSize" to "200",
                "status" to "ACTIVE",
                "target" to "USER")
        )
    }

    /**
     * Hides every section header and entry, then re-shows each entry whose permission check
     * returns true together with its header. Because each run starts from GONE, a permission
     * withdrawn since the last run hides its entry again, and a header stays hidden only when none
     * of its entries are allowed. Example: if only getInvoice returns true, linearCapitalControl
     * and linearInvoice become visible while linearCrashBreak and linearReceivable stay GONE.
     */
    private fun promession() {
        requireView().findViewById<LinearLayout>(R.id.linearCustomerControl).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearCustomer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearContacts).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearPublic).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearMarketingControl).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearChance).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearContract).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearCapitalControl).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearCrashBreak).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearInvoice).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearReceivable).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearProductControl).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearProduct).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.linearAction).visibility = View.GONE
        // Comparing with true treats a false or a null result alike, leaving the entry hidden.
        if (ModuleAuthorityUtil.instant.getCustomer.invoke() == true) {
            requireView().findViewById<LinearLayout>(R.id.linearCustomerControl).visibility =
                View.VISIBLE//普通客户
            // Copies the header's visibility, which was just set to VISIBLE, so the entry is shown
            // with it.
            requireView().findViewById<LinearLayout>(R.id.linearCustomer).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearCustomerControl).visibility
        }
        // Contacts share the customer header, so showing it here does not depend on the customer
        // check above.
        if (ModuleAuthorityUtil.instant.getContacts.invoke() == true) {
            requireView().findViewById<LinearLayout>(R.id.linearCustomerControl).visibility =
                View.VISIBLE//联系人
            requireView().findViewById<LinearLayout>(R.id.linearContacts).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearCustomerControl).visibility
        }
        if (ModuleAuthorityUtil.instant.getOcCustomer.invoke() == true) {
            requireView().findViewById<LinearLayout>(R.id.linearCustomerControl).visibility =
                View.VISIBLE//公海客户
            requireView().findViewById<LinearLayout>(R.id.linearPublic).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearCustomerControl).visibility
        }
        // Opportunity and contract entries share the marketing header.
        if (ModuleAuthorityUtil.instant.getSaleChance.invoke() == true) {//销售机会
            requireView().findViewById<LinearLayout>(R.id.linearMarketingControl).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linearChance).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearMarketingControl).visibility
        }
        if (ModuleAuthorityUtil.instant.getContract.invoke() == true) {
            requireView().findViewById<LinearLayout>(R.id.linearMarketingControl).visibility =
                View.VISIBLE//合同订单
            requireView().findViewById<LinearLayout>(R.id.linearContract).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearMarketingControl).visibility
        }
        // Repayment plan, invoice and receipt entries share the capital header.
        if (ModuleAuthorityUtil.instant.getRepayPlan.invoke() == true) {
            requireView().findViewById<LinearLayout>(R.id.linearCapitalControl).visibility =
                View.VISIBLE//还款计划
            requireView().findViewById<LinearLayout>(R.id.linearCrashBreak).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearCapitalControl).visibility
        }
        if (ModuleAuthorityUtil.instant.getInvoice.invoke() == true) {
            requireView().findViewById<LinearLayout>(R.id.linearCapitalControl).visibility =
                View.VISIBLE//发票
            requireView().findViewById<LinearLayout>(R.id.linearInvoice).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearCapitalControl).visibility
        }
        if (ModuleAuthorityUtil.instant.getReceipt.invoke() == true) {
            requireView().findViewById<LinearLayout>(R.id.linearCapitalControl).visibility =
                View.VISIBLE//回款单
            requireView().findViewById<LinearLayout>(R.id.linearReceivable).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearCapitalControl).visibility
        }
        if (ModuleAuthorityUtil.instant.getGoods.invoke() == true) {
            requireView().findViewById<LinearLayout>(R.id.linearProductControl).visibility =
                View.VISIBLE//产品
            requireView().findViewById<LinearLayout>(R.id.linearProduct).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearProductControl).visibility
        }
        // Market activity is checked through AllAuthorityUtil rather than ModuleAuthorityUtil, yet
        // it shares the product header.
        if (AllAuthorityUtil.instant.getMarketQuery.invoke() == true) {//市场活动管理
            requireView().findViewById<LinearLayout>(R.id.linearProductControl).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linearAction).visibility =
                requireView().findViewById<LinearLayout>(R.id.linearProductControl).visibility
        }

    }
    /**
     * Runs on every return to this screen, so the target section and the permissions are refreshed
     * each time.
     */
    override fun onResume() {
        super.onResume()
        with(ImmersionBar.with(this)) {
            statusBarColor(R.color.c_FFF)
            statusBarDarkFont(true, 0.2f)
            titleBarMarginTop(requireView().findViewById<TextView>(R.id.tvTitle))
            init()
        }
        // Opens the database for the current user's data code before the auth response can write
        // to it in the observer.
        DBmannger.getInstance(CrmApp.get_isntance()).openDataBase(UserCacheUtil.userDataCode)
        // The target section uses the read authority already loaded, not the auth requested just
        // below.
        requireView().findViewById<LinearLayout>(R.id.targetControl).visibility = viewVisibleOrGone(AllAuthorityUtil.instant.getReadAuthority.invoke() == true)
        // An exception thrown while starting the request is printed, so it does not stop onResume.
        try {
            briefingViewModel.getUserAuth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Receives AuthEvent on the main thread; its body takes no action, and its presence gives
     * EventBus the subscriber method it needs for the register call in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AuthEvent) {
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MarketingFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            MarketingFragment().apply {
                // Only param1 is written, under the same literal key that onCreate reads.
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }
}
