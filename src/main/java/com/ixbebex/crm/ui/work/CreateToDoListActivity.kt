package com.ixbebex.crm.ui.work

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CreateToDoDetail
import com.ixbebex.crm.entity.CustomerBusinessModel
import com.ixbebex.crm.entity.RefreshToDo
import com.ixbebex.crm.entity.RemindEntity
import com.ixbebex.crm.entity.SelectBean
import com.ixbebex.crm.entity.ToDoDetail
import com.ixbebex.crm.location.MapLocationActivity
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.home.PeopleSelectedActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.sale.SaleViewModel
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.viewmodel.ContractViewModel
import com.ixbebex.crm.viewmodel.WorkViewModel

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedList

import org.greenrobot.eventbus.EventBus

/**新建/编辑待办事项*/
class CreateToDoListActivity : BaseTitleActivity() {

    /**
     * Scoped to this activity through ViewModelProvider, so one WorkViewModel instance serves the
     * add, update and customer-business observers.
     */
    private val workViewModel by lazy {
        ViewModelProvider(this).get(WorkViewModel::class.java)
    }
    /**
     * Only read by the customer-business observer; while it is null or hidden, fetched results are
     * ignored.
     */
    var customerBusinessDialog: CustomerBusinessDialog? = null
    /**
     * Set in edit mode from the item's relationCode and cleared when the business switch is turned
     * off.
     */
    var customerBusinessModel: CustomerBusinessModel? = null
    /**
     * Read from the BUSINESS_ID extra, with an empty string when the extra is absent, replaced by
     * the item's value in edit mode, and nulled when the business switch goes off.
     */
    var businessId: String? = null
    private var customerId: String? = null      //业务对应的客户Id
    /**
     * Holds the to-do's backlog time. It is formatted for tvDate and converted by
     * DateUtils.getDateToYMDHMS on save; edit mode and the time picker replace it with a new
     * Calendar rather than changing it in place.
     */
    private var startCalendar = Calendar.getInstance() //日历

    /**
     * Current reminder choice, whose type is sent as remind. It starts as the no-reminder entry,
     * which is also what getRemindText returns for an unrecognised type.
     */
    var selectedRemind = RemindEntity("不提醒", true, "UNREMIND")

    /**
     * Null for a new item; in edit mode it takes the item's id and is sent as id, so the update
     * names that item.
     */
    private var id_2: String? = null
    /**
     * Detail text, filled from the edited item or from the DETAIL result of the detail editor; its
     * length is checked against 5000 on save.
     */
    private var content: String? = null
    /**
     * Mirrors switchCompat through its change listener and is sent as 1 or 0.
     */
    private var force: Boolean = false
    /**
     * addr, latitude and longitude come from the map screen or the edited item, and the delete
     * icon resets all three to empty strings.
     */
    private var addr: String? = null

    private var latitude: String? = null
    private var longitude: String? = null

    private var businessName: String? = null   //关联业务的名称
    /**
     * Comma-joined ids of the linked items, e.g. "c1,c2". The save request carries these strings,
     * while the matching selection lists hold the id/name pairs handed to the picker screens.
     */
    private var contractIds: String? = null
    private var customerIds: String? = null
    private var chanceIds: String? = null

