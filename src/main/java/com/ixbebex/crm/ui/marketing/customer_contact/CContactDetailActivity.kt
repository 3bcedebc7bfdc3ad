/*
 * Shows one customer contact's detail screen: a header with name, customer, principal, last
 * follow-up time and phone, above a four-page ViewPager of trends, detail data, team and
 * attachments. The contact id comes from the launching intent, and every request made through
 * CContactViewModel uses it. The LiveData observers fill the header, the detail page and
 * playersList, which is the in-memory list of participants. The title-bar popup and the
 * write-follow-up button start other screens, some of them for a result. onActivityResult and
 * RefreshCContactDetail events on EventBus trigger reloads of the detail data and, when needed,
 * the team.
 */
package com.ixbebex.crm.ui.marketing.customer_contact

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.tools.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Constants
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.entity.RefreshCContactDetail
import com.ixbebex.crm.entity.RefreshCContactList
import com.ixbebex.crm.entity.TrendsCreateInfo
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.home.PeopleSelectedActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer.fragment.FileFragment
import com.ixbebex.crm.ui.marketing.customer_contact.fragment.CContactDetailFragment
import com.ixbebex.crm.ui.marketing.customer_contact.fragment.CContactTeamFragment
import com.ixbebex.crm.ui.marketing.sale.AddSaleChangeActivity
import com.ixbebex.crm.ui.marketing.trends.TrendsWriteFollowUpCreateOrEditActivity
import com.ixbebex.crm.ui.marketing.trends.fragment.TrendsListFragment
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.DensityUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.viewVisibleOrGone
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.widget.CContactDetailMorePopup
import kotlinx.android.synthetic.main.activity_c_contact_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @ Description:     客户联系人详情界面
 */
class CContactDetailActivity : BaseTitleActivity() {
    /**
     * Set only on a successful detail load that carries data. Code that runs before then checks
     * isInitialized, because reading it earlier throws.
     */
    internal lateinit var cContact: CContact
    /**
     * Read once from the C_CONTACT_ID extra. Later calls unwrap it with !!, so the screen needs
     * that extra to be present.
     */
    internal var cContactId: String? = null
    /**
     * Stays null until the pager adapter creates page 0. Every use goes through a null check, so a
     * detail result or event that arrives earlier simply skips the trends list.
     */
    private var mTrendsListFragment: TrendsListFragment? = null
    /**
     * Built on the first tap of the title-bar button, then shown again on each later tap.
     */
    internal var popup: BasePopupView? = null
    /**
     * Current participants of the contact. The team observer replaces its contents on each
     * successful load, and it is handed to the people pickers as the current selection.
     */
    internal val playersList = ArrayList<UserData>()

    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning screens apart
     * by these values.
     */
    companion object {
        //跳转页面标志
        const val TAG_PAGE_CHANGE_PRINCIPAL = 601
        const val PAGE_TEAM_ADD = 602
        const val PAGE_TEAM_SELECTED = 603
        const val PAGE_TYPE_PRINCIPAL_SELECTED = 604
        const val PAGE_TYPE_PARTICIPANT_ADD = 605
    }

    /**
     * Scoped to this activity through ViewModelProvider(this), so the observers below and the
     * calls made from the popup share one instance and its LiveData.
     */
    internal val cContactViewModel: CContactViewModel by lazy {
        ViewModelProvider(this).get(CContactViewModel::class.java)
    }

