/*
 * Shows one sales opportunity, named by the SALE_ID intent extra, as a header with a stage
 * progress bar and a five-page ViewPager of trends, data, team, product and file pages. onCreate
 * builds the views and click handlers, then attaches LiveData observers to SaleViewModel, and ends
 * with initData, which asks the view models to load the detail, team, products and enclosures. The
 * observers store results in fields that the click handlers read and that other code can reach, or
 * they redraw views. Every later reload goes through initData: after EventBus events, after a
 * successful charge change and after certain activity results. A successful delete posts a list
 * refresh and closes the screen.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Constants.TrendsPageJumpSource
import com.ixbebex.crm.entity.CustomerTeam
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshCustomerList
import com.ixbebex.crm.entity.RefreshSaleChanceList
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.entity.SaleDetail
import com.ixbebex.crm.entity.SaleProduct
import com.ixbebex.crm.entity.SaleStage
import com.ixbebex.crm.entity.TrendsCreateInfo
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.marketing.contract.ContractOrderActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer.fragment.FileFragment
import com.ixbebex.crm.ui.marketing.trends.TrendsWriteFollowUpCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.trends.fragment.TrendsListFragment
import com.ixbebex.crm.ui.work.CreateToDoListActivity
import com.ixbebex.crm.ui.work.ToDoListActivity
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.viewVisibleOrGone
import kotlinx.android.synthetic.main.sale_change_detail_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 销售机会详情
 */
class SaleChangeDetailActivity : BaseTitleActivity() {

    /**
     * Stays null until the detail request succeeds, so each click handler that needs it checks for
     * null first.
     */
    var saleDetail: SaleDetail? = null
    /**
     * Holds the latest successful product response. A success with null data keeps the previous
     * value.
     */
    var products: SaleProduct? = null
    /**
     * Set each time the pager builds page 0, so initData can ask that fragment to refresh. It
     * stays null until that page has been created.
     */
    internal var mTrendsListFragment: TrendsListFragment? = null
    val saleStages = mutableListOf<SaleStage>()
    /**
     * Compared with each stage code to pick the highlighted segment of the progress bar. It is
     * read when the stage list arrives, and this class does not set it.
     */
    var salePhaseStatus: String? = null
    /**
     * Read by the stage observer to colour the final progress segment. A lateinit property throws
     * UninitializedPropertyAccessException if it is read before it has been assigned, so it must
     * be set before stage data is delivered.
     */
    lateinit var salePhaseStatusCode: String

