/*
 * Runs one screen that either creates a new invoice or edits an existing one, around a single
 * InvoiceDetailInfo passed in through start. initView reads the intent extras, wires the click
 * handlers, text watchers and input filters, and then refreshUI copies the model into the form.
 * initViewModel then observes the area tree for the region picker and, depending on the editor
 * flag, only the edit result or only the add result. Pickers, popups and the user, customer and
 * contract screens write their choices into both the views and the model's ids or type keys. save
 * copies every field back into the model and submits it, and on success an EventBus refresh event
 * is posted and the screen closes.
 */
package com.ixbebex.crm.ui.marketing.invoice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.commonlibrary.filter.handler.ChineseFilterHandler
import com.ixbebex.commonlibrary.filter.handler.EnglishFilterHandler
import com.ixbebex.commonlibrary.filter.handler.NumberFilterHandler
import com.ixbebex.commonlibrary.filter.handler.SpecialCharacterHandler
import com.ixbebex.commonlibrary.filter.helper.InputFilterHelper
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Area
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.entity.RefreshInvoiceDetailInfoEvent
import com.ixbebex.crm.entity.RefreshInvoiceListEvent
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.ui.marketing.contract.SelectContractActivity
import com.ixbebex.crm.ui.marketing.customer_contact.AssociatedCustomersActivity
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.CommonViewModel
import com.ixbebex.crm.viewmodel.InvoiceViewModel
import com.ixbebex.crm.widget.CustomBottomPopup

import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus

/**
 * @Description: 开票单 新建/编辑
 */
class GeneralInvoiceCreateOrEditActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Read from the intent in initView and used as the single model for the screen. refreshUI
     * reads it, the pickers and onActivityResult write ids and type keys into it directly, and
     * save overwrites its text fields before submitting it. Because it is lateinit, any access
     * before initView throws.
     */
    private lateinit var mInvoiceDetailInfo: InvoiceDetailInfo
    /**
     * Set once from the intent. It decides the title, whether customer and contract are locked,
     * which result LiveData is observed, which ViewModel call save makes, and whether leaving asks
     * for confirmation.
     */
    private var mIsInEditorMode = false

    /**
     * lazy, so ViewModelProvider is only reached once the activity is in use; both ViewModels are
     * scoped to this activity.
     */
    private val mInvoiceViewModel: InvoiceViewModel by lazy {
        ViewModelProvider(this)[InvoiceViewModel::class.java]
    }
    private val mCommonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this)[CommonViewModel::class.java]
    }

    // 三级选择 选项集合（例如：省;市;区）
    private val mFirstLevelSelectOptionList = ArrayList<Area>()
    /**
     * Index-aligned with the first level. Element i holds the city names of province i, and the
     * third list's [i][j] holds the area names of city j in province i. The region picker resolves
     * its three selected positions through these indices, so the lists must be filled together, as
     * the areaData observer does.
     */
    private val mSecondLevelSelectOptionList = ArrayList<ArrayList<String>>()
    private val mThirdLevelSelectOptionList = ArrayList<ArrayList<ArrayList<String>>>()

    // 城市选择控件 各选项选中项缓存
    private var mProvince = ""
    /**
     * Last values chosen in the region picker; they are only used to build the region text.
     */
    private var mCity = ""
    private var mArea = ""

    // 分隔符
    private val mDelimiter = " "

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * route each returned result.
     */
    companion object {
        const val SELECT_APPLY_USER = 100
        const val SELECT_CUSTOMER = 101
        const val SELECT_CONTRACT = 102

        /**
         * Stores the model and the mode under the same keys that initView reads back. Leaving out
         * isInEditorMode means create mode. No result is expected back; finishing is signalled to
         * other screens through EventBus instead.
         */
        fun start(
            context: Context,
            invoiceDetailInfo: InvoiceDetailInfo,
            isInEditorMode: Boolean = false
        ) {
            Intent(context, GeneralInvoiceCreateOrEditActivity::class.java).apply {
                putExtra("INVOICE_DETAIL_INFO", invoiceDetailInfo)
                putExtra("IS_IN_EDITOR_MODE", isInEditorMode)
                context.startActivity(this)
            }
        }
    }

    /**
     * initView must run before initViewModel because it sets mIsInEditorMode from the intent, and
     * initViewModel uses that flag to choose which result LiveData to observe.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_invoice_create_or_edit)
        initView()
        initViewModel()
    }

    private fun initView() {
        mIsInEditorMode = intent.getBooleanExtra("IS_IN_EDITOR_MODE", false)
        // The !! throws if the extra is missing; start always puts it.
        mInvoiceDetailInfo = intent.getParcelableExtra("INVOICE_DETAIL_INFO")!!

        // refreshUI, called at the end of initView, writes this same field again from the same
        // model value.
        if (mInvoiceDetailInfo.contractName.isNotEmpty()) {
            findViewById<TextView>(R.id.tvContractName).text = mInvoiceDetailInfo.contractName
        }

        // 初始化状态栏
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .init()


        // 初始化标题栏
        if (mIsInEditorMode) {
            getTitleBarTitle().text = "编辑发票"
        } else {
            getTitleBarTitle().text = "新建发票"
        }
        // The right title text is the save action. This colour is replaced by
        // changeTitleBarRightTxtStatus at the end of initView.
        getTitleBarRightTxt().text = "保存"
        // The left title button goes through onBackPressed, so it gets the same unsaved-content
        // prompt as the system back key.
        getTitleBarLeftLayout().setOnClickListener { onBackPressed() }
        getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        getTitleBarRightLayout().setOnClickListener { save() }

        findViewById<TextView>(R.id.tvApplyUser).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCustomerName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContractName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInvoiceDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInvoiceType).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTitleType).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRegion).setOnClickListener(this)

        // In edit mode the customer and contract fields are switched off through
        // Util.setTextViewEnable, and the customer watcher below skips switching the contract
        // field back on in this mode.
        if (mIsInEditorMode) {
            Util.setTextViewEnable(findViewById<TextView>(R.id.tvCustomerName), false)
            Util.setTextViewEnable(findViewById<TextView>(R.id.tvContractName), false)
        }
        // Only requests the area tree; the result arrives through the areaData observer registered
        // in initViewModel, which fills the three picker lists.
        mCommonViewModel.getAreaData_2()

        // 注册下“申请人”文本框监听，在文本框内容变化时根据条件动态改变【保存】按钮的状态
        val tvApplyUser = findViewById<TextView>(R.id.tvApplyUser)
        // Each of the five watched fields runs changeTitleBarRightTxtStatus after every change, so
        // the save button follows these fields from here on.
        tvApplyUser.addTextChangedListener(CustomTextWatcher(tvApplyUser))

        // 注册下“关联客户”文本框监听，在文本框内容变化时根据条件动态改变【保存】按钮的状态
        val tvCustomerName = findViewById<TextView>(R.id.tvCustomerName)
        tvCustomerName.addTextChangedListener(CustomTextWatcher(tvCustomerName))

        // 注册下“关联合同”文本框监听，在文本框内容变化时根据条件动态改变【保存】按钮的状态
        val tvContractName = findViewById<TextView>(R.id.tvContractName)
        tvContractName.addTextChangedListener(CustomTextWatcher(tvContractName))

        // 注册下“开票金额”文本框监听，在文本框内容变化时根据条件动态改变【保存】按钮的状态
        val etPrice = findViewById<EditText>(R.id.etPrice)
        etPrice.addTextChangedListener(CustomTextWatcher(etPrice))

        // 注册下“开票日期”文本框监听，在文本框内容变化时根据条件动态改变【保存】按钮的状态
        val tvInvoiceDate = findViewById<TextView>(R.id.tvInvoiceDate)
        tvInvoiceDate.addTextChangedListener(CustomTextWatcher(tvInvoiceDate))

        setInputFilter()

        // Sets the button for the form as it stands now. Later changes to the watched fields go
        // through the watchers and recompute it.
        changeTitleBarRightTxtStatus()

        refreshUI()
    }

    /**
     * Only these three fields get filters here, each combining allowed character classes with a
     * length cap. No other field, price included, has filters set in this method.
     */
    private fun setInputFilter() {
        // “发票抬头” 过滤
        val builder1 = InputFilterHelper.Builder()
            .addHandler(ChineseFilterHandler())     // 汉字
            .addHandler(EnglishFilterHandler())     // 英文字母
            .setInputTextLimitLength(50)            // 最大长度限制
        findViewById<EditText>(R.id.etTitle).filters =
            InputFilterHelper.build(builder1).genFilters()

        // “纳税人识别号” 过滤
        val builder2 = InputFilterHelper.Builder()
            .addHandler(NumberFilterHandler())      // 数字
            .addHandler(EnglishFilterHandler())     // 英文字母
            .setInputTextLimitLength(18)            //  最大长度限制
        findViewById<EditText>(R.id.etTaxIdentNo).filters =
            InputFilterHelper.build(builder2).genFilters()

        // “联系人” 过滤
        val builder3 = InputFilterHelper.Builder()
            .addHandler(ChineseFilterHandler())     // 汉字
            .addHandler(EnglishFilterHandler())     // 英文字母
            .addHandler(SpecialCharacterHandler())  // 特殊字符
            .setInputTextLimitLength(50)            // 最大长度限制
        findViewById<EditText>(R.id.etContact).filters =
            InputFilterHelper.build(builder3).genFilters()
    }

    /**
     * 改变标题栏右侧控件的状态
     */
    private fun changeTitleBarRightTxtStatus() {
        // Save is enabled only when all five watched fields have text; for example, an empty price
        // disables it. save itself rechecks only apply user, price and date, so this enabled state
        // is the only check that customer and contract are filled.
        if (
            findViewById<TextView>(R.id.tvApplyUser).text.isNotEmpty()
            && findViewById<TextView>(R.id.tvCustomerName).text.isNotEmpty()
            && findViewById<TextView>(R.id.tvContractName).text.isNotEmpty()
            && findViewById<EditText>(R.id.etPrice).text.isNotEmpty()
            && findViewById<TextView>(R.id.tvInvoiceDate).text.isNotEmpty()
        ) {
            getTitleBarRightLayout().isEnabled = true
            getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        } else {
            getTitleBarRightLayout().isEnabled = false
            getTitleBarRightTxt().setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        }
    }

    /**
     * Fills every form field from mInvoiceDetailInfo, handing empty values to Util's placeholder
     * helpers. Invoice type and title type are stored as keys and shown as the labels looked up in
     * Util's item lists, the same lists the popups use.
     */
    override fun refreshUI() {
        super.refreshUI()

        // 发票编号
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etInvoiceNo),
            mInvoiceDetailInfo.invoiceNo
        )
        // 申请人
        if (mInvoiceDetailInfo.applyUser.isNotEmpty()) {
            Util.setTextWithEmptyPlaceholder(
                findViewById<TextView>(R.id.tvApplyUser),
                mInvoiceDetailInfo.applyUser
            )
        } else {
            // With no applicant on the model, the current cached user becomes the applicant, and
            // its id is written too. A new invoice is therefore attributed to the logged-in user
            // unless the user is changed.
            mInvoiceDetailInfo.applyUserId = UserCacheUtil.userId
            findViewById<TextView>(R.id.tvApplyUser).text = UserCacheUtil.userData.realname
        }
        // 关联客户
        Util.setTextWithEmptyPlaceholder(
            findViewById<TextView>(R.id.tvCustomerName),
            mInvoiceDetailInfo.customerName
        )
        // 关联合同
        Util.setTextWithEmptyPlaceholder(
            findViewById<TextView>(R.id.tvContractName),
            mInvoiceDetailInfo.contractName
        )
        // 开票金额
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etPrice),
            mInvoiceDetailInfo.price
        )
        // 开票日期
        Util.setTextWithPlaceholder(
            findViewById<TextView>(R.id.tvInvoiceDate),
            mInvoiceDetailInfo.invoiceDate,
            DateUtils.getDateToYMD(Date())
        )
        // 发票类型
        Util.setTextWithEmptyPlaceholder(
            findViewById<TextView>(R.id.tvInvoiceType),
            Util.getItemDataValueByKey(mInvoiceDetailInfo.invoiceType, Util.invoiceTypeItemList)
        )
        // 抬头类型
        Util.setTextWithEmptyPlaceholder(
            findViewById<TextView>(R.id.tvTitleType),
            Util.getItemDataValueByKey(mInvoiceDetailInfo.titleType, Util.titleTypeItemList)
        )
        // 发票抬头
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etTitle), mInvoiceDetailInfo.title
        )
        // 纳税人识别号
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etTaxIdentNo), mInvoiceDetailInfo.taxIdentNo
        )
        // 注册电话
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etRegisterPhone), mInvoiceDetailInfo.registerPhone
        )
        // 开票地址
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etInvoiceAddress), mInvoiceDetailInfo.invoiceAddress
        )
        // 开户银行
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etDepositBank), mInvoiceDetailInfo.depositBank
        )
        // 银行账号
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etBankAccount), mInvoiceDetailInfo.bankAccount
        )
        // 联系人
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etContact), mInvoiceDetailInfo.contact
        )
        // 联系电话
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etTelephone), mInvoiceDetailInfo.telephone
        )
        // 邮政编码
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etPostCode), mInvoiceDetailInfo.postCode
        )
        // 取票地址
        val address = mInvoiceDetailInfo.sendAddress
        // sendAddress is stored by save as region, delimiter, then detail. Both parts stay empty
        // when the address has no delimiter, so such an address is not shown in either field.
        var region = ""
        var detailAddress = ""
        if (address.isNotEmpty() && address.contains(mDelimiter)) {
            // 只在第一个分隔符处拆分，详细地址中可能含有分隔符
            val addressList = address.split(mDelimiter, limit = 2)
            // With limit 2 the split happens only at the first space. For example, "RegionX Road
            // 5" gives region "RegionX" and detail "Road 5".
            region = addressList[0]
            detailAddress = addressList[1]
        }
        Util.setTextWithEmptyPlaceholder(
            findViewById<TextView>(R.id.tvRegion), region
        )
        Util.setTextWithEmptyPlaceholder(
            findViewById<EditText>(R.id.etDetailAddress), detailAddress
        )
    }

    /**
     * Checks apply user, price and date in that order and stops at the first failure with a toast,
     * leaving the model untouched. Otherwise it copies every field into the model, trimmed, while
     * ids and type keys keep the values set earlier by the pickers. It then disables save and
     * submits through the ViewModel.
     */
    private fun save() {
        // 申请人 判空
        val applyUser = findViewById<TextView>(R.id.tvApplyUser).text.toString().trim()
        if (TextUtils.isEmpty(applyUser)) {
            ToastUtils.s(this, "申请人不能为空！")
            return
        }
        // 开票金额 判空 + 判断是否大于0
        val price = findViewById<EditText>(R.id.etPrice).text.toString().trim()
        if (TextUtils.isEmpty(price)) {
            ToastUtils.s(this, "开票金额不能为空！")
            return
        }
        // Rejects zero and negatives after parsing; for example, "0.00" becomes 0f and is refused,
        // while "0.01" passes.
        if (price.toFloat() <= 0f) {
            ToastUtils.s(this, "开票金额不能小于等于0！")
            return
        }
        // 开票日期
        val invoiceDate = findViewById<TextView>(R.id.tvInvoiceDate).text.toString().trim()
        if (TextUtils.isEmpty(invoiceDate)) {
            ToastUtils.s(this, "开票日期不能为空！")
            return
        }

        // 以下按照UI中的由上到下的顺序
        // “发票编号”
        mInvoiceDetailInfo.invoiceNo = findViewById<EditText>(R.id.etInvoiceNo).text.toString().trim()
        // “申请人”
        mInvoiceDetailInfo.applyUser = applyUser
        // “关联客户”
        mInvoiceDetailInfo.customerName = findViewById<TextView>(R.id.tvCustomerName).text.toString().trim()
        // “关联合同”
        mInvoiceDetailInfo.contractName = findViewById<TextView>(R.id.tvContractName).text.toString().trim()
        // “开票金额”
        mInvoiceDetailInfo.price = price
        // “开票日期”
        mInvoiceDetailInfo.invoiceDate = invoiceDate
        // “发票抬头”
        mInvoiceDetailInfo.title = findViewById<EditText>(R.id.etTitle).text.toString().trim()
        // “纳税人识别号”
        mInvoiceDetailInfo.taxIdentNo = findViewById<EditText>(R.id.etTaxIdentNo).text.toString().trim()
        // “注册电话”
        mInvoiceDetailInfo.registerPhone = findViewById<EditText>(R.id.etRegisterPhone).text.toString().trim()
        // “开票地址”
        mInvoiceDetailInfo.invoiceAddress = findViewById<EditText>(R.id.etInvoiceAddress).text.toString().trim()
        // “开户银行”
        mInvoiceDetailInfo.depositBank = findViewById<EditText>(R.id.etDepositBank).text.toString().trim()
        // “银行账号”
        mInvoiceDetailInfo.bankAccount = findViewById<EditText>(R.id.etBankAccount).text.toString().trim()
        // “联系人”
        mInvoiceDetailInfo.contact = findViewById<EditText>(R.id.etContact).text.toString().trim()
        // “联系电话”
        mInvoiceDetailInfo.telephone = findViewById<EditText>(R.id.etTelephone).text.toString().trim()
        // “邮政编码”
        mInvoiceDetailInfo.postCode = findViewById<EditText>(R.id.etPostCode).text.toString().trim()

        // “取票地址”
        val addressBuilder = StringBuilder()
        // The region and detail are joined with the delimiter that refreshUI splits on. Two empty
        // parts still give " ", which refreshUI splits back into two empty strings.
        addressBuilder.append(findViewById<TextView>(R.id.tvRegion).text.toString().trim())
            .append(mDelimiter)
            .append(findViewById<EditText>(R.id.etDetailAddress).text.toString().trim())
        mInvoiceDetailInfo.sendAddress = addressBuilder.toString()

        // 禁用保存按钮
        getTitleBarRightLayout().isEnabled = false
        // 请求数据
        if (mIsInEditorMode) {
            // The result comes back through the LiveData observed in initViewModel for this same
            // mode. Save stays disabled until ERROR turns it back on; SUCCESS finishes the screen
            // instead.
            mInvoiceViewModel.editInvoice(mInvoiceDetailInfo)
        } else {
            mInvoiceViewModel.addInvoice(mInvoiceDetailInfo)
        }
    }

    /**
     * Registers the observer that turns the area tree into the picker lists, and the observer for
     * the submit result of the current mode only.
     */
    private fun initViewModel() {
        // 城市列表数据 LiveData
        mCommonViewModel.areaData.observe(this, Observer { resourceData ->
            if (resourceData.data != null) {
                // The first level keeps the Area objects themselves; their pickerViewText supplies
                // the province label in selectRegion.
                mFirstLevelSelectOptionList.addAll(resourceData.data!!)

                resourceData.data?.let {
                    // For each province it builds one list of city names and one list of area-name
                    // lists, one per city. For example, province P with cities C1 (areas A, B) and
                    // C2 (no areas) adds [C1, C2] and [[A, B], []].
                    it.forEach { province ->
                        val secondOptions = ArrayList<String>()
                        val thirdOptions = ArrayList<ArrayList<String>>()

                        province.children.forEach { city ->
                            secondOptions.add(city.name)
                            thirdOptions.add(ArrayList(city.children.map { area ->
                                area.name
                            }))
                        }

                        // Both lists are added in the same iteration so that index i in every
                        // level refers to the same province.
                        mSecondLevelSelectOptionList.add(secondOptions)
                        mThirdLevelSelectOptionList.add(thirdOptions)
                    }
                }
            }
        })
        // Only the LiveData matching the call save makes is observed, so only one submit path
        // reacts.
        if (mIsInEditorMode) {
            mInvoiceViewModel.editInvoiceLiveData.observe(this, Observer { resourceData ->
                if (resourceData.status == Status.LOADING) {
                    showLoadingDialog("")
                }
                // On success the loading dialog closes, a toast is shown, the detail refresh event
                // is posted and the screen finishes. On ERROR, save is re-enabled so the user can
                // retry.
                if (resourceData.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    ToastUtils.s(this, "发票编辑成功")
                    notifyRefreshInvoiceDetailInfo()
                    finish()
                }
                if (resourceData.status == Status.ERROR) {
                    getTitleBarRightLayout().isEnabled = true
                    dismissLoadingDialog()
                }
            })
        } else {
            mInvoiceViewModel.addInvoiceLiveData.observe(this, Observer { resourceData ->
                if (resourceData.status == Status.LOADING) {
                    showLoadingDialog("")
                }
                // On success of a create, the invoice list refresh event is posted before
                // finishing.
                if (resourceData.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    ToastUtils.s(this, "发票新建成功")
                    notifyRefreshInvoiceList()
                    finish()
                }
                if (resourceData.status == Status.ERROR) {
                    getTitleBarRightLayout().isEnabled = true
                    dismissLoadingDialog()
                }
            })
        }
    }

    /**
     * 通知刷新 发票列表数据
     */
    private fun notifyRefreshInvoiceList() {
        // Posts on the default EventBus; subscribers to this event type elsewhere do the reload.
        EventBus.getDefault().post(RefreshInvoiceListEvent())
    }

    /**
     * 通知刷新 发票详情数据
     */
    private fun notifyRefreshInvoiceDetailInfo() {
        EventBus.getDefault().post(RefreshInvoiceDetailInfoEvent())
    }

    /**
     * Matches the clicked view against each field looked up by id, and the first match wins. Views
     * with no entry are ignored.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<TextView>(R.id.tvApplyUser) -> selectUser()
            findViewById<TextView>(R.id.tvCustomerName) -> selectCustomer()
            findViewById<TextView>(R.id.tvContractName) -> selectContract()
            findViewById<TextView>(R.id.tvInvoiceDate) -> selectDate(view as TextView)
            findViewById<TextView>(R.id.tvInvoiceType) -> selectInvoiceType(view as TextView)
            findViewById<TextView>(R.id.tvTitleType) -> selectTitleType(view as TextView)
            findViewById<TextView>(R.id.tvRegion) -> selectRegion(view as TextView)
        }
    }

    /**
     * Builds a new picker on every click from the cached lists. If the area data has not arrived
     * yet, the lists are empty and each level resolves to an empty string.
     */
    private fun selectRegion(targetView: TextView) {
        val pvOptions = OptionsPickerBuilder(this)
            { options1: Int, options2: Int, options3: Int, _ ->
                //返回的分别是三个级别的选中位置
                mProvince =
                    if (mFirstLevelSelectOptionList.isEmpty()) ""
                    else mFirstLevelSelectOptionList[options1].pickerViewText

                // A province with no cities yields an empty city instead of indexing into an empty
                // list.
                mCity =
                    if (mSecondLevelSelectOptionList.isEmpty() || mSecondLevelSelectOptionList[options1].isEmpty()) ""
                    else mSecondLevelSelectOptionList[options1][options2]

                // An empty area list for the chosen city yields an empty area.
                mArea = if (
                    mSecondLevelSelectOptionList.isNotEmpty()
                    && mThirdLevelSelectOptionList[options1].isNotEmpty()
                    && mThirdLevelSelectOptionList[options1][options2].isNotEmpty()
                ) {
                    mThirdLevelSelectOptionList[options1][options2][options3]
                } else {
                    ""
                }

                // The levels are joined with no separator. For example, province "P", city "C" and
                // an empty area give "PC". This text becomes the region part of sendAddress in
                // save.
                targetView.text = "$mProvince$mCity$mArea"
            }
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<Any>()

        // 将缓存的下拉数据加入到选择器中去
        pvOptions.setPicker(
            mFirstLevelSelectOptionList,
            mSecondLevelSelectOptionList,
            mThirdLevelSelectOptionList
        )

        // 显示选择器
        pvOptions.show()
    }

    /**
     * 选择抬头类型
     */
    private fun selectTitleType(targetView: TextView) {
        // The popup anchors to the field. A pick stores the item's type key in the model and shows
        // its title, and refreshUI maps the key back to the title through the same Util list.
        val customBottomPopup = CustomBottomPopup(this, Util.titleTypeItemList)
        customBottomPopup.setListener { itemData ->
            mInvoiceDetailInfo.titleType = itemData.type
            targetView.text = itemData.title
        }
        // The shadow colour is set on XPopup itself, not on this builder.
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this)
            .atView(targetView)
            .asCustom(customBottomPopup)
            .show()
    }

    /**
     * 选择发票类型
     */
    private fun selectInvoiceType(targetView: TextView) {
        // Works like selectTitleType, but writes invoiceType using Util.invoiceTypeItemList.
        val customBottomPopup = CustomBottomPopup(this, Util.invoiceTypeItemList)
        customBottomPopup.setListener { itemData ->
            mInvoiceDetailInfo.invoiceType = itemData.type
            targetView.text = itemData.title
        }
        XPopup.setShadowBgColor(Color.parseColor("#50000000"))
        XPopup.Builder(this)
            .atView(targetView)
            .asCustom(customBottomPopup)
            .show()
    }

    /**
     * 关联合同
     */
    private fun selectContract() {
        // Requires a customer first, because the contract screen is launched with the current
        // customerId, sent as a string under CUSTOMER_ID.
        val customerName = findViewById<TextView>(R.id.tvCustomerName).text.toString().trim()

        if (customerName.isEmpty()) {
            ToastUtils.s(this, "请先选择关联客户！")
            return
        }

        val intent = Intent(this, SelectContractActivity::class.java).apply {
            putExtra("CUSTOMER_ID", mInvoiceDetailInfo.customerId.toString())
        }
        startActivityForResult(intent, SELECT_CONTRACT)
    }

    /**
     * 关联客户
     */
    private fun selectCustomer() {
        // Sends the current customerId under CUSTOMER_ID; the chosen customer returns under
        // SELECT_CUSTOMER as CUSTOMER_DATA.
        val intent = Intent(this, AssociatedCustomersActivity::class.java).apply {
            putExtra("CUSTOMER_ID", mInvoiceDetailInfo.customerId.toString())
        }
        startActivityForResult(intent, SELECT_CUSTOMER)
    }

    /**
     * 选择日期
     */
    private fun selectDate(targetView: TextView) {
        // Shows year, month and day only, and always starts at today, whatever the field currently
        // shows. The chosen date goes through DateUtils.getDateToYMD, the same formatter refreshUI
        // uses for its default date, and setting the text fires the date watcher.
        val customCalendar = Calendar.getInstance()
        val pickerView = TimePickerBuilder(this,
            OnTimeSelectListener { date, _ ->
                targetView.text = DateUtils.getDateToYMD(date)
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(20)
            .setTitleText("")
            .setOutSideCancelable(true)
            .isCyclic(false)
            .setDate(customCalendar)
            .setLabel("年", "月", "日", "", "", "")
            .isCenterLabel(false)
            .isDialog(true)//是否显示为对话框样式
            .build()

        // Shows the picker as a full-width dialog at the bottom, with a slide animation and the
        // background dimmed to 0.3.
        val mDialog = pickerView.dialog
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        ).apply {
            leftMargin = 0
            rightMargin = 0
        }
        pickerView.dialogContainerLayout.layoutParams = params
        mDialog.window?.apply {
            setWindowAnimations(R.style.picker_view_slide_anim)//设置显示动画
            setGravity(Gravity.BOTTOM)
            setDimAmount(0.3f)
        }
        pickerView.show()
    }

    /**
     * 选择申请人
     */
    private fun selectUser() {
        // Sends a fixed PAGE_FROM tag; the picked users return under SELECT_APPLY_USER as
        // SELECTED_USER_LIST.
        val intent = Intent(this, PeopleAddActivity2::class.java).apply {
            putExtra("PAGE_FROM", "INVERSE_INVOICE_CREATE_OR_EDITOR")
        }
        startActivityForResult(intent, SELECT_APPLY_USER)
    }

    /**
     * Edit mode closes at once, with no prompt. Create mode leaves directly only when all nineteen
     * listed fields are empty; otherwise it asks first. refreshUI fills in a default applicant
     * when the model has none, so this direct leave needs the applicant to have been cleared.
     */
    override fun onBackPressed() {
        if (mIsInEditorMode) {
            finish()
        } else {
            // 检测是否需要给出退出提示，即判断各个输入框中是否有内容
            if (findViewById<EditText>(R.id.etInvoiceNo).text.isEmpty()
                && findViewById<TextView>(R.id.tvApplyUser).text.isEmpty()
                && findViewById<TextView>(R.id.tvCustomerName).text.isEmpty()
                && findViewById<TextView>(R.id.tvContractName).text.isEmpty()
                && findViewById<EditText>(R.id.etPrice).text.isEmpty()
                && findViewById<TextView>(R.id.tvInvoiceDate).text.isEmpty()
                && findViewById<TextView>(R.id.tvInvoiceType).text.isEmpty()
                && findViewById<TextView>(R.id.tvTitleType).text.isEmpty()
                && findViewById<EditText>(R.id.etTitle).text.isEmpty()
                && findViewById<EditText>(R.id.etTaxIdentNo).text.isEmpty()
                && findViewById<EditText>(R.id.etRegisterPhone).text.isEmpty()
                && findViewById<EditText>(R.id.etInvoiceAddress).text.isEmpty()
                && findViewById<EditText>(R.id.etDepositBank).text.isEmpty()
                && findViewById<EditText>(R.id.etBankAccount).text.isEmpty()
                && findViewById<EditText>(R.id.etContact).text.isEmpty()
                && findViewById<EditText>(R.id.etTelephone).text.isEmpty()
                && findViewById<EditText>(R.id.etPostCode).text.isEmpty()
                && findViewById<TextView>(R.id.tvRegion).text.isEmpty()
                && findViewById<EditText>(R.id.etDetailAddress).text.isEmpty()
            ) {
                super.onBackPressed()
            } else {
                // The empty OnConfirmListener keeps the user on the form. The other callback
                // finishes the activity without saving.
                XPopup.Builder(this)
                    .asConfirm(
                        "",
                        resources.getString(R.string.close_dialog),
                        "确认取消",
                        "继续编辑",
                        OnConfirmListener { },
                        {
                            finish()
                        },
                        false,
                        R.layout.dialog_layout
                    )
                    .show()
            }
        }
    }


    /**
     * Each branch acts only on RESULT_OK with a non-null payload. A cancelled or empty result
     * leaves the form and model unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SELECT_APPLY_USER && resultCode == Activity.RESULT_OK) {
            var userList: ArrayList<UserInfoClick>? = null
            if (data != null) {
                userList = data.getParcelableArrayListExtra("SELECTED_USER_LIST")
            }
            // Only the first selected user is used; for example, with three users picked, only the
            // first becomes the applicant.
            if (userList != null && userList.size > 0) {
                mInvoiceDetailInfo.applyUserId = userList[0].id
                findViewById<TextView>(R.id.tvApplyUser).text = userList[0].realname
            }
        } else if (requestCode == SELECT_CUSTOMER && resultCode == Activity.RESULT_OK) {
            var customer: CustomerInfo? = null
            if (data != null) {
                customer = data.getParcelableExtra("CUSTOMER_DATA")
            }
            if (customer != null) {
                findViewById<TextView>(R.id.tvCustomerName).text = customer.name
                // Compared before the id is overwritten. Picking a different customer clears the
                // contract text and sets contractId to 0, so no contract from the previous
                // customer remains; picking the same customer keeps the contract. Clearing the
                // contract text also disables save through its watcher.
                val isChanged = mInvoiceDetailInfo.customerId != customer.id
                mInvoiceDetailInfo.customerId = customer.id
                if (isChanged) {
                    // 关联客户发生了变化，清空 合同上的原始信息
                    findViewById<TextView>(R.id.tvContractName).text = ""
                    mInvoiceDetailInfo.contractId = 0
                }
            }
        } else if (requestCode == SELECT_CONTRACT && resultCode == Activity.RESULT_OK) {
            var contract: Contract? = null
            if (data != null) {
                contract = data.getParcelableExtra("RESULT_DATA")
            }
            if (contract != null) {
                // The contract id is narrowed to Int for the model. The price is prefilled from
                // the contract's uninvoiced amount, which passes through the etPrice watcher's
                // decimal limit.
                mInvoiceDetailInfo.contractId = contract.id.toInt()
                findViewById<TextView>(R.id.tvContractName).text = contract.name
                findViewById<EditText>(R.id.etPrice).setText(contract.unInvoicePrice)
            }
        }
    }

    /**
     * 自定义的 TextWatcher，文本变化后动态更新保存按钮的状态
     */
    inner class CustomTextWatcher(
        val view: View
    ) : TextWatcher {
        /**
         * The before and on callbacks do nothing; all the work happens in afterTextChanged.
         */
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        /**
         * The inner class lets the watcher reach findViewById and mIsInEditorMode. It tells fields
         * apart by comparing its own view with the looked-up views; only the customer and price
         * fields get extra handling.
         */
        override fun afterTextChanged(editable: Editable?) {
            when {
                // 关联客户 有文本时，才可以选择“关联合同”
                (view == findViewById<TextView>(R.id.tvCustomerName)) -> {
                    // In create mode only, the contract label and field are enabled exactly while
                    // the customer text is non-empty.
                    if (!mIsInEditorMode) {
                        Util.setTextViewEnable(
                            findViewById<TextView>(R.id.tvContractNameKey),
                            editable!!.isNotEmpty()
                        )
                        Util.setTextViewEnable(
                            findViewById<TextView>(R.id.tvContractName),
                            editable.isNotEmpty()
                        )
                    }
                }
                // 限制金额的小数位数
                (view == findViewById<EditText>(R.id.etPrice)) -> {
                    // Empty text is skipped; otherwise Util.limitDecimalNumberCount is given the
                    // live Editable.
                    if (editable!!.isNotEmpty()) {
                        Util.limitDecimalNumberCount(editable)
                    }
                }
            }

            // Runs for every watched field, whichever branch matched above.
            changeTitleBarRightTxtStatus()
        }
    }
}