    /**
     * Participants in display order; their userId values become partakes on save, and the list is
     * passed to the people screens as a parcelable array list.
     */
    private val participantList = ArrayList<UserData>()//参与人列表
    /**
     * Each selection list is a lazily created LinkedList, so it can be put into an intent as a
     * Serializable extra for its picker.
     */
    private val customerSelectList by lazy {
        return@lazy LinkedList<SelectBean>()
    }
    private val contractSelectList by lazy {
        return@lazy LinkedList<SelectBean>()
    }
    private val salesChanceSelectList by lazy {
        return@lazy LinkedList<SelectBean>()
    }
    /**
     * The customer, sales-chance and contract view models are observed in initModel, and their
     * detail results overwrite the customer and business labels.
     */
    private val allCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }
    private val contractViewModel by lazy {
        ViewModelProvider(this).get(ContractViewModel::class.java)
    }
    private val saleViewModel by lazy {
        ViewModelProvider(this).get(SaleViewModel::class.java)
    }

    companion object {
        const val TODO_INFO = "TODO_INFO"                //待办事项信息
        const val BUSINESS_ID = "BUSINESS_ID"           //业务ID
        const val BUSINESS_TYPE = "BUSINESS_TYPE"         //业务类型:contract：合同
        const val BUSINESS_NAME = "BUSINESS_NAME"        //业务 名称
        const val CUSTOMER_ID = "CUSTOMER_ID"           //业务对应的客户Id
        const val CUSTOMER_NAME = "CUSTOMER_NAME"        //客户名称
    }

    /**
     * keyboardEnable is set before init so the immersion bar applies it. initView runs before
     * initModel, so the fields are seeded before any observer is attached or request is made.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_to_do_list_activity)
        val create = ImmersionBar.with(this)
        create.keyboardEnable(true)
        create.init()
        initView()
        initModel()
    }

    /**
     * 监听请求接口返回的数据
     */
    private fun initModel() {
        // The list goes to the dialog's adapter before either check, then ERROR also shows the
        // failure view and an empty list the no-data view.
        workViewModel.customerBusinessModelLiveData.observe(this) {
            customerBusinessDialog?.let { dialog ->
                if (dialog.isVisible) {
                    val customerBusinessAdapter = customerBusinessDialog?.customerBusinessAdapter
                    customerBusinessAdapter?.setList(it.data)
                    if (it.status == Status.ERROR) {
                        customerBusinessDialog?.showFailureView()
                    }
                    if (it.data?.isEmpty() == true) {
                        customerBusinessDialog?.showNoDataView()
                    }
                }
            }
        }
        // SUCCESS hides the loading dialog, posts RefreshToDo on the default EventBus and
        // finishes. ERROR only hides the dialog and leaves the screen open with its input. LOADING
        // shows the dialog with an empty message.
        workViewModel.addToDoDetailLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                EventBus.getDefault().post(RefreshToDo())
                finish()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
        }
        // Same handling as the add result, except that finish is called before RefreshToDo is
        // posted.
        workViewModel.updateToDoDetailLiveDoData.observe(this) {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                finish()
                EventBus.getDefault().post(RefreshToDo())
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
        }
        // Writes the fetched customer's name into tvCustomer; any other state or null data leaves
        // the label untouched.
        allCustomerViewModel.customerDetailLiveData.observe(
            this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let {
                    findViewById<TextView>(R.id.tvCustomer).text = it.name
                }
            }

        }

        // Sales-chance and contract details both write into tvCode and tvBusDetial, so whichever
        // result arrives last is what is shown.
        saleViewModel.saleDetailLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let {
                    findViewById<TextView>(R.id.tvCode).text = it.code
                    findViewById<TextView>(R.id.tvBusDetial).text = it.name
                }
            }

        }
        contractViewModel.contractDetailData.observe(this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let {
                    findViewById<TextView>(R.id.tvCode).text = it.code
                    findViewById<TextView>(R.id.tvBusDetial).text = it.name
                }
            }
        }
        // Runs after every observer is attached; the result reaches the dialog only if it is open
        // and visible at that moment.
        workViewModel.getCustomerBusinessModel()
    }

    /**
     * 界面UI
     */
    private fun initView() {
        //标题
        titleBarTitle.text = "创建待办事项"
        // The save button starts disabled and pale; canSave or edit mode enables it.
        titleBarRightTxt.text = "完成"
        titleBarRightLayout.isEnabled = false
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        findViewById<TextView>(R.id.tvDetail).hint = "详细描述"
        // Default start is one hour from now with the minute field cleared, e.g. 14:37 shows as
        // 15:00.
        startCalendar.add(Calendar.HOUR, 1)
        startCalendar.clear(Calendar.MINUTE)
        findViewById<TextView>(R.id.tvDate).text = DateUtils.getDateToWeekStr(startCalendar.time)
        findViewById<TextView>(R.id.tvNoticeTime).text = selectedRemind.name
        val switchCompat = findViewById<SwitchCompat>(R.id.switchCompat)
        // In create mode the forced switch cannot be toggled by tapping; edit mode makes it
        // clickable only for an item that was already forced.
        switchCompat.isClickable = false
        // Clearing the address uses empty strings rather than null, so the save request then
        // carries empty addr, latitude and longitude.
        findViewById<ImageView>(R.id.img_delete_address).setOnClickListener {
            findViewById<TextView>(R.id.tvAddress).text = ""
            addr = ""
            latitude = ""
            longitude = ""
            findViewById<ImageView>(R.id.img_delete_address).visibility = View.GONE
        }
        // Tints the track by state. The checked entry must come first, because the empty state
        // array matches every state; in the other order the grey color would always win.
        val switchThumbDrawable: Drawable = switchCompat.trackDrawable
        val thumbStates = arrayOf(
            intArrayOf(android.R.attr.state_checked), intArrayOf()
        )
        val thumbColors = intArrayOf(
            ContextCompat.getColor(this, R.color.c_5969FF),
            ContextCompat.getColor(this, R.color.c_9A9A9A)
        )
        DrawableCompat.setTintList(switchThumbDrawable, ColorStateList(thumbStates, thumbColors))


        // Same two-state tint for the business switch track.
        val switchBusiness = findViewById<SwitchCompat>(R.id.switchBusiness)
        val switchThumbDrawable2: Drawable = switchBusiness.trackDrawable
        val thumbStates2 = arrayOf(
            intArrayOf(android.R.attr.state_checked), intArrayOf()
        )
        val thumbColors2 = intArrayOf(
            ContextCompat.getColor(this, R.color.c_5969FF),
            ContextCompat.getColor(this, R.color.c_9A9A9A)
        )
        DrawableCompat.setTintList(switchThumbDrawable2, ColorStateList(thumbStates2, thumbColors2))

        //获取业务信息
        val type = intent?.getStringExtra(BUSINESS_TYPE) ?: ""
        // Missing extras become empty strings, so customerId is never null here and the check
        // below depends only on emptiness.
        businessId = intent?.getStringExtra(BUSINESS_ID) ?: ""
        customerId = intent?.getStringExtra(CUSTOMER_ID) ?: ""

        findViewById<TextView>(R.id.tvCustomer).text =
            intent?.getStringExtra(CUSTOMER_NAME) ?: ""
        // The prefilled customer also becomes the initial customerIds, which canSave requires
        // while the business switch is on.
        customerIds = customerId

        findViewById<LinearLayout>(R.id.linearBusiness).visibility = View.VISIBLE
        if (!customerId.isNullOrEmpty()) {
            // Seeds the customer picker's selection with the prefilled customer under the name
            // shown in tvCustomer.
            customerSelectList.add(SelectBean(customerId ?: "", findViewById<TextView>(R.id.tvCustomer).text.toString()))
        }

        // Only a type of exactly "contract" links a contract; any other value, including an empty
        // one, is treated as a sales chance.
        intent.getStringExtra(BUSINESS_NAME)?.let {
            if (type == "contract") {
                contractIds = businessId
                 findViewById<TextView>(R.id.tvBusDetial).text = it

                contractSelectList.add(SelectBean(contractIds ?: "", it))
            } else {
                chanceIds = businessId
                findViewById<TextView>(R.id.tvCustomerBus).text = it
                salesChanceSelectList.add(SelectBean(chanceIds ?: "", it))

            }
        }
        // Request code 999 is handled in onActivityResult, which reads the latitude, longitude and
        // address extras.
        findViewById<RelativeLayout>(R.id.relativeAddress).setOnClickListener {
            val intent = Intent(this, MapLocationActivity::class.java)
            startActivityForResult(intent, 999)
        }
        //编辑
        val toDoDetail =
            intent.getParcelableExtra<ToDoDetail>(
                TODO_INFO
            )
        toDoDetail?.let {
            titleBarTitle.text = "编辑待办事项"
            titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
            // Enabled at once because the existing item already has a title.
            titleBarRightLayout.isEnabled = true
            findViewById<AppCompatEditText>(R.id.aetContent).setText(it.title)
            id_2 = it.id
            addr = it.addr
            latitude = it.latitude
            // A relationCode of "CHANCE" gets the sales-chance label; any other code gets the
            // contract label.
            customerBusinessModel =
                CustomerBusinessModel(
                    it.relationCode,
                    if (it.relationCode == "CHANCE") "销售机会" else "合同"
                )
            businessId = it.businessId
            chanceIds = it.chanceIds
            contractIds = it.contractIds
            customerIds = it.customerIds
            content = it.content
            force = it.force == 1
            longitude = it.longitude
            startCalendar = DateUtils.getDateYMDHMStrToCalendar(it.backlogTime)
            selectedRemind = getRemindText(it.remind)
            // The TextWatcher is attached later in initView, so the setText above neither updates
            // the counter nor calls canSave; the counter is filled here instead.
            findViewById<AppCompatTextView>(R.id.atvNumber).text = it.title.length.toString()
            findViewById<TextView>(R.id.tvDate).text =
                DateUtils.getDateToWeekStr(startCalendar.time)
            findViewById<TextView>(R.id.tvNoticeTime).text = selectedRemind.name

            findViewById<TextView>(R.id.tvDetail).text = it.content

            findViewById<SwitchCompat>(R.id.switchCompat).isChecked = it.force == 1
            // A non-forced item shows the forced row at half opacity, and its switch stays
            // unclickable.
            findViewById<LinearLayout>(R.id.layout_is_mandatory).alpha =
                if (it.force == 1) 1.0f else 0.5f
            findViewById<SwitchCompat>(R.id.switchCompat).isClickable = it.force == 1

            findViewById<TextView>(R.id.tvAddress).text = it.addr
            findViewById<ImageView>(R.id.img_delete_address).visibility =
                if (it.addr.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Names are joined with trailing commas and the last comma is removed. A label of up
            // to 8 characters is shown whole, and so is a longer one for a single customer.
            // Otherwise it is cut to 8 characters plus a count suffix, e.g. "Alpha,Beta" (10
            // characters, 2 customers) becomes "Alpha,Be...等2人". A null list leaves an empty
            // label.
            customerSelectList.clear()
            var name: String? = ""
            it.customerList?.let {
                it.forEach {
                    name = name + it.name + ","
                    customerSelectList.add(SelectBean(it.id ?: "",it.name ?: ""))
                }
            }
            if (name?.isNotEmpty() == true) {
                name =
                    name?.substring(0, name!!.length - 1)
            }
            if (name!!.length in 0..8) {
                findViewById<TextView>(R.id.tvCustomer).text = name

            } else {
                val subName =
                    name!!.substring(0, 8)
                if (it.customerList != null && it.customerList.size == 1) {

                    findViewById<TextView>(R.id.tvCustomer).text = name
                } else {
                    findViewById<TextView>(R.id.tvCustomer).text =
                        "$subName...等${it.customerList?.size}人"
                }

            }


            // Sales chances follow the same 8-character rule with their own count suffix.
            salesChanceSelectList.clear()
            var sale: String? = ""
            it.saleChanceList?.forEach {
                sale = sale + it.name + ","
                salesChanceSelectList.add(SelectBean(it.id ?: "",it.name ?: ""))
            }

            if (sale?.isNotEmpty() == true) {
                sale =
                    sale?.substring(0, sale!!.length - 1)
            }
            if (sale!!.length in 0..8) {
                findViewById<TextView>(R.id.tvCustomerBus).text = sale
            } else {
                val subSale =
                    sale!!.substring(0, 8)
                if (it.saleChanceList != null && it.saleChanceList.size == 1) {

                    findViewById<TextView>(R.id.tvCustomerBus).text = sale
                } else {
                    findViewById<TextView>(R.id.tvCustomerBus).text =
                        "$subSale...等${it.saleChanceList?.size}个"
                }

            }

            // Contracts follow the same rule; their truncated form puts a space before the dots.
            contractSelectList.clear()
            var contract: String? = ""
            it.contractList?.forEach {
                contract = contract + it.name + ","
                contractSelectList.add(SelectBean(it.id ?: "",it.name ?: ""))
            }
            if (contract?.isNotEmpty() == true) {
                contract =
                    contract?.substring(0, contract!!.length - 1)
            }
            if (contract!!.length in 0..8) {
                val stateDate: CharSequence? = contract
                findViewById<TextView>(R.id.tvBusDetial).text = stateDate
            } else {
                val subContract =
                    contract!!.substring(0, 8)
                if (it.contractList != null && it.contractList.size == 1) {

                    findViewById<TextView>(R.id.tvBusDetial).text = contract
                } else {
                    val stateDate: CharSequence? =
                        "$subContract ...等${it.contractList?.size}个"
                    findViewById<TextView>(R.id.tvBusDetial).text =
                        stateDate

                }
            }
            // Participants are added only when the item has any. The joined real names are shown
            // whole up to 13 characters, or at any length for one person. Otherwise they are cut
            // to 13 characters plus a count suffix.
            if (it.backlogPartakeVoList.isNotEmpty()) {
                participantList.addAll(it.backlogPartakeVoList)
                if (participantList.isEmpty()) {
                    findViewById<TextView>(R.id.tvChargeUser).text = ""
                    findViewById<TextView>(R.id.tvChargeUser).hint = "添加参与人"
                } else {
                    val stateDate: CharSequence? =
                        participantList.joinToString(separator = "、") { userData ->
                            "${userData.realname}"
                        }
                    if (stateDate?.length in 0..13) {
                        findViewById<TextView>(R.id.tvChargeUser).text = stateDate

                    } else {
                        stateDate?.subSequence(0, 13)?.let {
                            val textStr =
                                if (participantList.size != 1) {
                                    "$it ...等${participantList.size}人"
                                } else {
                                    stateDate
                                }
                            findViewById<TextView>(R.id.tvChargeUser).text = textStr

                        }
                    }
                }
            }
        }
        // An over-long title is rejected first, then over-long content, each with a toast; neither
        // check disables the button.
        titleBarRightLayout.setOnClickListener {
            val texts =
                findViewById<AppCompatEditText>(R.id.aetContent).text
                    .toString()
            if (texts.length > 170)

                showShortToast(this, "待办事项标题不允许超过170个字")
            else if ((content?.length ?: 0) > 5000)

                showShortToast(this, "待办事项内容不允许超过5000个字")

            else {
                // The title is limited to 170 characters and the content to 5000, both counted as
                // String.length. customerId, relationCode and businessId are always sent as empty
                // strings. The linked items are sent as the comma-joined id strings.
                val todoDetail = CreateToDoDetail(
                    latitude = latitude,
                    customerId = "",
                    relationCode = "",
                    content = content,
                    title = findViewById<AppCompatEditText>(R.id.aetContent).text.toString(),
                    remind = selectedRemind.type,
                    partakes = ArrayList<String>(participantList.size).apply {
                        // partakes carries only userIds, in participantList order.
                        participantList.forEach {
                            add(it.userId)
                        }
                    },

                    businessId = "",
                    customerIds = customerIds,
                    chanceIds = chanceIds,
                    contractIds = contractIds,

                    backlogTime = DateUtils.getDateToYMDHMS(startCalendar.time),
                    force = if (force) 1 else 0,
                    id = id_2,
                    longitude = longitude,
                    addr = addr

                )
                val detail =
                    intent.getParcelableExtra<ToDoDetail>(
                        TODO_INFO
                    )

                if (detail == null) {
                    workViewModel.addToDoDetail(todoDetail)


                } else {
                    workViewModel.updateToDoDetail(todoDetail)

                }
            }
        }
        findViewById<AppCompatEditText>(R.id.aetContent).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
            // canSave runs on every edit so the button follows the title. The counter turns red
            // above 170 characters, the same limit the save tap enforces.
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    // 监听输入数字 是否可以保存
                    canSave(it)
                    if(editable.length>170)
                        findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor( ContextCompat.getColor(
                            this@CreateToDoListActivity,R.color.c_F0346E
                        ))
                    else
                        findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(ContextCompat.getColor(this@CreateToDoListActivity,R.color.c_666))

                    findViewById<AppCompatTextView>(R.id.atvNumber).text = "${editable.length}"

                }
            }
        })

        //开始时间
        findViewById<RelativeLayout>(R.id.relativeSelectDate).setOnClickListener {
            showStartTimePicker()
        }
        //选择提醒时间
        findViewById<RelativeLayout>(R.id.relativeNoticeTime).setOnClickListener(RemindClickListener(this))

        //关联商机
        findViewById<LinearLayout>(R.id.linearCustomerBus).setOnClickListener {
            // Request code 700; the current selections and chanceIds go to the picker with
            // multi-select enabled.
            val intent = Intent(this, SelectSalesOpportunityActivity::class.java)
            intent.putExtra("PAGE_TYPE", "CONTRACT_ADD")
            intent.putExtra("isMoreSelect", true)
            intent.putExtra("selectList", salesChanceSelectList as Serializable)
            intent.putExtra("ids", chanceIds)
            startActivityForResult(intent, 700)
        }
        //参与人
        findViewById<RelativeLayout>(R.id.relativeChargeUser).setOnClickListener {

            // A non-empty list opens the editing screen under request 10003, and an empty one
            // opens the add screen under 10004; the two results are read from different extras.
            if (participantList.size > 0) {
                val intent = Intent(this, PeopleSelectedActivity::class.java)
                intent.putExtra(
                    "PAGE_TYPE",
                    "PARTICIPANT"
                )
                intent.putParcelableArrayListExtra(
                    "SELECTED_CURRENT_USER_LIST",
                    participantList
                )
                startActivityForResult(intent, 10003)
            } else {
                val intent = Intent(this, PeopleAddActivity::class.java)
                intent.putExtra("PAGE_TYPE", "PARTICIPANT")
                intent.putParcelableArrayListExtra(
                    "SELECTED_CURRENT_USER_LIST",
                    participantList
                )
                startActivityForResult(intent, 10004)
            }


        }
        // The listener runs after the change, so canSave sees the new isChecked value. Turning the
        // switch off clears customerId, businessId, customerBusinessModel, the linked ids and
        // selections, and the three labels.
        findViewById<SwitchCompat>(R.id.switchBusiness).setOnCheckedChangeListener { _, isChecked ->
            canSave(findViewById<AppCompatEditText>(R.id.aetContent).text)

            // Turning the switch back on only shows the business row again; links cleared while it
            // was off are not restored.
            if (isChecked) {
                findViewById<LinearLayout>(R.id.linearBusiness).visibility = View.VISIBLE
            }
            else {
                customerId = null
                businessId = null
                customerBusinessModel = null
                customerIds = ""
                chanceIds = ""
                contractIds = ""
                customerSelectList.clear()
                salesChanceSelectList.clear()
                contractSelectList.clear()
                findViewById<TextView>(R.id.tvCustomer).text = ""
                findViewById<TextView>(R.id.tvCustomerBus).text = ""
                findViewById<TextView>(R.id.tvBusDetial).text = ""

            }
        }

        findViewById<LinearLayout>(R.id.linearCustomer).setOnClickListener {
            selectCustomer()
        }
        // Contracts are picked under request 102 with the current contractIds and selections.
        findViewById<LinearLayout>(R.id.LinearBusDetial).setOnClickListener {
            val intent = Intent(this, SelectNewContractActivity::class.java)
            intent.putExtra("ids", contractIds)
            intent.putExtra(
                "selectList",
                contractSelectList as Serializable
            )
            startActivityForResult(intent, 102)
        }
        //输入内容
        findViewById<RelativeLayout>(R.id.relativeDetail).setOnClickListener {
            // The current content goes out as DETAIL and comes back under request 1 with the same
            // key.
            val intent = Intent(this, ToDoDetailEditActivity::class.java)
            intent.putExtra("DETAIL", content)

            startActivityForResult(intent, 1)

        }
        // The forced switch drives only force; the save state is not rechecked.
        findViewById<SwitchCompat>(R.id.switchCompat).setOnCheckedChangeListener { _, isChecked ->
            force = isChecked
        }

        // While the title box can scroll, the parent is asked not to intercept touches, so drags
        // scroll the text instead of the page; the request is lifted on ACTION_UP. Returning false
        // lets the EditText still handle the event itself.
        findViewById<AppCompatEditText>(R.id.aetContent).setOnTouchListener { v, event ->
            when (v.id) {
                R.id.aetContent -> {
                    if (canVerticalScroll(findViewById(R.id.aetContent))) {
                        findViewById<AppCompatEditText>(R.id.aetContent).parent.requestDisallowInterceptTouchEvent(
                            true
                        );
                        if (event.action == MotionEvent.ACTION_UP) {
                            findViewById<AppCompatEditText>(R.id.aetContent).parent.requestDisallowInterceptTouchEvent(
                                false
                            );
                        }

                    }
                }
            }
            false

        }

    }

    /**
     * Compares the laid-out text height with the visible height inside the compound padding. A
     * zero difference means no scrolling. Otherwise the result is true when scrollY > 0 or scrollY
     * < difference - 1. For example, 400 px of text in a 200 px box gives 200, so scrollY 0
     * returns true. Text shorter than the box gives a negative difference, so scrollY 0 returns
     * false.
     */
    private fun canVerticalScroll(editText: EditText): Boolean {
        val scrollY = editText.scrollY;
        val scrollRange = editText.layout.height;
        val scrollExtent =
            editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom;
        val scrollDifference = scrollRange - scrollExtent;
        return if (scrollDifference == 0) {
            false
        } else (scrollY > 0
                || scrollY < scrollDifference - 1)
    }

    /**
     * 监听输入事件是否可以切换确定按钮状态
     */
    private fun canSave(editable: Editable?) {
        // With the business switch on, saving needs both a non-empty customerIds and a non-empty
        // title; with it off, only the title matters. Enabled and disabled states pair with the
        // blue and pale text colors. editable must be non-null, since it is dereferenced with !!.
        if (findViewById<SwitchCompat>(R.id.switchBusiness).isChecked) {
            if (!customerIds.isNullOrEmpty()) {
                if (editable!!.isNotEmpty()) {
                    titleBarRightLayout.isEnabled = true
                    titleBarRightTxt.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.c_5969FF
                        )
                    )
                }
                else
                {
                    titleBarRightLayout.isEnabled = false
                    titleBarRightTxt.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.c_CDD2FF
                        )
                    )
                }
            } else {
                titleBarRightLayout.isEnabled = false
                titleBarRightTxt.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.c_CDD2FF
                    )
                )
            }
        } else {
            if (editable!!.isNotEmpty()) {
                titleBarRightLayout.isEnabled = true
                titleBarRightTxt.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.c_5969FF
                    )
                )
            }
            else
            {
                titleBarRightLayout.isEnabled = false
                titleBarRightTxt.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.c_CDD2FF
                    )
                )
            }
        }

    }

    /**
     * 展示选择开始时间的时间选择器
     */
    private fun showStartTimePicker() {
        // Offers year, month, day, hour and minute, with no seconds, starting from startCalendar.
        // Confirming replaces both tvDate and startCalendar; cancelling leaves them as they were.
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            findViewById<TextView>(R.id.tvDate).text = DateUtils.getDateToWeekStr(date)
             startCalendar = Calendar.getInstance()
            startCalendar.time = date
        })//年 月 日 时 分
            .setDate(startCalendar)
            .setTimeSelectChangeListener { }
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .isDialog(true) //默认设置false ，内部实现将DecorView 作为它的父控件。
            .addOnCancelClickListener {}
            .setItemVisibleCount(7)//若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build()

        // In dialog mode the container is laid out again at full width with bottom gravity.
        val dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params
        // The window gets a slide animation, bottom gravity and a 0.3 dim only if it exists.
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f) //设置灰色背景0~1 0完全透明 1完全非透明
        }
        pvTime.show()

    }


    /**
     * 页面返回结果回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch runs only for RESULT_OK, so a cancelled screen changes nothing. Each
        // request code matches one screen started from initView or selectCustomer.
        if (resultCode == RESULT_OK) {
            // 10003 replaces the participants wholesale; a missing list empties them and brings
            // back the hint.
            if (requestCode == 10003) {
                val keyParticipant =
                    data?.getParcelableArrayListExtra<UserData>("CHANGE_USER_LIST")
                participantList.clear()
                if (keyParticipant != null) {
                    participantList.addAll(keyParticipant)
                }
                if (participantList.isEmpty()) {
                    findViewById<TextView>(R.id.tvChargeUser).text = ""
                    findViewById<TextView>(R.id.tvChargeUser).hint = "添加参与人"
                } else {
                    val stateDate: CharSequence? =
                        participantList.joinToString(separator = "、") { userData ->
                            "${userData.realname}"
                        }

                    if (stateDate?.length in 0..13) {
                        findViewById<TextView>(R.id.tvChargeUser).text = stateDate

                    } else {
                        stateDate?.subSequence(0, 13)?.let {
                            val textStr =
                                if (participantList.size != 1) {
                                    "$it ...等${participantList.size}人"
                                } else {
                                    stateDate
                                }
                            findViewById<TextView>(R.id.tvChargeUser).text = textStr

                        }
                    }
                }
            }
            // 10004 replaces the participants only when at least one was picked, so an empty or
            // missing result keeps the current list.
            if (requestCode == 10004) {
                val keyParticipant =
                    data?.getParcelableArrayListExtra<UserData>("SELECTED_USER_LIST")
                if (keyParticipant != null) {
                    if (keyParticipant.size > 0) {
                        participantList.clear()
                        participantList.addAll(keyParticipant)

                        if (participantList.isEmpty()) {
                            findViewById<TextView>(R.id.tvChargeUser).text = ""
                            findViewById<TextView>(R.id.tvChargeUser).hint = "添加参与人"
                        } else {
                            val stateDate: CharSequence? =
                                participantList.joinToString(separator = "、") { userData ->
                                    "${userData.realname}"
                                }
                            if (stateDate?.length in 0..13) {
                                findViewById<TextView>(R.id.tvChargeUser).text = stateDate

                            } else {
                                stateDate?.subSequence(0, 13)?.let {
                                    val textStr =
                                        if (participantList.size != 1) {
                                            "$it ...等${participantList.size}人"
                                        } else {
                                            stateDate
                                        }
                                    findViewById<TextView>(R.id.tvChargeUser).text = textStr
                                }
                            }
                        }
                    }
                }
            }
            // The customer selection list, label and customerIds are rebuilt from CUSTOMER_DATA
            // using the same 8-character label rule as edit mode.
            if (requestCode == 666) {
                customerSelectList.clear()
                var array: String? = ""
                var array2: String? = ""
                var size: Int = 0
                data?.getParcelableArrayListExtra<SelectBean>("CUSTOMER_DATA")?.let {
                    it.forEach {
                        array += it.id + ","
                        array2 += it.name + ","
                        size++
                        customerSelectList.add(it)
                    }

                }
                if (array2?.isNotEmpty() == true)
                    array2 =
                        array2?.substring(0, array2!!.length - 1)
                if (array2!!.length in 0..8) {
                    findViewById<TextView>(R.id.tvCustomer).text = array2

                } else {
                    val subArray2 =
                        array2!!.substring(0, 8)
                    if (size == 1) {
                        findViewById<TextView>(R.id.tvCustomer).text = array2

                    } else {
                        findViewById<TextView>(R.id.tvCustomer).text =
                            "$subArray2...等${size}人"
                    }
                }
                // customerIds is reset first and set only when ids came back; only then is tvCode
                // hidden and the save state rechecked.
                customerIds = ""
                if (array?.isNotEmpty() == true) {
                    array =
                        array?.substring(0, array!!.length - 1)
                    findViewById<TextView>(R.id.tvCode).visibility = View.GONE
                    customerIds = array
                    canSave(findViewById<AppCompatEditText>(R.id.aetContent).text)
                }
            }
            // If SALE_CHANCE_INFO is absent, the selection list is cleared but chanceIds and the
            // label keep their previous values.
            if (requestCode == 700) {
                salesChanceSelectList.clear()
                data?.let {
                    it.getParcelableArrayListExtra<SelectBean>("SALE_CHANCE_INFO")?.let {
                        var array: String? = ""
                        var array2: String? = ""
                        chanceIds = ""
                        var size: Int = 0
                        it.forEach {
                            array += it.id + ","
                            array2 += it.name + ","
                            size++
                            salesChanceSelectList.add(it)
                        }

                        if (array?.isNotEmpty() == true)
                            array =
                                array?.substring(0, array!!.length - 1)
                        if (array2?.isNotEmpty() == true)
                            array2 =
                                array2?.substring(0, array2!!.length - 1)
                        // chanceIds becomes the joined ids, e.g. ids a and b give "a,b".
                        chanceIds = array
                        if (array2!!.length in 0..8) {
                            findViewById<TextView>(R.id.tvCustomerBus).text = array2


                        } else {
                            val subArray2 =
                                array2!!.substring(0, 8)
                            if (size == 1) {
                                findViewById<TextView>(R.id.tvCustomerBus).text = array2

                            } else {
                                findViewById<TextView>(R.id.tvCustomerBus).text =
                                    "$subArray2...等${size}个"
                            }
                        }
                    }

                }
            }
            // Contracts come back in RESULT_DATA and are joined, stored and labelled under the
            // same rules as sales chances.
            if (requestCode == 102) {
                contractSelectList.clear()
                data?.let {
                    it.getParcelableArrayListExtra<SelectBean>("RESULT_DATA")
                        ?.let {

                        var size: Int = 0
                        var array: String? = ""
                        var array2: String? = ""
                        it.forEach {
                            array += it.id + ","
                            array2 += it.name + ","
                            size++
                            contractSelectList.add(it)
                        }
                        if (array?.isNotEmpty() == true)
                            array =
                                array?.substring(0, array!!.length - 1)
                        contractIds = array
                        if (array2?.isNotEmpty() == true)
                            array2 =
                                array2?.substring(0, array2!!.length - 1)
                        if (array2!!.length in 0..8) {
                            findViewById<TextView>(R.id.tvBusDetial).text = array2


                        } else {
                            val subArray2 =
                                array2!!.substring(0, 8)
                            if (size == 1) {
                                findViewById<TextView>(R.id.tvBusDetial).text = array2

                            } else {
                                val stateDate: CharSequence? = "$subArray2...等${size}个"
                                findViewById<TextView>(R.id.tvBusDetial).text = stateDate
                            }
                        }

                    }
                }
            }
            // A missing DETAIL leaves content unchanged.
            if (requestCode == 1) {
                data?.let {
                    it.getStringExtra("DETAIL")?.let {
                        content = it
                        findViewById<TextView>(R.id.tvDetail).text = content
                    }
                }
            }
            // Each location extra is applied only if present, so a result without an address keeps
            // the previous address and delete-icon state.
            if (requestCode == 999) {

                data?.let {
                    it.getStringExtra("location_result_latitude")?.let {
                        latitude = it
                    }
                }
                data?.let {
                    it.getStringExtra("location_result_longitude")?.let {
                        longitude = it
                    }
                }
                data?.let {
                    it.getStringExtra("location_result_address")?.let {
                        addr = it
                        findViewById<TextView>(R.id.tvAddress).text = it
                        findViewById<ImageView>(R.id.img_delete_address).visibility =
                            if (addr.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                }

            }

        }
    }

    /**
     * Passes the comma-joined customerIds and the id/name selections; the result returns under
     * request 666.
     */
    private fun selectCustomer() {
        val intent = Intent(this, AssociatedCustomersNewActivity::class.java)
        intent.putExtra("ids", customerIds)
        intent.putExtra(
            "selectList",
            customerSelectList as Serializable
        )
        startActivityForResult(intent, 666)

    }

    /**
     * 查询当前已经选择的是哪种提醒时间
     */
    private fun getRemindText(remindType: String): RemindEntity {
        // Maps a stored remind type to its label entry and keeps the type as passed. Any
        // unrecognised type falls back to the no-reminder entry with type UNREMIND.
        when (remindType) {
            "REMIND_THIRTY" -> {
                return RemindEntity("提前30分钟", true, remindType)
            }

            "REMIND_DAY" -> {
                return RemindEntity("提前1天", true, remindType)
            }

            "REMIND_TEN" -> {
                return RemindEntity("提前10分钟", true, remindType)
            }
            "REMIND_SIX_HOUR" -> {
                return RemindEntity("提前6小时", true, remindType)
            }
            "REMIND_HOUR" -> {
                return RemindEntity("提前1小时", true, remindType)
            }
            "REMIND_TWO_HOUR" -> {
                return RemindEntity("提前2小时", true, remindType)
            }
            else -> {
                return RemindEntity("不提醒", true, "UNREMIND")
            }
        }
    }
}
