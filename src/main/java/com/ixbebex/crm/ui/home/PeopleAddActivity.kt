/*
 * Runs a screen for picking staff members from a list sorted by pinyin, for use as participants,
 * reviewers or as selections in product multi-select mode. The intent extras choose the mode:
 * product mode returns a set of ProductGoodsBean, while other modes either return the chosen users
 * or send comma-joined user ids to one of four view models picked by WHERE_FROM. Clicks in the
 * list, results from the search page and preset selections all update the same state: the item's
 * isSelected flag, selectedPeopleList, selectProductList and an avatar strip tagged by user id.
 * The confirm button's enabled state is recomputed after each change, and the request observers
 * finish the screen once a call succeeds.
 */
package com.ixbebex.crm.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.promeg.pinyinhelper.Pinyin
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.UserAddAdapter
import com.ixbebex.crm.adapter.UserSelectedHeaderAdapter
import com.ixbebex.crm.entity.ProductGoodsBean
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.sale.SaleViewModel
import com.ixbebex.crm.util.DensityUtil
import com.ixbebex.crm.util.LetterTitleDecoration
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.viewmodel.ContractViewModel
import com.ixbebex.crm.viewmodel.HomeViewModel

import java.util.Collections
import java.util.LinkedHashSet
import java.util.Locale

/**
 * 员工成员添加
 * 合同参与人员添加
 */
class PeopleAddActivity : BaseTitleActivity() {

    /**
     * Chooses the title shown in initView when not in product mode; unknown values fall back to
     * the generic participant title.
     */
    private var pageType: String? = ""
    /**
     * Users passed in as already chosen; once loading finishes, their entries get clickEnable =
     * true, which makes the click handler ignore them.
     */
    private var currentUserList: ArrayList<UserData>? = null
    private var moveoverUserList: ArrayList<UserData>? = null
    private lateinit var userAddAdapter: UserAddAdapter
    private var userSelectedHeaderAdapter: UserSelectedHeaderAdapter? = null
    private lateinit var viewModel: HomeViewModel

    /**
     * Chosen users in selection order, used for the id strings and plain list results; outside
     * product mode, an empty list keeps the confirm button disabled.
     */
    private var selectedPeopleList = arrayListOf<UserData>()
    private var allUserList = arrayListOf<UserData>()

    // 是否产品多选页面
    private val isProductMoreSelect: Boolean by lazy { intent?.getBooleanExtra(PRODUCT_MORE_SELECT, false) ?: false }

    // 已经选择的信息
    private val selectProductList: LinkedHashSet<ProductGoodsBean> by lazy { linkedSetOf() }

    /**
     * Read from the same extra key as currentUserList in onCreate, but typed as ProductGoodsBean;
     * entries whose targetId matches a loaded userId start out selected.
     */
    private val oldSelectProductList: ArrayList<ProductGoodsBean>? by lazy { intent?.getParcelableArrayListExtra(SELECTED_CURRENT_USER_LIST) }

    /**
     * The four view models below are created lazily, on first access, when initViewModel registers
     * observers; each one serves a single WHERE_FROM branch of the confirm click.
     */
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    private val cContactViewModel: CContactViewModel by lazy {
        ViewModelProvider(this).get(CContactViewModel::class.java)
    }

    private val saleViewModel: SaleViewModel by lazy {
        ViewModelProvider(this).get(SaleViewModel::class.java)
    }
    private val contractViewModel: ContractViewModel by lazy {
        ViewModelProvider(this).get(ContractViewModel::class.java)
    }

