/*
 * Collects a customer contact's fields on one form and submits them through CContactViewModel,
 * either as a new contact or as an edit of the CContact passed under "C_CONTACT_DATA". onCreate
 * reads the intent extras, fills the form when editing, then sets up input filters and LiveData
 * observers and requests area data, which feeds three index-aligned province/city/area lists for
 * the region picker. Customer and principal come back from other activities through
 * onActivityResult, while relation, gender, birthday and region come from popups that set both a
 * visible label and a backing field. The save button starts disabled, and changeSaveStatus enables
 * it once name, customer, principal and phone are all non-empty. A successful submit posts
 * EventBus refresh events and closes the page.
 */
package com.ixbebex.crm.ui.marketing.customer_contact

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.KeyboardUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.commonlibrary.util.checkPhoneNum
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Area
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.RefreshCContactDetail
import com.ixbebex.crm.entity.RefreshCContactList
import com.ixbebex.crm.entity.RefreshCustomerDetail
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.ui.mine.PeopleAddActivity2
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.viewmodel.CContactViewModel
import com.ixbebex.crm.viewmodel.CommonViewModel
import com.ixbebex.crm.widget.CustomBottomPopup
import kotlinx.android.synthetic.main.activity_c_contact_create.*
import java.util.Calendar
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener so every selector row registered in initListener goes to the
 * single onClick, which tells them apart by view reference.
 */
class CContactCreateActivity :  BaseTitleActivity() ,View.OnClickListener{

    /**
     *  编辑时传入的联系人，为空时为新增联系人
     */
    private var mCContact: CContact?= null
    /**
     * Set from the "C_CONTACT_TYPE" extra and only checked for non-empty after an update succeeds,
     * where it decides whether RefreshCContactDetail is posted.
     */
    var mCContactType: String? = null
    /**
     * Ids are sent to the view model alongside the displayed names; they are filled from the
     * intent, from the contact being edited, or from the customer and people picker results.
     */
    private var customerId: String? = ""
    private var customerName: String? = ""
    private var principalId: String? = ""
    private var leaderName: String? = ""
    /**
     * Hold codes rather than labels: relationType is "POLICY" or "NORMAL" and gender is "MALE" or
     * "FEMALE", taken from the type of the chosen ItemData; both stay empty until a choice is made
     * or an edited contact supplies one.
     */
    private var relationType: String = ""
    private var gender: String = ""
    /**
     * Region names chosen in the picker or copied from the edited contact; onBackPressed also
     * treats them as entered data.
     */
    private var province: String = ""
    private var city: String = ""
    private var area: String = ""
    /**
     * Last focused EditText seen by isShouldHideInput, kept so dispatchTouchEvent can clear its
     * focus after hiding the keyboard.
     */
    private var editText :EditText? = null
    /**
     * Options for the relation popup; each ItemData pairs the code stored in relationType with the
     * label that is shown.
     */
    private val itemDataList = mutableListOf(
        ItemData("POLICY","关键决策人"),
        ItemData("NORMAL","使用人")
    )

    private val genderList = mutableListOf(
        ItemData("MALE","男"),
        ItemData("FEMALE","女"),
    )

    /**
     * Request codes for startActivityForResult, letting onActivityResult tell a principal pick
     * from a customer pick.
     */
    companion object{
        const val TAG_PAGE_ADD_PRINCIPAL = 105
        const val TAG_PAGE_ADD_CUSTOMER = 106
    }

    /**
     * Created on first use, which is the observer setup in initViewModel.
     */
    private val cCustomerViewModel: CContactViewModel by lazy {
        ViewModelProvider(this).get(CContactViewModel::class.java)
    }

    /**
     *  通用的CommonViewModel - 地区数据
     */
    private lateinit var commonViewModel: CommonViewModel