    /**
     * Used here only to request the contact's attachments.
     */
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    /**
     * The call order matters: initView sets the pager adapter before initViewModel starts the
     * requests, because the detail observer looks up page 1 through that adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the layout first makes the synthetic view references below resolve to real
        // views.
        setContentView(R.layout.activity_c_contact_detail)
        titleBarTitle.text = "联系人详情"
        //BUS注册
        EventBus.getDefault().register(this)
        titleBarRightImg.setImageResource(R.mipmap.icon_title_more)
        // This id also feeds the fragments built in initView and all the view-model requests.
        cContactId = intent.getStringExtra("C_CONTACT_ID")

        //判断此联系人是否有操作权限
        titleBarRightLayout.visibility =
            AllAuthorityUtil.instant.contactUnOperationAuthority.invoke().viewVisibleOrGone()
        //更多操作弹窗
        titleBarRightLayout.setOnClickListener {
            // The permission is checked again at tap time, so a change after onCreate still blocks
            // the popup.
            if (!AllAuthorityUtil.instant.contactUnOperationAuthority.invoke()) return@setOnClickListener
            // The popup and its listener are built once and reused. The listener reads cContact
            // and playersList when an item is clicked, so it always sees the latest loaded values.
            // Edit and new chance do nothing until the contact has loaded.
            if (null == popup) {
                val morePopup = CContactDetailMorePopup(this@CContactDetailActivity)
                popup = XPopup.Builder(this@CContactDetailActivity).atView(titleBarRightImg)
                    .popupPosition(PopupPosition.Bottom).asCustom(morePopup)

                //设置回调监听，确定跳转的页面
                morePopup.listener = {
                    when (it) {
                        "editor" -> if (::cContact.isInitialized) {
                            val intent =
                                Intent(this, CContactCreateActivity::class.java)
                            intent.putExtra("C_CONTACT_DATA", cContact)
                            intent.putExtra("C_CONTACT_TYPE", "C_CONTACT_DETAIL")
                            startActivity(intent)
                        }
                        "delete" -> cContactViewModel.deleteCCustomerData(cContactId!!)
                        "editorPlayers" -> {
                            // With no participants yet, PeopleAddActivity is opened under code
                            // 605. Otherwise PeopleSelectedActivity is opened with the current
                            // list under code 604. onActivityResult treats both codes the same
                            // way.
                            if (playersList.isNotEmpty()) {
                                val intent = Intent(
                                    this,
                                    PeopleSelectedActivity::class.java
                                )
                                intent.putExtra("PAGE_TYPE", "PARTICIPANT")
                                intent.putParcelableArrayListExtra(
                                    "SELECTED_CURRENT_USER_LIST",
                                    playersList
                                )
                                intent.putExtra("WHERE_FROM", "FROM_C_CONTACT")
                                intent.putExtra("C_CONTACT_ID", cContactId)
                                startActivityForResult(
                                    intent,
                                    PAGE_TYPE_PRINCIPAL_SELECTED
                                )
                            } else {
                                val intent =
                                    Intent(this, PeopleAddActivity::class.java)
                                intent.putExtra("PAGE_TYPE", "PARTICIPANT")
                                intent.putParcelableArrayListExtra(
                                    "SELECTED_CURRENT_USER_LIST",
                                    playersList
                                )
                                intent.putExtra("WHERE_FROM", "FROM_C_CONTACT")
                                intent.putExtra("C_CONTACT_ID", cContactId)
                                startActivityForResult(
                                    intent,
                                    PAGE_TYPE_PARTICIPANT_ADD
                                )
                            }
                        }
                        "changePrincipal" -> {
                            // Only the first user returned under SELECTED_USER_LIST is used (see
                            // onActivityResult for code 601).
                            val intent =
                                Intent(this, PeopleAddActivity2::class.java)
                            intent.putExtra("PAGE_FROM", "C_CONTACT_DETAIL")
                            startActivityForResult(
                                intent,
                                TAG_PAGE_CHANGE_PRINCIPAL
                            )
                        }
                        "createSaleLeads" -> if (::cContact.isInitialized) {
                            // Passes the contact's customer and leader on to the new
                            // sales-opportunity form.
                            val intent =
                                Intent(this, AddSaleChangeActivity::class.java)
                            intent.putExtra("CUSTOMER_ID", cContact.customerId)
                            intent.putExtra("CUSTOMER_NAME", cContact.customerName)
                            intent.putExtra("LEADER_ID", cContact.leaderId)
                            intent.putExtra("LEADER_NAME", cContact.leaderName)
                            startActivity(intent)
                        }
                    }
                }
            }
            // Does nothing while the authority check above returns early, because in that case
            // popup is never built.
            popup?.show()
        }

        initView()
        initViewModel()

        //拨打电话
        imgCallPhone.setOnClickListener {
            // The check uses the displayed text, which can be "--". The number actually dialled
            // comes from cContact.phone, with null turned into an empty string.
            val text = tvPhoneNumber.text
            if (text.isNotEmpty()) {
                val phoneNumber = cContact.phone ?: ""
                Util.call(this, phoneNumber)
            }
        }
    }

    private fun initViewModel() {
        // LOADING shows the loading dialog, and SUCCESS or ERROR dismisses it. Only SUCCESS with
        // data updates the header and the detail page.
        cContactViewModel.cContactDetailData.observe(this, { cContactResource ->
            //加载中
            if (cContactResource.status === Status.LOADING) {
                showLoadingDialog("")
            }
            //请求成功
            if (cContactResource.status === Status.SUCCESS) {
                dismissLoadingDialog()
                // For a FragmentStatePagerAdapter, instantiateItem returns the fragment it already
                // holds at position 1, or builds one through getItem. The cast holds because
                // getItem maps position 1 to CContactDetailFragment. The lookup runs even when
                // data turns out to be null.
                val fragment = viewPager.adapter?.instantiateItem(
                    viewPager,
                    1
                ) as CContactDetailFragment
                if (cContactResource.data != null) {
                    cContact = cContactResource.data!!
                    tvCContactName.text = cContactResource.data!!.name
                    // Lets the trends page load follow-ups under the contact's customer. The !!
                    // requires a non-null customerId in every successful detail result.
                    mTrendsListFragment?.setCustomerId(cContactResource.data!!.customerId!!)
                    //判断是否为关键决策人
                    if (cContactResource.data!!.relation == "POLICY") {
                        addTagToTextView(
                            tvCCustomer,
                            cContactResource.data!!.customerName!!,
                            "关键决策人"
                        )
                    } else {
                        tvCCustomer.text = cContactResource.data!!.customerName
                    }
                    tvPrincipal.text = cContactResource.data!!.leaderName
                    tvLastUpdateTime.text = cContactResource.data!!.followUpTime
                    // An empty phoneStr shows "--", so the call icon below stays visible. A null
                    // phoneStr leaves the text empty, and the icon is then hidden.
                    tvPhoneNumber.text = cContactResource.data?.phoneStr?.run {
                        when {
                            isEmpty() -> "--"
                            else -> this
                        }
                    }
                    if (tvPhoneNumber.text.isNotEmpty()) {
                        imgCallPhone.visibility = View.VISIBLE
                    } else {
                        imgCallPhone.visibility = View.GONE
                    }
                    // The detail page gets the same object as the header, so both show one load.
                    fragment.updateUI(cContactResource.data!!)
                }
            }
            // 请求错误
            if (cContactResource.status === Status.ERROR) {
                dismissLoadingDialog()
            }
        })
        //删除联系人回调
        cContactViewModel.deleteCContactData.observe(this, {
            // A successful delete posts RefreshCContactList, so list screens can reload before
            // this screen finishes.
            when (it.status) {
                Status.LOADING -> showLoadingDialog("")
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    EventBus.getDefault().post(RefreshCContactList())
                    finish()
                }
                Status.ERROR -> dismissLoadingDialog()
            }
        })
        //联系人团队
        cContactViewModel.cContactTeamData.observe(this, { cContactData ->
            // A team without participants empties the list, so the next edit starts from none.
            if (cContactData.status == Status.SUCCESS && cContactData.data != null) {
                // The list is cleared and then refilled from partakeList. A null partakeList
                // leaves it empty.
                playersList.let {
                    playersList.clear()
                    cContactData.data?.partakeList?.let { partakeList -> it.addAll(partakeList) }
                }
            }
        })
        // After a principal change succeeds, both the detail and the team are fetched again, since
        // both can show the principal.
        cContactViewModel.changePrincipal.observe(this, {
            if (it.status == Status.SUCCESS) {
                cContactViewModel.getCContactDetailData(cContactId)
                cContactViewModel.getCContactTeam(cContactId!!)
            }
        })
        //请求联系人详情
        cContactViewModel.getCContactDetailData(cContactId)
        //请求联系人团队
        cContactViewModel.getCContactTeam(cContactId!!)
        //联系人附件
        allCustomerViewModel.getCustomerEnclose(cContactId!!, 1, "CONTACTS", true)
    }

    /**
     * Runs on the main thread, so the view-model calls and refreshUI touch views safely whichever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(refreshCContactDetail: RefreshCContactDetail) {
        cContactViewModel.getCContactDetailData(cContactId)
        // The detail data is always reloaded. The team list is reloaded only for events whose
        // pageType is "TEAM".
        if (refreshCContactDetail.pageType == "TEAM") {
            cContactViewModel.getCContactTeam(cContactId!!)
        }
        if (null != mTrendsListFragment) {
            mTrendsListFragment!!.refreshUI()
        }
    }

    private fun initView() {
        // Four pages: 0 trends, 1 detail data, 2 team, 3 attachments. The tab clicks and the
        // highlighting in onPageSelected use the same positions.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, 0) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        // Kept in a field so detail loads and refresh events can reach the trends
                        // list. If the adapter builds page 0 again, the field points to the new
                        // instance.
                        mTrendsListFragment =
                            TrendsListFragment.newInstance(
                                cContactId!!,
                                Constants.TrendsPageJumpSource.CONTACTS
                            )
                        mTrendsListFragment!!

                    }
                    1 -> CContactDetailFragment()
                    2 -> CContactTeamFragment()
                    else -> {
                        // The else branch covers position 3. getCount limits positions to 0
                        // through 3.
                        FileFragment.getFragment(cContactId, "CONTACTS")
                    }
                }
            }

            override fun getCount(): Int {
                return 4
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Each case highlights one tab with a visible underline, fake bold text and color
            // c_222. The other three tabs get INVISIBLE underlines, which keep their space, normal
            // weight and c_666. For example, selecting position 2 bolds tvTeam and shows only
            // lineTeam.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        lineTrends.visibility = View.VISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineFile.visibility = View.INVISIBLE

                        tvTrends.paint.isFakeBoldText = true
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvFile.paint.isFakeBoldText = false

                        tvFile.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvTrends.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_222))
                        tvData.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                    }
                    1 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.VISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineFile.visibility = View.INVISIBLE

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = true
                        tvTeam.paint.isFakeBoldText = false
                        tvFile.paint.isFakeBoldText = false

                        tvFile.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvTrends.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_222))
                        tvTeam.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                    }
                    2 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.VISIBLE
                        lineFile.visibility = View.INVISIBLE

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = true
                        tvFile.paint.isFakeBoldText = false

                        tvFile.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvTrends.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_222))
                    }
                    3 -> {
                        lineTrends.visibility = View.INVISIBLE
                        lineData.visibility = View.INVISIBLE
                        lineTeam.visibility = View.INVISIBLE
                        lineFile.visibility = View.VISIBLE

                        tvTrends.paint.isFakeBoldText = false
                        tvData.paint.isFakeBoldText = false
                        tvTeam.paint.isFakeBoldText = false
                        tvFile.paint.isFakeBoldText = true

                        tvFile.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_222))
                        tvTrends.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvData.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                        tvTeam.setTextColor(ContextCompat.getColor(this@CContactDetailActivity, R.color.c_666))
                    }
                }
            }
        })

        relativeTrends.setOnClickListener {
            viewPager.currentItem = 0
        }
        relativeData.setOnClickListener {
            viewPager.currentItem = 1
        }
        relativeTeam.setOnClickListener {
            viewPager.currentItem = 2
        }
        relativeFile.setOnClickListener {
            viewPager.currentItem = 3
        }
        // onPageSelected is not called for the starting page, so the trends tab is bolded here to
        // match page 0.
        tvTrends.paint.isFakeBoldText = true
        tvWriteFollowUp.setOnClickListener {
            // A follow-up can be written only when the contact has loaded with a non-empty
            // customerId. Otherwise a toast is shown.
            if (::cContact.isInitialized && cContact.customerId?.isNotEmpty() == true) {
                TrendsWriteFollowUpCreateOrEditActivity.start(
                    this,
                    cContactId!!,
                    cContact.customerId!!,
                    TrendsCreateInfo("", "", "", "", ""), Constants.TrendsPageJumpSource.CONTACTS
                )
            } else {
                showShortCenterToast(
                    this,
                    "客户ID不能为空"
                )
            }
        }
        // Every header text view filled by the detail observer gets the same Util.showClipPopup
        // setup.
        Util.showClipPopup(this, tvCContactName)
        Util.showClipPopup(this, tvCCustomer)
        Util.showClipPopup(this, tvPrincipal)
        Util.showClipPopup(this, tvLastUpdateTime)
        Util.showClipPopup(this, tvPhoneNumber)

    }


    //返回刷新
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //接收更换负责人数据
        if (requestCode == TAG_PAGE_CHANGE_PRINCIPAL && resultCode == RESULT_OK) {
            val changePrincipalList =
                data?.getParcelableArrayListExtra<UserInfoClick>("SELECTED_USER_LIST")
            if (changePrincipalList != null && changePrincipalList.size > 0) {
                //联系人负责人转移
                cContactViewModel.changePrincipal(cContactId, changePrincipalList[0].id)
            }
        }
        //接收选择团队的数据
        if (requestCode == PAGE_TEAM_SELECTED && resultCode == RESULT_OK) {
            // A missing or empty list returned under code 603 or 602 leaves playersList as it was.
            // A non-empty list replaces it completely.
            val teamList = data?.getParcelableArrayListExtra<UserData>("CHANGE_USER_LIST")
            if (teamList != null && teamList.size > 0) {
                playersList.clear()
                playersList.addAll(teamList)
            }
        }
        //接收增加团队的数据
        if (requestCode == PAGE_TEAM_ADD && resultCode == RESULT_OK) {
            val teamList = data?.getParcelableArrayListExtra<UserData>("SELECTED_USER_LIST")
            if (teamList != null && teamList.size > 0) {
                playersList.clear()
                playersList.addAll(teamList)
            }
        }
        // The !! requires a result intent whenever RESULT_OK comes back for codes 604 or 605.
        // Detail and team are fetched again only when CHANGE_PEOPLE is true.
        if ((requestCode == PAGE_TYPE_PARTICIPANT_ADD || requestCode == PAGE_TYPE_PRINCIPAL_SELECTED) && resultCode == RESULT_OK) {
            val isChange = data?.getBooleanExtra("CHANGE_PEOPLE", false)!!
            if (isChange) {
                cContactViewModel.getCContactDetailData(cContactId)
                cContactViewModel.getCContactTeam(cContactId!!)
            }
        }
    }

    /**
     * Draws the tag as a pill-shaped bitmap and shows it after the text. For example, str "Acme"
     * (4 chars) with a 5-char tag gives 9 chars in total, and the ImageSpan covers indexes 4 to 9,
     * so the tag characters are drawn as the image.
     */
    private fun addTagToTextView(
        title: TextView,
        str: String,
        tag: String
    ) {
        // Shadows the parameter so a null or empty name becomes "", and the tag still lands at
        // index 0.
        var str: String = str
        if (TextUtils.isEmpty(str)) {
            str = ""
        }
        val what = str + tag
        // A LinearLayout wraps the tag so that the 6dp left margin becomes part of the drawn
        // image.
        val layout = LinearLayout(this)
        val tagView = TextView(this)
        tagView.text = tag
        tagView.background =
            ContextCompat.getDrawable(this, R.drawable.shape_circle_10_bg_f8e1a)
        tagView.textSize = 12f
        tagView.setTextColor(Color.parseColor("#F0810E"))
        tagView.includeFontPadding = false
        tagView.setPadding(DensityUtil.dp2px(6), 0, DensityUtil.dp2px(6), 0)
        tagView.height = ScreenUtils.dip2px(this, 20f)
        tagView.gravity = Gravity.CENTER_VERTICAL
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.leftMargin = ScreenUtils.dip2px(this, 6f)
        lp.bottomMargin = ScreenUtils.dip2px(this, 3f)
        layout.addView(tagView, lp)
        // The layout is never attached to a window, so it is measured and laid out by hand first.
        // The width is the tag's width plus 9dp, that is the 6dp left margin plus 3dp of trailing
        // space. The height is the tag's measured height, which is fixed at 20dp.
        layout.isDrawingCacheEnabled = true
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        layout.layout(
            0,
            0,
            tagView.measuredWidth + ScreenUtils.dip2px(this, 9f),
            tagView.measuredHeight
        )
        // The bitmap is taken from the drawing cache before destroyDrawingCache releases the
        // cache.
        val bmp = Bitmap.createBitmap(layout.drawingCache)
        layout.destroyDrawingCache()
        val span = ImageSpan(this, bmp)
        val spanString = SpannableStringBuilder(what)
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after the tag would join the span,
        // while text before it would not.
        spanString.setSpan(
            span,
            str.length,
            what.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        title.text = spanString
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this activity from EventBus, which otherwise keeps delivering events to it after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