    /**
     * initView must run before initAdapter and initViewModel, because the title bar and click
     * handlers are set up before any data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_people_add)
        pageType = intent.getStringExtra("PAGE_TYPE").toString()
        currentUserList = intent.getParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST")
        moveoverUserList = intent.getParcelableArrayListExtra("SELECTED_MOREOVER_USER_LIST")
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // The list adapter was created in initAdapter on allUserList itself, so refilling that
        // list in place and calling notifyDataSetChanged is what makes new data appear.
        viewModel.scheduleAllUser.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }

            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                if (it.data != null) {
                    allUserList.clear()
                    allUserList.addAll(getPeopleFirstLetter(it.data!!.toMutableList()))
                    // Collections.sort is stable, so LettersComparator sets the final order, and
                    // items it treats as equal keep the order from InitialComparator.
                    Collections.sort(allUserList, InitialComparator())
                    Collections.sort(allUserList, LettersComparator())
                    if (isProductMoreSelect) {// 是产品页面参数
                        // Nested scan over old selections and all users; each match marks the
                        // user, adds the bean to the set, adds an avatar and refreshes the confirm
                        // button.
                        oldSelectProductList?.forEach { bean ->
                            allUserList.forEach { data ->
                                if (bean.targetId == data.userId) {
                                    data.isSelected = true
                                    selectProductList.add(bean)
                                    showSelectedImage(data)
                                    changeRightLayoutStatus()
                                }
                            }
                        }
                    } else {
                        currentUserList?.forEach { data1 ->
                            allUserList.forEach { data2 ->
                                if (data1.userId == data2.userId) {
                                    data2.clickEnable = true
                                }
                            }
                        }
                    }
                    userAddAdapter.notifyDataSetChanged()
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
        // The load is started only after the observer is registered, so the LOADING and SUCCESS
        // states it emits reach this screen.
        viewModel.getScheduleAllUser_2()
        allCustomerViewModel.addCustomerPartakeLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                val intent = Intent()
                // In product mode the set is copied into an ArrayList so it can go into the
                // intent; the overridden finish then writes the same set again.
                if (isProductMoreSelect) {
                    intent.putExtra("SELECTED_USER_LIST", ArrayList(selectProductList))
                } else {
                    intent.putExtra("SELECTED_USER_LIST", selectedPeopleList)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        cContactViewModel.addParticipant.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                val intent = Intent()
                intent.putExtra("CHANGE_PEOPLE", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        saleViewModel.addSaleParticipantsLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                val intent = Intent()
                // This branch reports a boolean true under SELECTED_USER_LIST instead of a list,
                // so the caller only learns that a change happened.
                intent.putExtra("SELECTED_USER_LIST", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        contractViewModel.contractAddParticipant.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                val intent = Intent()
                intent.putExtra("CHANGE_PEOPLE", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    private fun showSelectedImage(userData: UserData) {
        val params = LinearLayout.LayoutParams(75, 75)
        params.weight = 1F
        val childLayout = LayoutInflater.from(this).inflate(R.layout.item_selected_header, findViewById<LinearLayout>(R.id.llUserAvatar), false)
        val avatarImg = childLayout.findViewById<ImageView>(R.id.ivUserAvatar)
        params.setMargins(6, 6, 6, 6)
        // The user id is stored as the view tag so deleteImage can find this avatar again with
        // findViewWithTag.
        childLayout.tag = userData.id
        Glide.with(this)
            .asBitmap()
            .circleCrop()
            .load(userData.avatar)
            .placeholder(R.mipmap.icon_defult_avatar)
            .into(avatarImg)
        // The count is checked before addView, so the strip gets a fixed width of 270 dp when the
        // seventh avatar is added and stays scrollable in its HorizontalScrollView.
        if (findViewById<LinearLayout>(R.id.llUserAvatar).childCount >= 6) {
            findViewById<LinearLayout>(R.id.llUserAvatar).layoutParams.width = DensityUtil.dp2px(270)
        }
        findViewById<LinearLayout>(R.id.llUserAvatar).addView(childLayout)

        // Delayed by 100 ms so the new child is laid out before scrolling; scrolling at once would
        // stop short of the new avatar.
        findViewById<LinearLayout>(R.id.llUserAvatar).postDelayed({
            findViewById<HorizontalScrollView>(R.id.horizontalScrollView).fullScroll(View.FOCUS_RIGHT)
        }, 100)
    }

    private fun deleteImage(userData: UserData) {
        // Looks up the avatar by the same id tag that showSelectedImage set.
        val deleteView = findViewById<LinearLayout>(R.id.llUserAvatar).findViewWithTag<View>(userData.id) as View
        findViewById<LinearLayout>(R.id.llUserAvatar).removeView(deleteView)
    }

    private fun initAdapter() {
        userAddAdapter = UserAddAdapter(this@PeopleAddActivity, allUserList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LetterTitleDecoration(LetterTitleDecoration.TitleAttributes(this)))
        userAddAdapter.setItemClickListener(object : UserAddAdapter.ItemClick {
            override fun onItemClick(position: Int, userData: UserData) {
                // Users locked through currentUserList cannot be toggled.
                if (userData.clickEnable) {
                    return
                }
                userData.isSelected = !userData.isSelected
                // The "click" payload lets the adapter do a partial rebind instead of a full one.
                userAddAdapter.notifyItemChanged(position, "click")
                // A new bean is built on every click, so removing it from the set only works if
                // ProductGoodsBean equality matches the bean added earlier.
                val bean = ProductGoodsBean(targetName = userData.realname
                    ?: "", targetId = userData.userId, targetType = "USER")
                if (userData.isSelected) {
                    showSelectedImage(userData)
                    selectedPeopleList.add(userData)
                    selectProductList.add(bean)
                } else {
                    deleteImage(userData)
                    selectedPeopleList.remove(userData)
                    selectProductList.remove(bean)
                }
                changeRightLayoutStatus()
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = userAddAdapter
    }

    /**
     * Outside product mode the button turns pale and disabled once nothing is selected; in product
     * mode it stays enabled, so an empty selection can still be confirmed.
     */
    private fun changeRightLayoutStatus() {
        if (selectedPeopleList.size <= 0 && !isProductMoreSelect) {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
            titleBarRightLayout.isEnabled = false
        } else {
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
            titleBarRightLayout.isEnabled = true
        }
    }