    /**
     * 自定义类型过滤器(只能输入字母和汉字)
     */
    val typeFilter = InputFilter { source, start, end, dest, dstart, dend ->
        val pattern = Pattern.compile("[a-zA-Z|\u4e00-\u9fa5]+")
        // matches() needs the whole inserted chunk to be letters or CJK characters; returning ""
        // drops the chunk and null keeps it as typed. For example, typing "Li" is kept, while
        // pasting "Li3" is dropped entirely because one character fails.
        val matcher = pattern.matcher(source.toString())
        if (!matcher.matches()) "" else null
    }

    /**
     * 自定义类型过滤器(不能输入字母和汉字，用于固定电话)
     */
    val noChineseAndLetterFilter = InputFilter { source, start, end, dest, dstart, dend ->
        val pattern = Pattern.compile("[a-zA-Z|\u4e00-\u9fa5]+")
        // find() rejects the chunk if a letter or CJK character appears anywhere in it, so "010-8"
        // passes but "010a" is dropped as a whole.
        val matcher = pattern.matcher(source.toString())
        if (matcher.find()) "" else null
    }

    /**
     * 自定义类型过滤器(邮箱、QQ、微信)
     */
    val noChineseFilter = InputFilter { source, start, end, dest, dstart, dend ->
        val pattern = Pattern.compile("[\u4e00-\u9fa5]+")
        // Same rule limited to CJK characters, so letters, digits and symbols used in addresses
        // and account ids still pass.
        val matcher = pattern.matcher(source.toString())
        if (matcher.find()) "" else null
    }