    /**
     * Used only in initData to load enclosures. It is created lazily and scoped to this activity
     * by ViewModelProvider.
     */
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }
    /**
     * Internal so other code in the module, such as the click listener built with this activity,
     * can share the same activity-scoped instance.
     */
    internal val saleViewModel: SaleViewModel by lazy {
        val owner = this
        ViewModelProvider(owner).get(SaleViewModel::class.java)
    }

    /**
     * Keys and request codes shared with the screens that start this one or that this one starts
     * for a result.
     */
    companion object {
        /**
         * Every read of this extra uses !!, so starting the activity without it throws
         * NullPointerException as soon as the pager or initData reads it.
         */
        const val SALE_ID = "SALE_ID"
        const val CUSTOMER_ID = "CUSTOMER_ID"
        /**
         * Request code whose result carries the chosen user for the charge change, which is
         * handled in onActivityResult.
         */
        const val ASSIGN_CHARGE = 2
        const val BLOCK_VISIBLE = "BLOCK_VISIBLE"
        const val PAGE_TYPE_PARTICIPANT = 10003
        /**
         * Evaluates to 10004, one more than PAGE_TYPE_PARTICIPANT. Both codes only trigger a
         * reload.
         */
        const val PAGE_TYPE_PARTICIPANT_ADD = PAGE_TYPE_PARTICIPANT + 1
    }

    internal var isToDoTask = false
    /**
     * Rebuilt from the team response on each successful load. It holds at most one entry, the
     * lead.
     */
    internal val principalList = ArrayList<UserData>()
    /**
     * Cleared and refilled from the team's partake list on each successful team load, so stale
     * members never build up.
     */
    internal val participantList = ArrayList<UserData>()

    /**
     * The order matters. The layout must be inflated before initView touches its views, and
     * initModel must attach its observers before its own closing initData call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sale_change_detail_activity)
        initView()
        initModel()
        // Registered after the first load has started, so events posted during setup are not
        // delivered here.
        EventBus.getDefault().register(this)
    }
    /**
     * Unregistering here pairs with the register call in onCreate, so EventBus keeps no reference
     * to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so initData and the LiveData work it starts run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (event is RefreshToDo) {
            initData()
        } else if (event is RefreshCustomerDetail) {
            initData()
        }
    }

    /**
     * Sets up the title bar, the pager and every click handler. It does not load data; the
     * observers fill in the content later.
     */
    private fun initView() {
        titleBarTitle.setText("销售机会详情")
        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)
        // The more-actions icon is shown only when the sale-chance authority check returns true,
        // and is gone otherwise.
        titleBarRightImg.visibility = viewVisibleOrGone(AllAuthorityUtil.instant.saleChanceUnOperationAuthority.invoke())
        titleBarRightImg.setOnClickListener(SaleChangeDetailClickListener(this))
        val intent = intent
        // A null intent or a missing extra both give false.
        isToDoTask = intent?.getBooleanExtra("todo_task", false) ?: false
        initFragment()

        // The to-do list opens only once the detail has loaded and has a non-empty backlogVOs
        // list. Otherwise the tap does nothing.
        tvSalesName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (saleDetail != null && saleDetail?.backlogVOs != null && saleDetail?.backlogVOs!!.isNotEmpty()) {
                    val intent = Intent(this@SaleChangeDetailActivity, ToDoListActivity::class.java)
                    if (saleDetail != null) {
                        intent.putExtra("businessId", saleDetail!!.id)
                    }
                    // This handler uses the business type "chance", while the create-to-do handler
                    // below uses "sale".
                    intent.putExtra("businessType", "chance")
                    startActivity(intent)
                }

            }

        })

        // Sends the loaded customer and opportunity identity to the to-do creation screen. Taps
        // before the detail has loaded are ignored.
        tvCreateToDo.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (saleDetail == null){
                    return
                }
                val intent = Intent(this@SaleChangeDetailActivity, CreateToDoListActivity::class.java)
                intent.putExtra("CUSTOMER_NAME", saleDetail!!.customerName)
                intent.putExtra(CUSTOMER_ID, saleDetail!!.customerId)
                intent.putExtra("BUSINESS_ID", saleDetail!!.id)
                intent.putExtra("BUSINESS_NAME", saleDetail!!.name)
                intent.putExtra("BUSINESS_TYPE", "sale")
                startActivity(intent)
            }

        })

        // Each header row selects the pager page with the same index as getItem, from 0 for trends
        // to 4 for files. The restyling happens in onPageSelected.
        relativeTrends.setOnClickListener {
            viewPager.currentItem = 0
        }
        relativeData.setOnClickListener {
            viewPager.currentItem = 1
        }
        relativeTeam.setOnClickListener {
            viewPager.currentItem = 2
        }
        relativeEnclosure.setOnClickListener {
            viewPager.currentItem = 3
        }
        relativeFile.setOnClickListener {
            viewPager.currentItem = 4
        }

        // The chance ID comes straight from the intent rather than from saleDetail, so this works
        // before the detail has loaded.
        cardContract.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SaleChangeDetailActivity, ContractOrderActivity::class.java)
                intent.putExtra("PAGE_TYPE", "CRM_INDEX")
                // The outer activity's intent is named explicitly here, because the local variable
                // named intent is the new Intent being built.
                intent.putExtra("CHANCE_ID", this@SaleChangeDetailActivity.intent.getStringExtra(SALE_ID)!!)
                startActivity(intent)
            }

        })
        tvWriteFollowUp.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // A follow-up needs both the sale ID and a non-empty customer ID. A null or empty
                // customer ID shows a toast instead.
                if (saleDetail?.customerId != null && saleDetail?.customerId!!.isNotEmpty()) {
                    TrendsWriteFollowUpCreateOrEditActivity.start(
                        this@SaleChangeDetailActivity,
                        intent.getStringExtra(SALE_ID)!!,
                        saleDetail?.customerId!!,
                        TrendsCreateInfo(content = ""),
                        TrendsPageJumpSource.SALE_CHANCE
                    )
                } else {
                    showShortCenterToast(this@SaleChangeDetailActivity, "客户ID不能为空")
                }

            }

        })

        // Each listed text view is passed to Util.showClipPopup together with this activity.
        Util.showClipPopup(this, tvSalesName)
        Util.showClipPopup(this, tvCompanyName)
        Util.showClipPopup(this, tvMoney)
        Util.showClipPopup(this, tvChangeName)
        Util.showClipPopup(this, tvOverTime)
        Util.showClipPopup(this, tvSalesName)

    }


    /**
     * Builds the five-page pager and the listener that restyles the tab headers when a page is
     * selected.
     */
    private fun initFragment() {
        // FragmentStatePagerAdapter may destroy pages and later call getItem again, so every call
        // builds a new fragment instance.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, 0) {
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> {
                        // Stores a reference to the trends fragment so initData can call refreshUI
                        // on it. When page 0 is rebuilt, the field points to the newest instance.
                        mTrendsListFragment = TrendsListFragment.newInstance(
                            intent.getStringExtra(SALE_ID)!!,
                            TrendsPageJumpSource.SALE_CHANCE
                        )
                        return mTrendsListFragment !!
                    }
                    1 -> {
                        return SaleDataFragment()
                    }
                    2 -> {
                        return CustomerTeamFragment()
                    }
                    3 -> {
                        return SaleProductFragment()
                    }
                    else -> {
                        return FileFragment.getFragment(intent.getStringExtra(SALE_ID)!!, "SALE_CHANCE")
                    }
                }
            }

            // Must match the five header rows and the five branches of onPageSelected.
            override fun getCount(): Int {
                return 5
            }

        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // For each page, the selected tab shows its underline, bold text and colour c_222 or
            // c_222222. The other four tabs get an INVISIBLE underline, non-bold text and c_666.
            // INVISIBLE keeps the layout space, so the headers do not shift. For example,
            // selecting page 2 shows only lineTeam, and only tvTeam becomes bold.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        lineTrends.visibility = View.VISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.INVISIBLE
                        lineFile.visibility = View.INVISIBLE

                        // tvFile is restyled separately from the other four labels in every
                        // branch, but it follows the same selected or unselected rule.
                        tvFile.paint.isFakeBoldText = false
                        tvFile.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )

                        tvTrends.paint.isFakeBoldText = true
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = false

                        tvTrends.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_222
                            )
                        )
                        tvData.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvTeam.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvEnclosure.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                    }
                    1 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.VISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.INVISIBLE
                        lineFile.visibility = View.INVISIBLE

                        tvFile.paint.isFakeBoldText = false
                        tvFile.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = true
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = false

                        tvTrends.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvData.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_222
                            )
                        )
                        tvTeam.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvEnclosure.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                    }
                    2 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.VISIBLE
                        lineEnclosure.visibility = View.INVISIBLE
                        lineFile.visibility = View.INVISIBLE

                        tvFile.paint.isFakeBoldText = false
                        tvFile.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = true
                        tvEnclosure.paint.isFakeBoldText = false

                        tvTrends.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvData.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvTeam.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_222222
                            )
                        )
                        tvEnclosure.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                    }
                    3 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.VISIBLE
                        lineFile.visibility = View.INVISIBLE

                        tvFile.paint.isFakeBoldText = false
                        tvFile.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = true

                        tvTrends.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvData.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvTeam.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvEnclosure.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_222222
                            )
                        )
                    }

                    4 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineEnclosure.visibility = View.INVISIBLE
                        lineFile.visibility = View.VISIBLE

                        tvFile.paint.isFakeBoldText = true
                        tvFile.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_222222
                            )
                        )

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvEnclosure.paint.isFakeBoldText = false

                        tvTrends.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvData.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvTeam.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                        tvEnclosure.setTextColor(
                            ContextCompat.getColor(
                                this@SaleChangeDetailActivity,
                                R.color.c_666
                            )
                        )
                    }
                }
            }

        })
        // The selected-page callback does not run for the page shown at start, so the bold state
        // of the first tab is set by hand here.
        tvTrends.paint.isFakeBoldText = true
    }


    /**
     * Attaches one observer to each SaleViewModel stream, then starts the first load. Observers
     * are bound to this activity's lifecycle, so they stop when it is destroyed.
     */
    private fun initModel() {
        // Detail results go to InitModelObserver, which receives this activity.
        saleViewModel.saleDetailLiveData.observe(this, InitModelObserver<SaleDetail>(this))

        // Rebuilds the stage progress bar from scratch on each successful stage response.
        saleViewModel.saleStageLiveData.observe(this, object : Observer<Resource<List<SaleStage>>> {
            override fun onChanged(t: Resource<List<SaleStage>>?) {
                if (t?.status == Status.SUCCESS) {
                    if (t.data != null) {
                        linearProgress.removeAllViews()
                        val stages = t.data
                        val array = ArrayList<SaleStage>()
                        stages?.forEach {
                            // Only stages whose phaseStatus is "PROCESS" get a segment. Stages
                            // with any other status are left out of the bar.
                            if (it.phaseStatus == "PROCESS") {
                                array.add(it)
                            }
                        }

                        // One LayoutParams object is shared by every stage segment, so the margin
                        // set inside the loop applies to all of them. Weight 1 with zero width
                        // splits the row evenly.
                        val params = LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        params.weight = 1.0f
                        // Segments before the current stage are coloured c_8A96FF and the current
                        // one c_5969FF. After the match, currentAdd stays true, so later segments
                        // keep the default c_DEE1FF. For example, with stages A, B, C and D and
                        // salePhaseStatus equal to C's code, A and B get c_8A96FF, C gets c_5969FF
                        // and D stays c_DEE1FF. If no code matches, every segment gets c_8A96FF.
                        var currentAdd = false
                        array.forEach {
                            val view = LayoutInflater.from(this@SaleChangeDetailActivity)
                                .inflate(R.layout.sale_progress, null, false)
                            view.layoutParams = params
                            view.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@SaleChangeDetailActivity,
                                    R.color.c_DEE1FF
                                )
                            )
                            params.setMargins(0, 0, 5, 0)
                            linearProgress.addView(view)
                            if (!currentAdd) {
                                if (it.code == salePhaseStatus) {
                                    currentAdd = true
                                    view.setBackgroundColor(
                                        ContextCompat.getColor(
                                            this@SaleChangeDetailActivity,
                                            R.color.c_5969FF
                                        )
                                    )
                                } else {
                                    view.setBackgroundColor(
                                        ContextCompat.getColor(
                                            this@SaleChangeDetailActivity,
                                            R.color.c_8A96FF
                                        )
                                    )
                                }
                            }
                        }
                        // The closing segment gets its own LayoutParams with no margin. It stays
                        // c_DEE1FF while salePhaseStatusCode is "PROCESS" and turns c_5969FF for
                        // any other value.
                        val params5 = LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        params5.weight = 1.0f
                        val view = LayoutInflater.from(this@SaleChangeDetailActivity)
                            .inflate(R.layout.sale_progress, null, false)
                        view.layoutParams = params5
                        if (salePhaseStatusCode == "PROCESS") {
                            view.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@SaleChangeDetailActivity,
                                    R.color.c_DEE1FF
                                )
                            )
                        } else {
                            view.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@SaleChangeDetailActivity,
                                    R.color.c_5969FF
                                )
                            )
                        }
                        linearProgress.addView(view)
                    }
                }
            }

        })
        // Converts the team response into UserData lists. Each partake member fills both id and
        // userId from the member's userId.
        saleViewModel.saleTeamLiveData.observe(this, object : Observer<Resource<CustomerTeam>> {
            override fun onChanged(t: Resource<CustomerTeam>?) {
                if (t?.status == Status.SUCCESS) {
                    val data = t.data
                    if (data != null) {
                        participantList.clear()
                        principalList.clear()
                        data.partakeList.forEach {
                            participantList.add(
                                UserData(
                                    id = it.userId,
                                    realname = it.realname,
                                    avatar = it.avatar,
                                    post = it.post,
                                    userId = it.userId
                                )
                            )
                        }
                        // A null lead makes lead?.userId null, which is not equal to "", so an
                        // entry with empty-string fields is added. Only an empty userId skips the
                        // lead.
                        val lead = data.lead
                        if (lead?.userId != "") {
                            principalList.add(
                                UserData(
                                    id = lead?.userId ?: "",
                                    realname = lead?.realname ?: "",
                                    avatar = lead?.avatar ?: "",
                                    userId = lead?.userId ?: ""
                                )
                            )
                        }


                    }
                }
            }

        })

        // After a charge change succeeds, everything is reloaded so the page shows the new charge.
        saleViewModel.changeSaleChargeLiveData.observe(this, object : Observer<Resource<Void>> {
            override fun onChanged(t: Resource<Void>?) {
                if (t?.status == Status.SUCCESS) {
                    initData()
                }
            }
        })

        // A successful delete posts RefreshSaleChanceList with an empty string, then closes this
        // screen.
        saleViewModel.delSaleChangeLiveData.observe(this, object : Observer<Resource<Void>> {
            override fun onChanged(t: Resource<Void>?) {
                if (t?.status == Status.SUCCESS) {
                    EventBus.getDefault().post(RefreshSaleChanceList(""))
                    finish()
                }
            }
        })

        saleViewModel.saleProductLiveData.observe(this, object : Observer<Resource<SaleProduct>> {
            override fun onChanged(t: Resource<SaleProduct>?) {
                if (t?.status == Status.SUCCESS) {
                    if (t.data != null) {
                        products = t.data
                    }
                }
            }

        })
        // Runs after all observers are attached, so the first responses have an observer to
        // receive them.
        initData()
    }

    /**
     * Handles the results of screens this activity or its helpers started for a result. Nothing
     * happens unless the result is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val selectedUser: ArrayList<UserInfoClick>? =
                    data?.getParcelableArrayListExtra("SELECTED_USER_LIST")
            // Only the first selected user is used as the new charge. The actual reload comes
            // later, from the changeSaleChargeLiveData observer.
            if (selectedUser != null && selectedUser.size > 0) {
                when (requestCode) {
                    ASSIGN_CHARGE -> {
                        saleViewModel.updateSaleCharge(intent.getStringExtra(SALE_ID)!!, selectedUser[0].id)
                        // Posted right after the request is sent, not after it succeeds.
                        EventBus.getDefault().post(RefreshCustomerList())
                    }
                }
            }
            // The participant request codes reload even when no user list was returned.
            if (requestCode == PAGE_TYPE_PARTICIPANT) {
                initData()
            }
            if (requestCode == PAGE_TYPE_PARTICIPANT_ADD) {
                initData()
            }
        }
    }

    /**
     * Sends all the loads for this sale at once. The requests are independent, and their results
     * arrive through the observers set up in initModel.
     */
    private fun initData() {
        saleViewModel.getSaleDetail(intent.getStringExtra(SALE_ID)!!)
        saleViewModel.getSaleTeam(intent.getStringExtra(SALE_ID)!!)
        // The product request is sent only when the goods-query authority check returns true, so
        // products keeps its last value otherwise.
        if (AllAuthorityUtil.instant.getGoodsQuery.invoke())
            saleViewModel.getSaleChangeProduct(intent.getStringExtra(SALE_ID)!!)
        // Does nothing until the trends page has been created by the pager.
        mTrendsListFragment?.refreshUI()
        // Requests page 1 of enclosures for this sale with the "SALE_CHANCE" type. Where the
        // result goes is decided by AllCustomerViewModel and whatever observes it, not by this
        // class.
        allCustomerViewModel.getCustomerEnclose(
            intent.getStringExtra(SALE_ID)!!,
            1,
            "SALE_CHANCE",
            true
        )
    }

}
