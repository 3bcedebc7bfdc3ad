/*
 * Shows a form that creates a customer, or edits one when a CustomerDetail arrives in the intent,
 * and sends it through AllCustomerViewModel. onCreate reads the extras and then runs initModel,
 * initAdapter, initView and initEdit in that order. initAdapter must come before initView, because
 * editCustomer and canSave use the lateinit contactTypeAdapter. The form values live in the
 * activity's string fields: pickers write them, editCustomer fills them from the passed customer,
 * and submitCustomer reads the EditTexts into them before validating and sending. canSave turns
 * the save button on and off as inputs change. Both duplicate checks share one LiveData and use
 * isCreateCustomer to tell the results apart.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.network.Status.SUCCESS
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Area
import com.ixbebex.crm.entity.ContactTypeData
import com.ixbebex.crm.entity.CustomerDetail
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.RefreshCustomerList
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.interfaces.CustomClickListener
import com.ixbebex.crm.ui.marketing.customer.adapter.ContactTypeAdapter
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.viewmodel.CommonViewModel
import kotlinx.android.synthetic.main.activity_add_customer.*
import org.greenrobot.eventbus.EventBus

class AddCustomerActivity : BaseTitleActivity() {

    /**
     * Non-null means edit mode: editCustomer fills the form from it, its id becomes customerId,
     * and closeListener finishes without asking.
     */
    var customerInfo: CustomerDetail? = null
    /**
     * Read from the FROM_SEA extra. When true, the person-in-charge row is hidden and neither
     * canSave nor submitCustomer requires a leader. The flag is also passed to every view model
     * call that adds, edits or checks duplicates.
     */
    private var fromSea = false
    /**
     * Stays empty while creating. editCustomer sets it from customerInfo.id, and submitCustomer
     * uses it to pick editCustomer over addCustomer.
     */
    private var customerId = ""
    private var name = ""
    /**
     * Public, unlike most of the fields around it, so code outside the class can set the picked
     * level. submitCustomer sends whatever this and the other public pickers' fields hold.
     */
    var levelId = ""
    var level = ""
    private var leaderId = ""
    private var leaderName = ""
    private var phone = ""
    var sourceId = ""
    var source = ""
    var tradeId = ""
    var trade = ""
    private var parentId = ""
    private var parentName = ""
    private var fax = ""
    private var mail = ""
    private var website = ""
    private var nation = ""
    var province = ""
    var city = ""
    var area = ""
    private var address = ""
    private var remark = ""
    var gender = ""
    /**
     * Type code that matches an entry in customerTypeList. initView sets it again to the same
     * value, and editCustomer replaces it with the stored customer's type.
     */
    var customerType = "PERSONAL"
    /**
     * First level of the area picker data, one Area per province, filled by the areaData observer.
     */
    val options1Items = arrayListOf<Area>()

    /**
     * Parallel to options1Items: options2Items[i] holds the city names of province i.
     */
    val options2Items: ArrayList<ArrayList<String>> = arrayListOf()

    /**
     * options3Items[i][j] holds the county names of city j in province i. For example, if province
     * 0 has two cities with 3 and 4 counties, options2Items[0] has 2 names and options3Items[0]
     * holds lists of 3 and 4 names.
     */
    val options3Items: ArrayList<ArrayList<ArrayList<String>>> = arrayListOf()
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }
    /**
     * Level, source and trade choices, each an ItemData of id string and name. They are appended
     * to when their requests succeed and are never cleared here.
     */
    val customerLevel = mutableListOf<ItemData>()
    val customerSource = mutableListOf<ItemData>()
    val customerTrade = mutableListOf<ItemData>()
    /**
     * Contact type choices as ItemData(code, name), loaded by getCustomerContractType in
     * initModel.
     */
    val contactTypeList = mutableListOf<ItemData>()
    /**
     * Records which duplicate check ran last: true for the customer-name check, false for the
     * contact check. The shared result observer reads it to pick its toast text and the search it
     * opens.
     */
    private var isCreateCustomer = true
    /**
     * The unknown entry has an empty type, so an empty gender maps to it. editCustomer skips the
     * lookup when gender is empty.
     */
    val genderList = mutableListOf(
        ItemData("MALE", "男"),
        ItemData("FEMALE", "女"),
        ItemData("", "未知")
    )
    /**
     * Maps type codes to display titles. editCustomer uses it to show the stored customer's type.
     */
    val customerTypeList = mutableListOf(
        ItemData("PERSONAL", "个人客户"),
        ItemData("COMPANY", "企业客户"),
        ItemData("GOVERNMENT", "政府事业单位")
    )

    /**
     * Holds the contact row whose duplicate check ran last, so the result observer can build the
     * detail screen's title, search and searchType from it.
     */
    private var contactTypeData: ContactTypeData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_customer)

        // Both extras are read before the init methods run, because initView and editCustomer
        // branch on them.
        fromSea = intent.getBooleanExtra(FROM_SEA, false)
        customerInfo = intent.getParcelableExtra(CUSTOMER_INFO)

        initModel()
        initAdapter()
        initView()
        initEdit()
    }

    /**
     * Backs contactTypeAdapter. The adapter is given this list, and submitCustomer and canSave
     * read the rows through mData.
     */
    private val contactTypeDataList: MutableList<ContactTypeData> = ArrayList()
    lateinit var contactTypeAdapter: ContactTypeAdapter


    /**
     * Builds the contact list, wires the per-row duplicate check, and seeds the list with one
     * empty phone row so the form starts with a contact entry.
     */
    private fun initAdapter() {
        contactTypeAdapter = ContactTypeAdapter(this, R.layout.layout_item_contact_type, contactTypeDataList)
        // Runs when a row asks for a duplicate check. It stores the row and clears
        // isCreateCustomer before the request, so the shared observer treats the answer as a
        // contact result. An empty contact only shows a toast, and no request is sent.
        contactTypeAdapter.setCheckCustomerNameCallBack {
            val contact = it.contact
            contactTypeData = it
            isCreateCustomer = false
            if(contact.isEmpty()){
                CallBack.errorToask("联系方式不能为空！")
            }else{
                showLoadingDialog("请稍后...")
                // Asks for up to 40 records of page 1. filterCustomerId carries the edited
                // customer's id, or an empty string when creating.
                allCustomerViewModel.checkCustomerNameRepeatDetail(
                    fromSea, mapOf(
                        "repeatType" to "CONTACT",//查重类型:CUSTOMER_NAME=客户名称，CONTACT=联系方式
                        "searchType" to it.code,//联系方式类型
                        "pageNo" to "1",
                        "search" to contact,
                        "pageSize" to "40",
                        "filterCustomerId" to (customerInfo?.id?.toString() ?: ""))
                )
            }
        }

        ctRecyclerView.layoutManager = LinearLayoutManager(this)
        ctRecyclerView.adapter = contactTypeAdapter
        // Clears before seeding so the list holds exactly one PHONE row with an empty contact
        // before editCustomer can add stored contacts.
        contactTypeDataList.clear()
        contactTypeDataList.add(
            ContactTypeData(
                "", "PHONE",
                "手机号"
            )
        )
        contactTypeAdapter.notifyDataSetChanged()
        // When the adapter invokes this listener, the list is hidden and the no-contact hint is
        // shown in its place.
        contactTypeAdapter.listener = {
            ctRecyclerView.visibility = View.GONE
            tvNoContactType.visibility = View.VISIBLE
        }
    }

    /**
     * Wires every control, pre-fills defaults, applies edit-mode values through editCustomer, and
     * then starts the dictionary and area requests.
     */
    @SuppressLint("RestrictedApi")
    private fun initView() {
        // keyboardEnable lets the immersive bar setup make room for the soft keyboard, so the
        // lower inputs stay reachable.
        ImmersionBar.with(this).keyboardEnable(true).init()
        titleBarTitle.text = "手动新建"
        titleBarRightTxt.text = "保存"
        tvCustomerType.text = "个人客户"
        customerType = "PERSONAL"
        if (fromSea) {
            relativeChargeUser.visibility = View.GONE
        }
        titleBarLeftLayout.setOnClickListener { closeListener() }
        // The save button starts grey and disabled. Only canSave, or editCustomer in edit mode,
        // turns it on.
        titleBarRightTxt.setTextColor(
            ContextCompat.getColor(
                this, R.color.no_select_text
            )
        )
        titleBarRightTxt.setOnClickListener(object : CustomClickListener() {
            // submitCustomer runs only when the listener reports isValid as true.
            override fun onSingleClick(isValid: Boolean) {
                if (isValid) {
                    submitCustomer()
                }
            }
        })
        titleBarRightTxt.isEnabled = false
        // The person in charge defaults to the cached current user. Without cached user data it
        // stays empty, and canSave keeps saving blocked unless fromSea is set.
        if (UserCacheUtil.getUserData() != null) {
            leaderId = UserCacheUtil.getUserId()
            leaderName = UserCacheUtil.getUserData()!!.realname ?: ""
            tvChargeName.text = leaderName
        }

        // If the remark box can scroll either way, the parent is told not to intercept, so a drag
        // scrolls the text instead of the page. The hold is released on ACTION_UP. Returning false
        // leaves the EditText's own touch handling unchanged.
        editCustomerDetail.setOnTouchListener { v, event ->
            if (editCustomerDetail.canScrollVertically(1) || editCustomerDetail.canScrollVertically(
                    -1
                )
            ) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }

            return@setOnTouchListener false
        }

        // Same scroll hand-off as the remark box, applied to the address box.
        editAddress.setOnTouchListener { v, event ->
            if (editAddress.canScrollVertically(1) || editAddress.canScrollVertically(
                    -1
                )
            ) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }

            return@setOnTouchListener false
        }


        // Keeps the character counter in step with the remark box. Past 2000 characters the
        // counter turns red and a toast appears on every further change. submitCustomer checks the
        // same limit again before sending.
        editCustomerDetail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    tvNum.text = "${s.length}"
                    if (s.length > 2000) {
                        tvNum.setTextColor(ContextCompat.getColor(this@AddCustomerActivity, R.color.c_FF4038))
                        tvSum.setTextColor(ContextCompat.getColor(this@AddCustomerActivity, R.color.c_FF4038))
                        ToastUtils.s(this@AddCustomerActivity, "备注超出字数限制，请修改")
                    } else {
                        tvNum.setTextColor(ContextCompat.getColor(this@AddCustomerActivity, R.color.c_999))
                        tvSum.setTextColor(ContextCompat.getColor(this@AddCustomerActivity, R.color.c_222222))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        //点击客户等级
        relativeCustomerLevel.setOnClickListener(
            CustomerLevelClickListener(this)
        )
        //点击选择客户来源
        relativeCustomerSource.setOnClickListener(
            AddCustomerSourceClickListener(this)
        )

        // Only non-empty text overwrites source, so clearing the field keeps the last typed or
        // picked value.
        et_manual_input_source.addTextChangedListenerEx(afterTextChanged = {
            if (!it.isNullOrEmpty()) {
                source = it.toString()
            }
        })
        //点击行业
        relativeIndustry.setOnClickListener(IndustryClickListener(this))

        // Same rule for trade: an emptied field leaves the previous value in place.
        et_industry.addTextChangedListenerEx(afterTextChanged = {
            if (!it.isNullOrEmpty()) {
                trade = it.toString()
            }
        })

        // Opens the people picker with the current leader preselected. The result comes back as
        // request 10006 in onActivityResult.
        relativeChargeUser.setOnClickListener {
            val intent = Intent(this, PeopleAddActivity2::class.java)
            intent.putExtra("SELECT_ID", leaderId)
            startActivityForResult(intent, 10006)
            canSave()
        }

        relativeCustomerAddress.setOnClickListener(
            CustomerCityClickListener(
                this
            )
        )
        tvAddContactType.setOnClickListener(
            ContactTypeClickListener(
                this
            )
        )
        llCustomerType.setOnClickListener(
            CustomerTypeClickListener(
                this
            )
        )
        llCustomerGender.setOnClickListener(
            GenderClickListener(
                this
            )
        )
        tv_check_customer_name.setOnClickListener {
            val customerName = editCustomerName.text.toString()
            // Set before the request so the shared observer reads the answer as a name check.
            isCreateCustomer = true
            if(customerName.isEmpty()){
                CallBack.errorToask("客户名称不能为空！")
            }else{
                showLoadingDialog("请稍后...")
                allCustomerViewModel.checkCustomerNameRepeatDetail(
                    fromSea, mapOf(
                        "repeatType" to "CUSTOMER_NAME",//查重类型:CUSTOMER_NAME=客户名称，CONTACT=联系方式
                        "pageNo" to "1",
                        "search" to customerName,
                        "pageSize" to "40",
                        "filterCustomerId" to (customerInfo?.id?.toString() ?: ""))
                )
            }
        }

        // Runs after the defaults above so that, in edit mode, the stored customer's values
        // replace them.
        editCustomer()
        allCustomerViewModel.getCustomerSource()
        allCustomerViewModel.getCustomerLevel()
        allCustomerViewModel.getCustomerTrade()
        commonViewModel.getAreaData_2()
    }

    /**
     * Registers every LiveData observer. Each dictionary observer appends data only on SUCCESS and
     * ignores other statuses. The add and edit observers post refresh events and close the screen.
     */
    private fun initModel() {
        allCustomerViewModel.customerLevelLiveData.observe(this,
            Observer {
                when (it.status) {
                    SUCCESS -> {
                        it.data?.let { it1 ->
                            for (customerLevelData in it1) {
                                customerLevel.add(
                                    ItemData(
                                        customerLevelData.id.toString(),
                                        customerLevelData.name
                                    )
                                )
                            }
                        }
                    }
                    else -> {

                    }
                }
            })
        allCustomerViewModel.customerSourceLiveData.observe(this,
            Observer {
                when (it.status) {
                    SUCCESS -> {
                        it.data?.let { it1 ->
                            for (customerLevelData in it1) {
                                customerSource.add(
                                    ItemData(
                                        customerLevelData.id.toString(),
                                        customerLevelData.name
                                    )
                                )
                            }
                        }
                    }
                    else -> {

                    }
                }
            })
        allCustomerViewModel.customerTradeLiveData.observe(this,
            Observer {
                when (it.status) {
                    SUCCESS -> {
                        it.data?.let { it1 ->
                            for (customerLevelData in it1) {
                                customerTrade.add(
                                    ItemData(
                                        customerLevelData.id.toString(),
                                        customerLevelData.name
                                    )
                                )
                            }
                        }
                    }
                    else -> {

                    }
                }
            })

        commonViewModel.areaData.observe(this,
            Observer {
                if (it.data != null) {
                    // Rebuilds nothing. Each emission appends its provinces and their city and
                    // county name lists to the three option lists, keeping the same index across
                    // them.
                    options1Items.addAll(it.data!!)

                    for (areaData in it.data!!) {
                        val cityList = arrayListOf<String>()//该省的城市列表（第二级）
                        val countyList = arrayListOf<ArrayList<String>>()//该省各城市的地区列表（第三级）

                        for (cityData in areaData.children) {
                            cityList.add(cityData.name)//添加城市
                            val county = arrayListOf<String>()//该城市的所有地区列表
                            county.addAll(cityData.children.map { it1 -> it1.name })//添加该城市所有地区数据
                            countyList.add(county)//添加该省所有地区数据
                        }
                        options2Items.add(cityList)
                        options3Items.add(countyList)
                    }
                }
            })

        allCustomerViewModel.addCustomerDetailLiveData.observe(this,
            Observer {
                when (it.status) {
                    SUCCESS -> {
                        // A plain add refreshes only the list. The sea add and the edit below also
                        // post RefreshCustomerDetail.
                        EventBus.getDefault().post(RefreshCustomerList())
                        finish()
                    }
                    else -> {

                    }
                }
            })

        allCustomerViewModel.addSeaCustomerDetailLiveData.observe(this,
            Observer {
                when (it.status) {
                    SUCCESS -> {
                        EventBus.getDefault().post(RefreshCustomerList())
                        EventBus.getDefault().post(RefreshCustomerDetail())
                        finish()
                    }
                    else -> {

                    }
                }
            })
        allCustomerViewModel.editCustomerLiveData.observe(this,
            Observer {
                when (it.status) {
                    SUCCESS -> {
                        EventBus.getDefault().post(RefreshCustomerDetail())
                        EventBus.getDefault().post(RefreshCustomerList())
                        finish()
                    }
                    else -> {

                    }
                }
            })
        allCustomerViewModel.contactTypeData.observe(this,
            Observer {
                when (it.status) {
                    SUCCESS -> {
                        if (it.data != null) {
                            it.data!!.forEach { contactType ->
                                contactTypeList.add(ItemData(contactType.code, contactType.name))
                            }

                        }
                    }
                    else -> {}
                }
            })
        // The contact-type request is made here, after its observer is registered above.
        allCustomerViewModel.getCustomerContractType()

        // Shared result of both duplicate checks. An empty or missing record list shows the server
        // message, or a fallback chosen by isCreateCustomer. Otherwise it opens
        // CheckCustomerNameDetailActivity with the matching search.
        allCustomerViewModel.checkCustomerNameRepeatDetailLiveData.observe(this, Observer {
            when(it.status){
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    if (it.data?.records.isNullOrEmpty()){
                        CallBack.errorToask(it.message?:if (isCreateCustomer) "无客户重名！" else "无重复联系方式客户！")
                    }else{
                        if(isCreateCustomer){
                            // The name search is read from the name field when the answer arrives,
                            // not from the text that was sent.
                            startActivity(Intent(this, CheckCustomerNameDetailActivity::class.java).putExtra("fromSea",fromSea).putExtra("title",editCustomerName.text.toString()).putExtra("search",editCustomerName.text.toString()).putExtra("repeatType","CUSTOMER_NAME").putExtra("customerId",customerInfo?.id?.toString()?:""))
                        }else{
                            startActivity(Intent(this, CheckCustomerNameDetailActivity::class.java).putExtra("fromSea",fromSea).putExtra("title","${contactTypeData?.name}：${contactTypeData?.contact}").putExtra("search",contactTypeData?.contact).putExtra("searchType",contactTypeData?.code).putExtra("repeatType","CONTACT").putExtra("customerId",customerInfo?.id?.toString()?:""))
                        }
                    }
                }
                // On error only the loading dialog is closed. Any other status leaves it showing.
                Status.ERROR -> {
                    dismissLoadingDialog()
                }
                else -> {}
            }
        })
    }

    /**
     * Handles only request 10006 with RESULT_OK. The first selected user becomes the leader. A
     * null or empty list leaves the current leader unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10006) {
                val selectedList: ArrayList<UserInfoClick>? =
                    data?.getParcelableArrayListExtra("SELECTED_USER_LIST")
                if (selectedList != null && selectedList.size > 0) {
                    leaderId = selectedList[0].id
                    leaderName = selectedList[0].realname
                    tvChargeName.text = selectedList[0].realname
                    canSave()
                }
            }
        }
    }

    /**
     * Copies the EditTexts into the fields and then validates in order: customer type, name,
     * leader (skipped when fromSea), at least one row with a non-empty contact, and remark length
     * up to 2000. The first failure shows a toast and nothing is sent. For example, with name "A",
     * an empty leaderId and fromSea false, only the leader toast appears.
     */
    private fun submitCustomer() {

        name = editCustomerName.editableText.toString()
        // Phone, fax, mail and website are cleared on every submit. Contact data reaches the view
        // model only through contactTypeAdapter.mData.
        phone = ""
        fax = ""
        mail = ""
        website = ""
        address = editAddress.editableText.toString()
        remark = editCustomerDetail.editableText.toString()

        var hasContactType = false

        if (customerType.isEmpty()) {
            ToastUtils.s(this, "请选择客户类型")
            return
        }

        // Rows are only counted as contacts when their text is filled. canSave, by contrast,
        // counts rows of any content.
        if (contactTypeAdapter.mData.size > 0) {
            for (contactType in contactTypeAdapter.mData) {
                if (contactType.contact.isNotEmpty()) {
                    hasContactType = true
                    break
                }
            }
        }

        if (name != "") {
            if (leaderId == "" && !fromSea) {
                ToastUtils.s(this, "请选择负责人")
            } else {
                if (hasContactType) {
                    if (remark.length > 2000) {
                        ToastUtils.s(this, "备注超出字数限制，请修改")
                    } else {
                        // An empty customerId means create mode and an addCustomer call; otherwise
                        // editCustomer updates that id.
                        if (customerId == "") {
                            if (fromSea) {
                                allCustomerViewModel.addCustomer(
                                    name,
                                    levelId,
                                    level,
                                    leaderId,
                                    leaderName,
                                    phone,
                                    sourceId,
                                    source,
                                    tradeId,
                                    trade,
                                    parentId,
                                    parentName,
                                    fax,
                                    mail,
                                    website,
                                    nation,
                                    province,
                                    city,
                                    area,
                                    address,
                                    remark,
                                    fromSea,
                                    customerType,
                                    gender,
                                    contactTypeAdapter.mData
                                )
                            } else {
                                allCustomerViewModel.addCustomer(
                                    name,
                                    levelId,
                                    level,
                                    leaderId,
                                    leaderName,
                                    phone,
                                    sourceId,
                                    source,
                                    tradeId,
                                    trade,
                                    parentId,
                                    parentName,
                                    fax,
                                    mail,
                                    website,
                                    nation,
                                    province,
                                    city,
                                    area,
                                    address,
                                    remark,
                                    fromSea,
                                    customerType,
                                    gender,
                                    contactTypeAdapter.mData
                                )
                            }
                        } else {
                            if (fromSea) {
                                // In the edit calls, "0" in leaderId, sourceId, tradeId or
                                // parentId is sent as an empty string; levelId is sent as it
                                // stands. For example, tradeId "0" becomes "".
                                allCustomerViewModel.editCustomer(
                                    customerId,
                                    name,
                                    levelId,
                                    level,
                                    if (leaderId == "0") "" else leaderId,
                                    leaderName,
                                    phone,
                                    if (sourceId == "0") "" else sourceId,
                                    source,
                                    if (tradeId == "0") "" else tradeId,
                                    trade,
                                    if (parentId == "0") "" else parentId,
                                    parentName,
                                    fax,
                                    mail,
                                    website,
                                    nation,
                                    province,
                                    city,
                                    area,
                                    address,
                                    remark,
                                    fromSea,
                                    customerType,
                                    gender,
                                    contactTypeAdapter.mData
                                )
                            } else {
                                allCustomerViewModel.editCustomer(
                                    customerId,
                                    name,
                                    levelId,
                                    level,
                                    if (leaderId == "0") "" else leaderId,
                                    leaderName,
                                    phone,
                                    if (sourceId == "0") "" else sourceId,
                                    source,
                                    if (tradeId == "0") "" else tradeId,
                                    trade,
                                    if (parentId == "0") "" else parentId,
                                    parentName,
                                    fax,
                                    mail,
                                    website,
                                    nation,
                                    province,
                                    city,
                                    area,
                                    address,
                                    remark,
                                    fromSea,
                                    customerType,
                                    gender,
                                    contactTypeAdapter.mData
                                )
                            }
                        }
                    }
                } else {
                    ToastUtils.s(this, "请输入联系方式")
                }
            }
        } else {
            ToastUtils.s(this, "请输入客户名称")
        }
    }

    /**
     * Does nothing unless customerInfo is set. It fills the fields and views from the stored
     * customer, enables saving at once, and locks the customer type and the person in charge.
     */
    private fun editCustomer() {
        customerInfo?.let {
            titleBarRightTxt.isEnabled = true
            titleBarRightTxt.setTextColor(
                ContextCompat.getColor(
                    this, R.color.select_text
                )
            )
            customerId = it.id.toString()
            name = it.name
            leaderId = it.leaderId
            leaderName = it.leaderName
            level = it.level
            // The ids are taken through toString(), which is why submitCustomer's edit branch
            // treats "0" as no selection.
            levelId = it.levelId.toString()
            source = it.source
            sourceId = it.sourceId.toString()
            trade = it.trade
            tradeId = it.tradeId.toString()
            parentId = it.parentId.toString()
            nation = it.nation
            province = it.province
            city = it.city
            area = it.area
            address = it.address
            remark = it.remark
            customerType = it.type
            customerTypeList.forEach {
                if (it.type == customerType) {
                    tvCustomerType.text = it.title
                }
            }
            // The type cannot be changed while editing. The gender row and its divider are shown
            // only for PERSONAL customers.
            tvCustomerType.isEnabled = false
            if (customerType == "PERSONAL") {
                viewDivider.visibility = View.VISIBLE
                llCustomerGender.visibility = View.VISIBLE
            } else {
                viewDivider.visibility = View.GONE
                llCustomerGender.visibility = View.GONE
            }
            gender = it.gender

            if (gender.isNotEmpty()) {
                genderList.forEach { gender1 ->
                    if (gender1.type == gender) {
                        tvGender.text = gender1.title
                    }
                }
            }
            // The contact list is shown and given the stored contacts only when there is at least
            // one. Otherwise it keeps the seeded phone row.
            if (it.contactInfoList != null && it.contactInfoList!!.isNotEmpty()) {
                ctRecyclerView.visibility = View.VISIBLE
                tvNoContactType.visibility = View.GONE
                contactTypeAdapter.addListData(it.contactInfoList!!.toMutableList(), true)
            }
            editCustomerName.setText(name)
            tvCustomerLevel.text = level
            tvChargeName.setTextColor(ContextCompat.getColor(this, R.color.c_999))
            tvChargeName.text = leaderName
            // The leader is shown greyed, and both the label and its row are disabled, so the
            // leader cannot be changed while editing.
            tvChargeName.isEnabled = false
            tvCustomerSource.text = source
            tvIndustry.text = trade
            // The three parts are joined with no separator. For example, "A", "B" and "C" show as
            // "ABC".
            tvCustomerAddress.text = province + city + area
            editAddress.setText(address)
            editCustomerDetail.setText(remark)
            relativeChargeUser.isEnabled = false
            titleBarTitle.text = "编辑客户"
        }
    }

    /**
     * Caps the customer name at 50 characters and re-runs canSave on every change, so the save
     * button follows the name field.
     */
    private fun initEdit() {
        editCustomerName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        editCustomerName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                canSave()
            }

        })
    }

    /**
     * Edit mode closes at once. In create mode it refreshes name, address and remark from the
     * inputs and closes only if every tracked field is empty; otherwise it asks first.
     */
    private fun closeListener() {
        if (customerInfo != null) {
            finish()
        } else {
            name = editCustomerName.editableText.toString()
            address = editAddress.editableText.toString()
            remark = editCustomerDetail.editableText.toString()

            if (name == "" && levelId == "" && level == "" && leaderId == "" && leaderName == "" && phone == "" && sourceId == "" && source == "" && tradeId == "" && trade == "" && parentId == "" && parentName == "" && fax == "" && mail == "" && website == "" && nation == "" && province == "" && city == "" && area == "" && address == "" && remark == "") {
                finish()
            } else {
                // In the XPopup confirm dialog, the cancel listener finishes the screen and the
                // confirm listener does nothing, so that choice just closes the dialog and keeps
                // the form.
                XPopup.Builder(this).asConfirm(
                    "",
                    resources.getString(R.string.close_dialog),
                    "确认取消", "继续编辑",
                    OnConfirmListener { },
                    OnCancelListener {
                        finish()
                    },
                    false, R.layout.dialog_layout
                ).show()
            }
        }
    }

    /**
     * super is not called, so back presses close the screen only through closeListener's rules.
     */
    override fun onBackPressed() {
        closeListener()
    }

    /**
     * Enables save when customer type and name are set and at least one contact row exists.
     * Outside sea mode a leaderId is also needed. For example, with fromSea false, name "X", one
     * empty phone row and leaderId "12", saving is enabled, but submitCustomer then asks for a
     * contact because the row is empty.
     */
    fun canSave() {
        name = editCustomerName.editableText.toString()

        if (fromSea) {
            if (customerType.isNotEmpty() && name != "") {
                if (contactTypeAdapter.mData.size > 0) {
                    titleBarRightTxt.isEnabled = true
                    titleBarRightTxt.setTextColor(
                        ContextCompat.getColor(
                            this, R.color.select_text
                        )
                    )
                } else {
                    titleBarRightTxt.isEnabled = false
                    titleBarRightTxt.setTextColor(
                        ContextCompat.getColor(
                            this, R.color.no_select_text
                        )
                    )
                }
            } else {
                titleBarRightTxt.isEnabled = false
                titleBarRightTxt.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.no_select_text
                    )
                )
            }
        } else {
            if (customerType.isNotEmpty() && name != "") {
                if (contactTypeAdapter.mData.size > 0 && leaderId != "") {
                    titleBarRightTxt.isEnabled = true
                    titleBarRightTxt.setTextColor(
                        ContextCompat.getColor(
                            this, R.color.select_text
                        )
                    )
                } else {
                    titleBarRightTxt.isEnabled = false
                    titleBarRightTxt.setTextColor(
                        ContextCompat.getColor(
                            this, R.color.no_select_text
                        )
                    )
                }
            } else {
                titleBarRightTxt.isEnabled = false
                titleBarRightTxt.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.no_select_text
                    )
                )
            }
        }

    }

    /**
     * On ACTION_DOWN, a touch outside the focused EditText hides the keyboard and clears that
     * field's focus. The touch is still passed on, so the tapped view gets it as usual.
     */
    @SuppressLint("RestrictedApi")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm != null) {
                    assert(v != null)
                    KeyboardUtils.hideSoftInput(v!!)
                    editText?.clearFocus()
                }
            }
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * The last focused EditText seen by isShouldHideInput, kept so its focus can be cleared after
     * the keyboard is hidden.
     */
    var editText: EditText? = null

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. Edges count as outside because the comparisons are strict. For example, with an
     * EditText at left 0, top 200, width 300 and height 100, a touch at (100, 250) keeps the
     * keyboard and one at (100, 350) hides it.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            editText = v
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return if (event.x > left && event.x < right
                && event.y > top && event.y < bottom
            ) {
                // 点击的是输入框区域，保留点击EditText的事件
                false
            } else {
                true
            }
        }
        // A focused view that is not an EditText, or no focus at all, never hides the keyboard.
        return false
    }

    companion object {
        /**
         * CUSTOMER_INFO and FROM_SEA are the intent extra keys read in onCreate.
         */
        const val CUSTOMER_INFO = "CUSTOMER_INFO"
        const val SUPER_CUSTOMER = 2003
        const val FROM_SEA = "FROM_SEA"
    }
}