    /**
     *  地区选择器数据（省、市、区）
     */
    val options1Items = ArrayList<Area>()
    /**
     * options2Items[i] lists the city names of options1Items[i], and options3Items[i][j] lists the
     * area names of city j in that province; the region picker relies on this index alignment.
     */
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_contact_create)
        //沉浸式状态栏
        ImmersionBar.with(this)
            .apply {
                keyboardEnable(true)
            }
            .init()

        // These extras decide the mode: a non-null CContact means edit mode; otherwise a new
        // contact is created, optionally preset with a customer and leader.
        mCContact = intent.getParcelableExtra<CContact>("C_CONTACT_DATA")
        mCContactType = intent.getStringExtra("C_CONTACT_TYPE")
        customerId = intent.getStringExtra("CUSTOMER_ID")
        customerName = intent.getStringExtra("CUSTOMER_NAME")
        principalId = intent.getStringExtra("LEADER_ID")
        leaderName = intent.getStringExtra("LEADER_NAME")


        // Watchers are attached before setCContactData, so filling the name in edit mode already
        // runs changeSaveStatus.
        initListener()

        if(mCContact != null){
            titleBarTitle.setText("编辑联系人")
            setCContactData(mCContact!!)
        }else{
            titleBarTitle.setText("新增联系人")
        }

        /**
         *  数据由上一页面传递而来 - customer_id、leader_id
         */
        if(customerId.isNullOrEmpty() == false) {
            // The preset customer and leader names are shown only when both the id and the name
            // were passed.
            if (customerName.isNullOrEmpty() == false) {
                tvCustomer.setText(customerName)

            }
        }
        if(principalId.isNullOrEmpty() == false){
            if(leaderName.isNullOrEmpty() == false){
                tvPrincipal.setText(leaderName)
            }
        }

        /**
         *  标题栏右侧保存事件、左侧后退事件
         */
        titleBarRightTxt.setText("保存")
        // Disabled until changeSaveStatus finds the four required fields filled; because this runs
        // after setCContactData, it overrides the watcher calls made while the form was being
        // filled in edit mode.
        titleBarRightLayout.isEnabled = false
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
        // The same button creates or edits, depending on whether a contact was passed in.
        titleBarRightLayout.setOnClickListener {
            if (mCContact != null){
                editCContactData()
            }else{
                addCContactData()
            }
        }
        titleBarLeftLayout.setOnClickListener{
            onBackPressed()
        }

        // initView also sets the same back handler again, so both assignments lead to
        // onBackPressed.
        initView()
        initViewModel()

    }


    /**
     *  设置监听事件 - 联系人姓名、手机号、备注内容
     */
    private fun initListener() {
        etContactName.addTextChangedListener(CustomTextWatcher(etContactName))
        etPhoneNumber.addTextChangedListener(CustomTextWatcher(etPhoneNumber))
        etNoteContent.addTextChangedListener(CustomTextWatcher(etNoteContent))

        /**
         *  点击事件
         */
        tvCustomer.setOnClickListener(this)
        tvPrincipal.setOnClickListener(this)
        tvDecisionRelation.setOnClickListener(this)
        tvGender.setOnClickListener(this)
        tvBirthDay.setOnClickListener(this)
        tvRegion.setOnClickListener(this)

    }

    /**
     *  修改联系人 - 回显数据
     */
    private fun setCContactData(cContact: CContact) {
        /**
         *  联系人姓名 设置
         */
        etContactName.setText(cContact.name)


        /**
         * 客户信息 设置
         */
        customerId = cContact.customerId
        tvCustomer.setText(cContact.customerName)


        /**
         *  负责人 设置
         */
        principalId = cContact.leaderId
        // The principal row is greyed, its arrow hidden and the view disabled, so onClick never
        // opens the people picker while editing.
        tvPrincipalTitle.setTextColor(ContextCompat.getColor(this, R.color.c_999))
        tvPrincipal.setTextColor(ContextCompat.getColor(this, R.color.c_999))     // 控件变灰
        imgPrincipal.setVisibility(View.GONE)
        tvPrincipal.setText(cContact.leaderName)
        tvPrincipal.setEnabled(false)


        /**
         *  手机号 设置
         */
        etPhoneNumber.postDelayed({
            // The phone is set 100 ms later, so its watcher fires after onCreate has disabled the
            // save button, and changeSaveStatus can then enable it when the required fields are
            // filled.
            etPhoneNumber.setText(cContact.phone)
        }, 100)


        /**
         *  决策关系 设置
         */
        relationType = cContact.relation!!
        // Only these two codes get a label; any other code leaves the label empty while
        // relationType still keeps the code.
        if (relationType == "POLICY"){
            tvDecisionRelation.setText("决策者")
        }
        if (relationType == "NORMAL"){
            tvDecisionRelation.setText("普通使用人")
        }



        /**
         *  固定电话、部门、职务 设置
         */
        etFixPhone.setText(cContact.telephone)
        etDepartment.setText(cContact.depart)
        etPost.setText(cContact.post)


        /**
         *  地区、性别 设置
         */
        province = cContact.province ?: ""
        // Null region parts become empty strings, so they can be submitted and compared with
        // isEmpty in onBackPressed.
        city = cContact.city ?: ""
        area = cContact.area ?: ""
        if (cContact.gender == "MALE"){
            tvGender.setText("男")
            gender = "MALE"
        }
        if (cContact.gender == "FEMALE"){
            tvGender.setText("女")
            gender = "FEMALE"
        }


        /**
         *  生日、邮箱、QQ、微信 设置
         */
        tvBirthDay.setText(cContact.birthday)
        etEmail.setText(cContact.mail)
        etQQ.setText(cContact.qq)
        etWechat.setText(cContact.wechat)


        /**
         *  籍贯 设置
         */
        tvRegion.setText(cContact.province + " " + cContact.city + " " + cContact.area)


        /**
         *  详细地址、备注内容 设置
         */
        etDetailAddress.setText(cContact.address)
        etNoteContent.setText(cContact.remark)

    }

    /**
     *  修改联系人 - 编辑联系人信息
     */
    private fun editCContactData() {
        /**
         *  手机号格式验证
         */
        if (!checkPhoneNum(etPhoneNumber.text.toString())){
            // checkPhoneNum validates the phone text; on failure a toast is shown and nothing is
            // sent. Otherwise the outcome arrives on updateCContactData, which initViewModel
            // observes.
            showShortToast(this, "手机号格式有误，请重新输入")
            return
        }

        /**
         *  联系人信息 提交
         */
        cCustomerViewModel.modifyCCustomerData(
            mCContact?.id!!,
            etContactName.text.toString(),
            customerId!!,
            tvCustomer.text.toString(),
            principalId,
            tvPrincipal.text.toString(),
            etPhoneNumber.text.toString(),
            relationType,
            etFixPhone.text.toString(),
            etDepartment.text.toString(),
            etPost.text.toString(),
            gender,
            tvBirthDay.text.toString(),
            etEmail.text.toString(),
            etQQ.text.toString(),
            etWechat.text.toString(),
            province,
            city,
            area,
            etDetailAddress.text.toString(),
            etNoteContent.text.toString())
    }

    /**
     *  新增联系人
     */
    private fun addCContactData() {

        /**
         *  手机号格式验证
         */
        if (!checkPhoneNum(etPhoneNumber.text.toString())){
            // Same phone check as in editCContactData; a valid submission reports back through
            // addCContactData.
            showShortToast(this, "手机号格式有误，请重新输入")
            return
        }

        /**
         *  备注内容字数验证
         */
        if(etNoteContent.text.length > 2000){
            // Mirrors the 2000-character limit that CustomTextWatcher signals by turning the
            // counter red. The remark field has no LengthFilter, so longer text can be typed but
            // not submitted.
            showShortCenterToast(this, "备注超出字数限制，请修改")
            return
        }

        /**
         *  联系人信息 提交
         */
        cCustomerViewModel.submitCCustomerData(
            etContactName.text.toString(),
            customerId!!,
            tvCustomer.text.toString(),
            principalId,
            tvPrincipal.text.toString(),
            etPhoneNumber.text.toString(),
            relationType,
            etFixPhone.text.toString(),
            etDepartment.text.toString(),
            etPost.text.toString(),
            gender,
            tvBirthDay.text.toString(),
            etEmail.text.toString(),
            etQQ.text.toString(),
            etWechat.text.toString(),
            province,
            city,
            area,
            etDetailAddress.text.toString(),
            etNoteContent.text.toString())
    }


    /**
     * Registers all observers first and calls getAreaData_2 last, so the area response is
     * delivered to the area observer.
     */
    private fun initViewModel() {
        /**
         * LiveData 数据监听 - 地区数据、编辑、提交回调
         */
        commonViewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        // Each emission with data flattens the area tree. For a province with cities X (areas a,
        // b) and Y (area c), options2Items gets [X, Y] and options3Items gets [[a, b], [c]], both
        // appended at the same index as the province in options1Items.
        commonViewModel.areaData.observe(this){ response ->
            if (response.data != null ){
                //解析地址选择器
                options1Items.addAll(response.data!!)
                for(item in response.data!!){
                    val options2Items01 : ArrayList<String> = ArrayList()
                    val options3Items01 : ArrayList<ArrayList<String>> = ArrayList()
                    for (c in item.children){
                        options2Items01.add(c.name)
                        val options3Items02 : ArrayList<String> = ArrayList()
                        for (car in c.children){
                            options3Items02.add(car.name)
                        }
                        options3Items01.add(options3Items02)
                    }
                    options2Items.add(options2Items01)

                    options3Items.add(options3Items01)
                }
            }
        }
        // LOADING shows the loading dialog. ERROR only dismisses it and leaves the form as it is.
        // SUCCESS posts refresh events for the contact list and customer detail, shows a toast and
        // finishes the page 1000 ms later.
        cCustomerViewModel.addCContactData.observe(this){response ->
            if (response.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (response.status == Status.SUCCESS) {
                dismissLoadingDialog()
                EventBus.getDefault().post(RefreshCContactList())
                EventBus.getDefault().post(RefreshCustomerDetail())
                showShortCenterToast(this, "数据提交成功，可前往列表页中查看")
                titleBarRightLayout.postDelayed({
                    finish()
                }, 1000)
            }
            if (response.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
        cCustomerViewModel.updateCContactData.observe(this){response ->
            if (response.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (response.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // The detail refresh is posted only when a contact type extra was passed.
                if (mCContactType.isNullOrEmpty() == false){
                    EventBus.getDefault().post(RefreshCContactDetail("DETAIL"))
                }
                showShortCenterToast(this, "数据提交成功，可前往列表页中查看")
                EventBus.getDefault().post(RefreshCContactList())
                titleBarRightLayout.postDelayed({
                    finish()
                }, 1000)
            }
            if (response.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }

        /**
         * 请求地区数据
         */
        commonViewModel.getAreaData_2()
    }

    /**
     * Filters run in array order: the character filter first, then LengthFilter caps the length,
     * for example 50 characters for the name and 15 for the fixed phone.
     */
    private fun initView() {

        /**
         *  联系人姓名 输入筛选、字数限制
         */
        etContactName.filters = arrayOf(typeFilter, InputFilter.LengthFilter(50))

        /**
         *  固定电话 输入筛选、字数限制
         */
        etFixPhone.filters = arrayOf(noChineseAndLetterFilter, InputFilter.LengthFilter(15))

        /**
         *  邮箱 输入筛选、字数限制
         */
        etEmail.filters = arrayOf(noChineseFilter, InputFilter.LengthFilter(50))

        /**
         *  QQ 输入筛选、字数限制
         */
        etQQ.filters = arrayOf(noChineseFilter, InputFilter.LengthFilter(30))

        /**
         *  微信 输入筛选、字数限制
         */
        etWechat.filters = arrayOf(noChineseFilter, InputFilter.LengthFilter(30))


        titleBarLeftLayout.setOnClickListener{
            onBackPressed()
        }
    }

    /**
     * Each branch is matched by view reference, and views not listed are ignored.
     */
    override fun onClick(v: View) {

        /**
         *  负责人
         */
        if (v == tvPrincipal) {
            val intent = Intent(this, PeopleAddActivity2::class.java)
            intent.putExtra("PAGE_FROM", "C_CONTACT_CREATE")
            // The selection returns through onActivityResult with TAG_PAGE_ADD_PRINCIPAL.
            startActivityForResult(intent, TAG_PAGE_ADD_PRINCIPAL)

            /**
             *  决策关系
             */
        } else if (v == tvDecisionRelation) {

            val context = this@CContactCreateActivity

            val popup = CustomBottomPopup(context,itemDataList)
            // The popup callback stores the code in relationType and shows its label; for example,
            // choosing 使用人 stores "NORMAL".
            popup.listener = { selectedInfo ->
                relationType = selectedInfo.type
                tvDecisionRelation.text = selectedInfo.title
            }
            // setShadowBgColor is a static XPopup setting, so it also applies to popups shown
            // later.
            XPopup.setShadowBgColor(Color.parseColor("#50000000"))
            XPopup.Builder(context)
                .atView(tvDecisionRelation)
                .asCustom(popup)
                .show()

            /**
             *  性别
             */
        } else if (v == tvGender) {

            KeyboardUtils.hideSoftInput(tvGender)

            val context = this@CContactCreateActivity

            val popup = CustomBottomPopup(context,genderList)
            popup.listener = { selectedGender ->
                gender = selectedGender.type
                tvGender.text = selectedGender.title
            }
            XPopup.setShadowBgColor(Color.parseColor("#50000000"))
            XPopup.Builder(context)
                .atView(tvDecisionRelation)
                .asCustom(popup)
                .show()

            /**
             *  客户
             */
        } else if (v == tvCustomer) {
            val intent = Intent(this, AssociatedCustomersActivity::class.java)
            // Passes the current customer id to the picker; the choice returns with
            // TAG_PAGE_ADD_CUSTOMER.
            intent.putExtra("CUSTOMER_ID",customerId)
            startActivityForResult(intent, TAG_PAGE_ADD_CUSTOMER)

            /**
             *  出生年月
             */
        } else if (v == tvBirthDay) {

            KeyboardUtils.hideSoftInput(tvBirthDay)

            val startDate_1 = Calendar.getInstance()
            val endDate_1 = Calendar.getInstance()


            // 控制时间范围
            endDate_1[Calendar.YEAR] = 1800
            // Calendar months are zero-based, so the earliest selectable date is 1 February 1800;
            // the latest is today, which is also the initial date.
            endDate_1[Calendar.MONTH] = 1
            endDate_1[Calendar.DAY_OF_MONTH] = 1

            startDate_1[Calendar.YEAR] = startDate_1[Calendar.YEAR]
            startDate_1[Calendar.MONTH] = startDate_1[Calendar.MONTH]
            startDate_1[Calendar.DAY_OF_MONTH] = startDate_1[Calendar.DAY_OF_MONTH]


            // Only the year, month and day wheels are shown. The chosen date is formatted by
            // DateUtils.getDateToYMD into the birthday label, whose text is what gets submitted.
            val pvTime = TimePickerBuilder(this) { date, v ->
                val birthdayDateToYMD = DateUtils.getDateToYMD(date)
                tvBirthDay.setText(birthdayDateToYMD)
            }.setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消") //取消按钮文字
                .setSubmitText("确定") //确认按钮文字
                .setContentTextSize(18) //滚轮文字大小
                .setTitleSize(20) //标题文字大小
                .setTitleText("") //标题文字
                .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false) //是否循环滚动
                .setDate(startDate_1) //初始时间
                .setRangDate(endDate_1, startDate_1)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .isDialog(true)
                .build()


            val mDialog = pvTime.dialog
            // The picker runs as a dialog whose container is stretched to full width at the
            // bottom; its window gets a slide animation and a 0.3 dim.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            val dialogWindowLayout = pvTime.getDialogContainerLayout()
            dialogWindowLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
            pvTime.show()

            /**
             *  籍贯
             */
        } else if (v == tvRegion) {

            KeyboardUtils.hideSoftInput(tvRegion)

            // The picker returns three indices, and each level falls back to "" when its list is
            // empty. For example, a province with no cities yields the province name with an empty
            // city and area.
            val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                province = if(options1Items.size > 0) options1Items[options1].pickerViewText else ""
                city = if(options2Items.isNotEmpty() && options2Items[options1].isNotEmpty()) options2Items[options1][options2] else ""
                area = if(options2Items.isNotEmpty() && options3Items[options1].isNotEmpty() && options3Items[options1][options2].isNotEmpty()) options3Items[options1][options2][options3] else ""

                // Written as "province city area" separated by single spaces, the same format
                // setCContactData uses.
                tvRegion.text = "$province " + "$city " + area
            })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<Any>()

            // The lists stay empty until the area response arrives, and whatever has been loaded
            // at tap time is what the picker shows.
            pvOptions.setPicker(options1Items, options2Items, options3Items);//添加数据源.
            pvOptions.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 负责人
        if (requestCode == TAG_PAGE_ADD_PRINCIPAL && resultCode == RESULT_OK) {
            // Only the first selected user becomes the principal; an empty or missing list leaves
            // the current principal unchanged.
            val selectedUserList = data?.getParcelableArrayListExtra<UserInfoClick>("SELECTED_USER_LIST")
            if (selectedUserList != null && selectedUserList.size > 0) {
                principalId = selectedUserList[0].id
                tvPrincipal.text = selectedUserList[0].realname
                changeSaveStatus()
            }
        }

        // 客户
        if (requestCode == TAG_PAGE_ADD_CUSTOMER && resultCode == RESULT_OK) {
            // Picking a customer also replaces the principal with that customer's leader,
            // overwriting any earlier principal pick.
            val selectedUserList = data?.getParcelableExtra<CustomerInfo>("CUSTOMER_DATA")
            if (selectedUserList != null) {
                customerId = selectedUserList.id.toString()
                tvCustomer.text = selectedUserList.name
                principalId = selectedUserList.leaderId
                tvPrincipal.text = selectedUserList.leaderName
                changeSaveStatus()
            }
        }
    }

    //标题栏右侧保存高亮显示
    fun changeSaveStatus() {
        // All four texts must be non-empty; as soon as one is empty, the nested checks fall
        // through to the disabled state.
        if (etContactName.text.length > 0) {
            if (tvCustomer.text.length > 0) {
                if (tvPrincipal.text.length > 0) {
                    if (etPhoneNumber.text.length > 0) {
                        titleBarRightLayout.isEnabled = true
                        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))

                        return
                    }
                }
            }
        }
        titleBarRightLayout.isEnabled = false
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.c_CDD2FF))
    }

    /**
     * 键盘自动隐藏 - dispatchTouchEvent
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN gets extra handling; every other action goes to the window and then to
        // onTouchEvent, matching Activity's default dispatch.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val view: View? = currentFocus
                // When a focused EditText is touched outside its bounds, the keyboard is hidden
                // and that field loses focus; the touch still reaches the views through super
                // afterwards.
                if (isShouldHideInput(view, event)) run {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm != null) {
                        // 使有焦点的editText失去焦点
                        assert(view != null)
                        KeyboardUtils.hideSoftInput(view!!)
                        editText?.clearFocus()
                    }
                }
                return super.dispatchTouchEvent(event)
            }
        }
        return if (window.superDispatchTouchEvent(event)) true else onTouchEvent(event)
    }

    /**
     * Compares the touch point with the field's rectangle in window coordinates. Edges count as
     * outside because the comparisons are strict, and a focused view that is not an EditText
     * returns false.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            // Side effect: remembers the field so dispatchTouchEvent can clear its focus.
            editText = v
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right: Int = left + v.getWidth()

            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)
        }
        return false
    }

    /**
     * 监听 - 联系人姓名、手机号、备注内容
     */
    inner class CustomTextWatcher(val view : View) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Name and phone edits re-evaluate the save button. The remark counter updates on every
         * edit and turns red above 2000 characters, the limit addCContactData enforces.
         */
        override fun afterTextChanged(s: Editable?) {
            val length = s!!.length

            if (view == etContactName){
                changeSaveStatus()
            }else if(view == etPhoneNumber) {
                changeSaveStatus()
            }else if(view == etNoteContent){
                if (length > 2000){
                    tvRemarkNumber.setTextColor(Color.parseColor("#F14747"))
                }else{
                    tvRemarkNumber.setTextColor(Color.parseColor("#222222"))
                }
                tvRemarkNumber.text = length.toString()
            }

        }
    }

    /**
     *  点击返回键时，返回判断
     */
    override fun onBackPressed() {
        //修改联系人时，点击返回键，实现返回上一页
        if(mCContact != null){
            // In edit mode the page closes without any prompt.
            finish()
        }else{
            //新增联系人时，未填写任何信息直接返回上一页，或者全清空后返回上一页，不做提示，直接退出页面
            if (etContactName.text.isEmpty() && tvCustomer.text.isEmpty() && tvPrincipal.text.isEmpty() &&
                etPhoneNumber.text.isEmpty() && etFixPhone.text.isEmpty()&& etDepartment.text.isEmpty() &&
                etPost.text.isEmpty() && etEmail.text.isEmpty() && etQQ.text.isEmpty() &&
                etWechat.text.isEmpty() && province.isEmpty() && city.isEmpty() &&
                area.isEmpty() && etDetailAddress.text.isEmpty() && etNoteContent.text.isEmpty()){
                // Reached only when every listed field and region part is empty; gender, relation
                // and birthday are not checked, so a form holding only those exits without
                // prompting.
                super.onBackPressed()
            }else{
                // In this XPopup confirm dialog, the cancel listener calls finish, so "确认取消"
                // leaves the page, while the empty confirm listener makes "继续编辑" only dismiss the
                // dialog.
                XPopup.Builder(this)
                    .asConfirm("", resources.getString(R.string.close_dialog), "确认取消", "继续编辑",
                        { }, { finish() }, false, R.layout.dialog_layout)
                    .show()
            }
        }
    }

}