    private fun initView() {
        if (isProductMoreSelect) {
            titleBarTitle.text = "选择人员"
        } else {
            when (pageType) {
                "REPORT_CC" -> titleBarTitle.text = "添加抄送人"
                "REPORT_TASTER" -> titleBarTitle.text = "添加审阅人"
                "PRINCIPAL" -> titleBarTitle.text = "添加负责人"
                "SALE_CHANGE" -> titleBarTitle.text = "编辑参与人"
                else -> titleBarTitle.text = "添加参与人"
            }
        }
        titleBarRightTxt.text = "确认"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        titleBarRightLayout.isEnabled = false
        // Product mode just finishes, and the overridden finish supplies the result; the other
        // modes branch on WHERE_FROM.
        titleBarRightLayout.setOnClickListener {
            if (isProductMoreSelect) {
                finish()
                return@setOnClickListener
            }
            if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_CUSTOMER) {
                // The ids are joined with a trailing comma, so users 3 and 8 give "3,8,".
                var ids = ""
                for (item in selectedPeopleList) {
                    ids += item.userId.toString() + ","
                }
                // No request is sent here; the observer on addCustomerPartakeLiveData sets the
                // result and finishes when the call succeeds.
                allCustomerViewModel.addCustomerPartake(ids, intent.getStringExtra(CUSTOMER_ID)!!)
            } else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_C_CONTACT) {
                var ids = ""
                for (item in selectedPeopleList) {
                    ids += item.userId.toString() + ","
                }
                // With nothing selected the screen closes without sending a request and without
                // setting a result.
                if (ids.isEmpty()) {
                    finish()
                    return@setOnClickListener
                }
                cContactViewModel.addCContactParticipant(intent.getStringExtra(C_CONTACT_ID)!!, ids)
            } else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_SELA) {
                var ids = ""
                for (item in selectedPeopleList) {
                    ids += item.userId.toString() + ","
                }
                saleViewModel.addSalePart(intent.getStringExtra(SALE_ID)!!, ids)
            } else if (intent.getStringExtra(WHERE_FROM) != null && intent.getStringExtra(WHERE_FROM) == FROM_CONTRACT) {
                var ids = ""
                for (item in selectedPeopleList) {
                    ids += item.userId.toString() + ","
                }
                if (ids.isEmpty()) {
                    finish()
                    return@setOnClickListener
                }
                contractViewModel.addContractParticipant(intent.getStringExtra(CONTRACT_ID)!!, ids)
            } else {
                // When WHERE_FROM is absent or unmatched, the chosen users go straight back to the
                // caller.
                val intent = Intent()
                intent.putExtra("SELECTED_USER_LIST", selectedPeopleList)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<AppCompatTextView>(R.id.atvSearch).setOnClickListener { gotoSearchPage() }
        findViewById<TextView>(R.id.tvSearchEmpty).setOnClickListener { gotoSearchPage() }
    }

    private fun gotoSearchPage() {
        // The search page gets the whole sorted list, and its pick comes back in onActivityResult
        // under TAG_PAGE_SEARCH_USER.
        val intent = Intent(this, PeopleSearchActivity::class.java)
        intent.putExtra("ALL_USER_LIST", allUserList)
        startActivityForResult(intent, TAG_PAGE_SEARCH_USER)
    }

    /**
     * 获取拼音首字母
     *
     * @param data 数据集合
     */
    private fun getPeopleFirstLetter(data: List<UserData>): MutableList<UserData> {
        val pinyinData: MutableList<UserData> = ArrayList<UserData>()
        // 获取拼音做排序
        for (i in data.indices) {
            // Pinyin joins the syllables with commas, so the name parts can be split below.
            val pinyin: String = Pinyin.toPinyin(data[i].realname, ",")
            // Takes the first letter of each syllable; joinToString puts ", " between them, which
            // replace then removes. "zhang,san" gives "zs", then "ZS". An empty realname gives an
            // empty initial and is grouped under "#".
            val inited = pinyin.split(",").joinToString(transform = { it -> it.take(1) }).replace(", ", "")
            // Uses the default locale, while the letter below uses Locale.ROOT.
            val name: String = inited.uppercase(Locale.getDefault())
            data[i].initial = name
            // The group letter is the first character of the whole pinyin string, so "zhang,san"
            // gives "Z"; anything outside A–Z, including an empty name, goes under "#".
            val initial = pinyin.take(1).uppercase(Locale.ROOT)
            if (initial.matches("[A-Z]".toRegex())) {
                data[i].letter = (initial)
            } else {
                data[i].letter = ("#")
            }
            // Fills in initial and letter on the incoming objects and returns those same objects
            // in a new list.
            pinyinData.add(data[i])
        }
        return pinyinData
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_PAGE_SEARCH_USER && resultCode == Activity.RESULT_OK) {
            val searchUser = data?.getParcelableExtra<UserData>("SEARCH_USER_DATA")
            // A pick that is locked or already selected is ignored, so the same user is never
            // added twice this way.
            if (!searchUser?.clickEnable!! && !searchUser.isSelected) {
                // Toggles the matching row by id so the list matches the search result; its bean
                // is added only in product mode.
                for ((index, item) in allUserList.withIndex()) {
                    if (item.id == searchUser.id) {
                        val bean = ProductGoodsBean(targetName = item.realname
                            ?: "", targetId = item.userId, targetType = "USER")
                        item.isSelected = !item.isSelected
                        userAddAdapter.notifyItemChanged(index, "click")
                        if (isProductMoreSelect) {
                            selectProductList.add(bean)
                        }
                    }
                }
                searchUser.isSelected = !searchUser.isSelected
                // Adds the instance returned by the search page, not the matching item from
                // allUserList.
                selectedPeopleList.add(searchUser)
                showSelectedImage(searchUser)
                changeRightLayoutStatus()
            }
        }
    }

    /**
     * In product mode every finish, including the confirm click and the request observer, writes
     * the current product set as the result first.
     */
    override fun finish() {
        if (isProductMoreSelect) {
            productGoodsResult()
        }
        super.finish()
    }

    // 返回到上一个页面
    private fun productGoodsResult() {
        val intent = Intent()
        // Copies the LinkedHashSet into an ArrayList, which keeps the selection order for the
        // parcelable extra.
        intent.putParcelableArrayListExtra("SELECTED_USER_LIST", ArrayList(selectProductList))
        setResult(Activity.RESULT_OK, intent)
    }

    companion object {
        /**
         * The FROM_* values are matched against the WHERE_FROM extra to choose the confirm-click
         * branch; the *_ID keys name the extras sent with each request.
         */
        const val FROM_CUSTOMER = "FROM_CUSTOMER"
        const val FROM_SELA = "FROM_SELA"
        const val FROM_CONTRACT = "FROM_CONTRACT"
        const val FROM_C_CONTACT = "FROM_C_CONTACT"
        const val WHERE_FROM = "WHERE_FROM"
        const val CUSTOMER_ID = "CUSTOMER_ID"
        const val C_CONTACT_ID = "C_CONTACT_ID"
        const val SALE_ID = "SALE_ID"
        const val CONTRACT_ID = "CONTRACT_ID"
        const val PRODUCT_MORE_SELECT = "product_more_select"// 是否产品多选
        const val SELECTED_CURRENT_USER_LIST = "SELECTED_CURRENT_USER_LIST"
        /**
         * Request code for the search page; onActivityResult only reacts to this code together
         * with RESULT_OK.
         */
        const val TAG_PAGE_SEARCH_USER = 10006
    }
}
