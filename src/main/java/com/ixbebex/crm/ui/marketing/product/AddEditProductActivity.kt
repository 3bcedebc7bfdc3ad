/*
 * Android screen for creating or editing one product: name, barcode, category, unit, price, cost,
 * up to nine images, departments and users. When a Product parcel arrives under "DATA", viewUI
 * fills the form and locks price and cost. Without it the form starts blank. Category, users and
 * department picks come back through onActivityResult. The department tree is read from the shared
 * ProductSelectTempDataUtil singleton, which onDestroy clears. Saving uploads local image paths
 * through FileManager, merges the returned URLs with existing http ones, then calls add or edit on
 * ProductViewModel. The observed result closes the screen and posts "updateProductGoods" on
 * EventBus.
 */
package com.ixbebex.crm.ui.marketing.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.yalantis.ucrop.util.ScreenUtils
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.entity.OrganizationInfo
import com.ixbebex.crm.entity.Product
import com.ixbebex.crm.entity.ProductClassify
import com.ixbebex.crm.entity.ProductGoodsBean
import com.ixbebex.crm.entity.UploadProductData
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.marketing.product.adapter.AddProductAdapter
import com.ixbebex.crm.ui.marketing.repayment_plan.dialog.BaseBottomDialog
import com.ixbebex.crm.util.FileManager
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.ProductSelectTempDataUtil
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.viewmodel.ProductViewModel
import io.rong.eventbus.EventBus
import java.util.LinkedList

class AddEditProductActivity : BaseTitleActivity(), View.OnClickListener {


    /**
     * The image grid holds String paths or URLs, plus the Int resource R.mipmap.add_img as the
     * "add" tile. The lazy init adds that tile once, so a new product starts with only the tile.
     */
    private val adapter by lazy {
        AddProductAdapter().apply {
            addT(R.mipmap.add_img)
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int, s: String) {
                    // Clicks are dispatched by string tag. For "ADD", maxSelectNum is 10 minus the
                    // adapter size, and the size counts the tile. With 3 images plus the tile,
                    // size is 4, so up to 6 more may be picked, which keeps the total at 9.
                    when (s) {
                        "ADD" -> {
                            //新增 调起相册选择
                            PictureSelector.create(this@AddEditProductActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .isPageStrategy(false, true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .isEnableCrop(false)
                                .isCompress(true)
                                .maxSelectNum(10 - this@apply.size())
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                        }
                        "DELETE" -> {
                            remove(position)
                            // After a delete, the tile is put back if it is missing and fewer than
                            // 9 entries remain. For example, a full grid of 9 images has no tile;
                            // deleting one leaves 8, so the tile is appended again.
                            if (!contains(R.mipmap.add_img) && size() < 9) {
                                addT(R.mipmap.add_img)
                            }
                        }
                        "CONTENT" -> {
                            // Only String entries become preview items, so the Int add tile is
                            // never shown in the full-screen preview.
                            val localMedia = ArrayList<LocalMedia>()
                            list.forEach {
                                if (it is String) localMedia.add(LocalMedia().also { lacal ->
                                    lacal.path = it.toString()
                                })
                            }
                            PictureSelector.create(this@AddEditProductActivity)
                                .themeStyle(R.style.picture_default_style)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, localMedia)

                        }
                    }
                }

            })
        }
    }

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance backs the add or
     * edit call and the observer set in initView.
     */
    private val productViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }
    /**
     * Non-null only while the unit popup is open. onClick, onTouchEvent and the popup's own
     * callback all use null to mean closed.
     */
    var productUnitDialog: BasePopupView? = null

    private var productSortId = ""
    private var selectedProductClassify: ProductClassify? = null

    var selectUnitPosition = -1
    /**
     * Unit sent by uploadProduct. It starts as "个" and is overwritten by a popup pick or by the
     * edited product's goodsUnit.
     */
    var selectUnit = "个"

    /**
     * 新 选择的部门列表
     */
    private var departmentList: LinkedList<ProductGoodsBean> = LinkedList()
    /**
     * 修复 没更新修改的 部门列表
     */
    private var departmentResumeList: LinkedList<ProductGoodsBean> = LinkedList()
    /**
     * Users sent on save. It is rebuilt in viewUI and replaced wholesale when the user picker
     * returns.
     */
    private var userList: LinkedList<ProductGoodsBean> = LinkedList()
    /**
     * This is a lambda, not a popup, so each call builds a fresh XPopup anchored on
     * tv_product_unit. isDestroyOnDismiss means a dismissed popup is not reused. The options are
     * three units plus "取消", which only closes the popup.
     */
    private val productUnitPopupWindow = {
        val destroyOnDismiss =
            XPopup.Builder(this).atView(findViewById(R.id.tv_product_unit))
                .isClickThrough(false)
                .dismissOnTouchOutside(true)
                .isDestroyOnDismiss(true)
        val baseBottomDialog = BaseBottomDialog(this)
        baseBottomDialog.builder(
            {
                // Resetting the field to null lets the next tap on the unit view build and show a
                // new popup instead of trying to dismiss one.
                productUnitDialog = null
                val tvProductUnit = findViewById<TextView>(R.id.tv_product_unit)
                tvProductUnit.isSelected = false
            }, {
                val tvProductUnit = findViewById<TextView>(R.id.tv_product_unit)
                tvProductUnit.isSelected = true
            }, { _, type ->
                if (type == "取消") {
                    productUnitDialog?.dismiss()
                } else {
                    // A picked unit updates both selectUnit and the visible label; the popup
                    // itself stays open.
                    selectUnit = type
                    val tvProductUnit = findViewById<TextView>(R.id.tv_product_unit)
                    tvProductUnit.text = type
                }
            }, selectItem = { selectUnitPosition }, list = { arrayListOf("个", "件", "千克", "取消") },
            dialogMaxWidth = ScreenUtils.getScreenWidth(this).toDouble(), marginEnd = 0f,
            backgroundRes = R.drawable.shape_circle_top_12_bg_fff
        )
        val productUnitDialogPopupView = destroyOnDismiss.asCustom(baseBottomDialog)
        productUnitDialogPopupView
    }

    /**
     * Non-null means edit mode. It decides the title, the success toast and whether uploadProduct
     * calls editProductGoods or addProductGoods.
     */
    private var productGoods: Product? = null
    /**
     * Taken from the edited product's id in viewUI. It stays null for a new product and is sent
     * as-is in UploadProductData.
     */
    private var goodsId: String? = null
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Any touch that reaches the activity itself, meaning no child view consumed it, closes an
        // open unit popup and clears the reference.
        if (productUnitDialog != null && productUnitDialog!!.isShow) {
            productUnitDialog?.dismiss()
            productUnitDialog = null
        }
        return super.onTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product)
        // Must be read before the title is set and before viewUI runs, since both depend on
        // whether it is null.
        productGoods = intent?.getParcelableExtra("DATA")
        titleBarTitle.text = if (productGoods == null) "新建产品" else "编辑产品"
        titleBarRightTxt.text = "保存"

        //保存按钮默认不可点击
        updateTitleBarRightText()
        initView()
        initListener()
    }

    private fun initView() {
        // Three-column grid for the product images, backed by the lazy adapter, so the adapter is
        // created here.
        RecycleViewManager.recycleGridLayout(
            findViewById<RecyclerView>(R.id.rc_product_image), adapter, 3, false
        )
        viewUI(productGoods)

        // The loading dialog is closed on every emission, but the screen only finishes on SUCCESS.
        // On any other status the user stays on the form with what they entered.
        productViewModel.addEditProductGoods.observe(this) {
            dismissLoadingDialog()
            if (it.status == Status.SUCCESS) {
                if (productGoods == null) {
                    ToastUtils.s(this@AddEditProductActivity, "新建产品成功")
                } else {
                    ToastUtils.s(this@AddEditProductActivity, "编辑产品成功")
                }
                // Other screens listening on EventBus for this string can refresh their product
                // lists before this screen closes.
                EventBus.getDefault().post("updateProductGoods")
                finish()
            }
        }
        val etProductPrice = findViewById<EditText>(R.id.et_product_price)
        // Each setText below runs the watcher again, so the rules apply in turn to the corrected
        // text. Decimals are cut to two places: for "12.345", the length is 6 and the dot is at
        // index 2, so 6-1-2=3 is more than 2 and the text becomes "12.34".
        etProductPrice.addTextChangedListenerEx(onTextChanged = { sequence, start, count, after ->
            val txtStr = sequence.toString()
            if (txtStr.contains(".") && (sequence?.length ?: 0) - 1 - txtStr.indexOf(
                    "."
                ) > 2
            ) {
                val newTxtStr = sequence.toString()
                    .subSequence(0, txtStr.indexOf(".") + 3)
                etProductPrice.setText(newTxtStr)
                etProductPrice.setSelection(newTxtStr.length)
            }
            if (".".equals(sequence.toString().trim().substring(0))) {
                // A lone "." becomes "0." with the caret after the dot at index 2.
                val newTxtStr = "0$sequence"
                etProductPrice.setText(newTxtStr)
                etProductPrice.setSelection(2)
            }

            if (sequence.toString().startsWith("0")) {
                val txtStrs = sequence.toString().trim()
                if (txtStrs.length > 1) {
                    // A leading zero followed by anything but a dot collapses to "0". For example,
                    // "05" becomes "0", while "0.5" is kept.
                    val substring = sequence.toString().substring(1, 2)
                    if (!".".equals(substring)) {
                        etProductPrice.setText(sequence?.subSequence(0, 1))
                        etProductPrice.setSelection(1)
                        return@addTextChangedListenerEx
                    }
                }
            }
        }, afterTextChanged = {
            it?.let { editable ->
                if (editable.isNotEmpty()) {
                    // A lone "." that is still present is removed here, leaving the field empty.
                    if (editable.length == 1 && editable.toString() == ".") {
                        editable.delete(0, 1)
                    }


                    // Text that fails to parse counts as 0.0 and passes. A value over the cap
                    // loses its last character: "999999999" becomes "99999999" and a toast is
                    // shown.
                    if ((editable.toString().toDoubleOrNull() ?: 0.0) > 99999999.99) {
                        editable.apply {
                            delete(this.length - 1, this.length)
                        }
                        ToastUtils.s(this, "单价金额不能超过99999999.99元")
                    }
                }
            }
        })
        // Cost follows exactly the same rules as price, with its own over-limit toast.
        val etProductCost = findViewById<EditText>(R.id.et_product_cost)
        etProductCost.addTextChangedListenerEx(onTextChanged = { sequence, start, count, after ->
            val txtStr = sequence.toString()
            if (txtStr.contains(".") && (sequence?.length ?: 0) - 1 - txtStr.indexOf(
                    "."
                ) > 2
            ) {
                val newTxtStr = sequence.toString()
                    .subSequence(0, txtStr.indexOf(".") + 3)
                etProductCost.setText(newTxtStr)
                etProductCost.setSelection(newTxtStr.length)
            }
            if (".".equals(sequence.toString().trim().substring(0))) {
                val newTxtStr = "0$sequence"
                etProductCost.setText(newTxtStr)
                etProductCost.setSelection(2)
            }

            if (sequence.toString().startsWith("0")) {
                val txtStrs = sequence.toString().trim()
                if (txtStrs.length > 1) {
                    val substring = sequence.toString().substring(1, 2)
                    if (!".".equals(substring)) {
                        etProductCost.setText(sequence?.subSequence(0, 1))
                        etProductCost.setSelection(1)
                        return@addTextChangedListenerEx
                    }
                }
            }
        }, afterTextChanged = {
            it?.let { editable ->
                if (editable.isNotEmpty()) {
                    if (editable.length == 1 && editable.toString() == ".") {
                        editable.delete(0, 1)
                    }


                    if ((editable.toString().toDoubleOrNull() ?: 0.0) > 99999999.99) {
                        editable.apply {
                            delete(this.length - 1, this.length)
                        }
                        ToastUtils.s(this, "成本金额不能超过99999999.99元")
                    }
                }
            }
        })
    }

    private fun viewUI(product: Product?) {
        // A null product leaves the form blank. Inside apply, the bare names resolve against the
        // product first, so the activity's own fields are reached through the explicit
        // this@AddEditProductActivity label.
        product?.apply {
            findViewById<EditText>(R.id.et_product_name).setText(name)
            val tvProductSort = findViewById<TextView>(R.id.tv_product_sort)
            tvProductSort.text = goodsCategory
            this@AddEditProductActivity.productSortId = goodsCategoryId
            val productBarcode = findViewById<EditText>(R.id.et_product_barcode)
            productBarcode.setText(barCode)
            val etProductPrice = findViewById<EditText>(R.id.et_product_price)
            etProductPrice.setText(price)
            // Price and cost are shown but locked and dimmed to half opacity in edit mode, so
            // their values are sent back unchanged.
            etProductPrice.isEnabled = false
            findViewById<EditText>(R.id.et_product_cost).isEnabled = false
            findViewById<TextView>(R.id.tv_product_price_label).alpha = 0.5f
            findViewById<EditText>(R.id.et_product_price).alpha = 0.5f
            findViewById<EditText>(R.id.et_product_cost).alpha = 0.5f
            findViewById<TextView>(R.id.tv_product_cost_label).alpha = 0.5f
            findViewById<EditText>(R.id.et_product_cost).setText(cost)
            val productUnit = findViewById<TextView>(R.id.tv_product_unit)
            productUnit.text = goodsUnit
            selectUnit = goodsUnit
            // Existing image URLs go in first, and the add tile is appended only if fewer than 9
            // entries remain, which keeps the tile last.
            adapter.addList(imageList)
            if (adapter.size() < 9) {
                adapter.addT(R.mipmap.add_img)
            }
            // Each of the product's users is copied into the activity's list as a bean of type
            // "USER", and its name is added to a comma-joined label.
            this@AddEditProductActivity.userList.clear()
            var userStr = ""
            userList?.forEach {
                userStr += "${it.targetName},"
                val bean = ProductGoodsBean(
                    "USER",
                    it.targetId,
                    it.targetName
                )
                this@AddEditProductActivity.userList.add(bean)
            }
            if (userStr.isNotEmpty()) {
                // The trailing comma is dropped. For names A and B, "A,B," becomes "A,B".
                userStr = userStr.substring(0, userStr.length - 1)
            }
            val tvProductUser = findViewById<TextView>(R.id.tv_product_user)
            // Labels longer than 15 characters are cut to the first 15 followed by "...".
            tvProductUser.text = if (userStr.length > 15) "${userStr.substring(
                0,
                15
            )}..." else userStr

            // Both department lists are cleared and then given the same bean objects. One list
            // feeds the save request and the other feeds the label and the unsaved-content check.
            departmentResumeList.clear()
            departmentList.clear()

            var departStr = ""
            departList?.forEach {
                departStr += "${it.targetName},"
                val bean = ProductGoodsBean(
                    targetId = it.targetId,
                    targetName = it.targetName
                )
                departmentList.add(bean)
                departmentResumeList.add(bean)
            }
            if (departStr.isNotEmpty()) {
                departStr = departStr.substring(0, departStr.length - 1)
            }
            val tvProductDepartment = findViewById<TextView>(R.id.tv_product_department)
            tvProductDepartment.text = if (departStr.length > 15) "${departStr.substring(
                0,
                15
            )}..." else departStr
            // The id kept here is what makes the request an edit of this product.
            this@AddEditProductActivity.goodsId = id
            // Edit mode enables save at once, without waiting for the name watcher to fire.
            updateTitleBarRightText(true)
        }
    }

    private fun initListener() {
        val tvProductUnit = findViewById<TextView>(R.id.tv_product_unit)
        tvProductUnit.setOnClickListener(this)

        val tvProductSort = findViewById<TextView>(R.id.tv_product_sort)
        tvProductSort.setOnClickListener(this)

        val tvProductDepartment = findViewById<TextView>(R.id.tv_product_department)
        tvProductDepartment.setOnClickListener(this)

        val tvProductUser = findViewById<TextView>(R.id.tv_product_user)
        tvProductUser.setOnClickListener(this)

        val etProductName = findViewById<EditText>(R.id.et_product_name)
        // Save is enabled only while both the name and the category label are non-empty.
        // onActivityResult applies the same check when a category comes back.
        etProductName.addTextChangedListenerEx(afterTextChanged = { editable ->
            updateTitleBarRightText(
                !(editable.isNullOrEmpty() ||
                        tvProductSort.text.isNullOrEmpty())
            )
        })

        titleBarRightLayout.setOnClickListener(this)
        // When isCheckContentEmpty reports filled content, a confirm dialog is shown and only its
        // confirm action finishes the screen. Otherwise the screen closes at once.
        titleBarLeftLayout.setOnClickListener {
            if (isCheckContentEmpty()) {
                XPopup.Builder(this).asConfirm(
                    "",
                    "检测到已有内容填写，是否确认取消？", "取消", "确定", {
                        finish()
                    }, {}, false, R.layout.dialog_layout
                ).show()
            } else {
                finish()
            }
        }

        // Only the last character is checked. Anything outside ASCII digits (48..57), upper-case
        // letters (65..90) or lower-case letters (97..122) is removed with a toast. When the field
        // becomes empty, substring throws and the catch absorbs it.
        findViewById<EditText>(R.id.et_product_barcode)
            .addTextChangedListenerEx(afterTextChanged = { editable ->
                try {
                    val toString = editable.toString()
                    val newStr = toString.substring(
                        toString.length - 1,
                        toString.length
                    )
                    val charArray: CharArray = newStr.toCharArray()
                    val charAt = charArray[0]
                    if ((!(charAt.toInt() in 48..57) && !(charAt.toInt() in 65..90) && !(charAt.toInt() in 97..122))) {
                        ToastUtils.s(this, "产品条码只支持数字和英文")
                        editable?.let {
                            it.delete(it.length - 1, it.length)
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * 保存按钮更新
     */
    private fun updateTitleBarRightText(isClick: Boolean = false) {
        // With the default false, the text is grey and the layout is disabled. With true, the text
        // is blue and the layout is clickable.
        titleBarRightTxt.setTextColor(
            if (isClick) resources.getColor(R.color.blue_5969ff)
            else resources.getColor(R.color.gray_66)
        )
        titleBarRightLayout.isEnabled = isClick
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_product_unit -> {
                // Tapping the unit view toggles the popup: it builds and shows one when none is
                // open, and dismisses it otherwise.
                if (productUnitDialog == null) {
                    productUnitDialog = productUnitPopupWindow()
                    productUnitDialog?.show()
                } else {
                    productUnitDialog?.dismiss()
                    productUnitDialog = null
                }
            }
            R.id.titleBarRightLayout -> {
                // Order matters here. The loading dialog opens first, then departmentList is
                // rebuilt from the shared tree, then saveProduct reads it through uploadProduct.
                showLoadingDialog("请稍后")
                getSelectDepartment()
                Log.e("TAG", "departmentList = ${departmentList.joinToString()}")
                saveProduct()
            }
            R.id.tv_product_sort -> {
                val intent = Intent(this, ProductClassifyActivity::class.java)
                intent.putExtra("sortId", productSortId)
                startActivityForResult(intent, SELECT_PRODUCT)
            }
            R.id.tv_product_department -> {
                // When the shared tree already holds data, departmentList is cleared and IS_ADD is
                // true, so the department screen works from that tree. Otherwise the edited
                // product's departments are passed as the existing selection.
                if (ProductSelectTempDataUtil.getInstance().organizationInfoList.isNotEmpty()) departmentList.clear()
                val intent = Intent(this, ProductSelectDepartmentActivity::class.java)
                intent.putExtra("IS_ADD", ProductSelectTempDataUtil.getInstance().organizationInfoList.isNotEmpty())
                intent.putParcelableArrayListExtra(
                    "exist_department",
                    ArrayList<Parcelable>(departmentList)
                )
                startActivityForResult(intent, SELECT_DEP)
            }
            R.id.tv_product_user -> {
                // The user picker receives the current selection, plus a separate list holding
                // only the logged-in user from UserCacheUtil.
                val intent = Intent(this, PeopleAddActivity::class.java)
                intent.putExtra("product_more_select",true)
                //传递当前选中的人
                intent.putParcelableArrayListExtra(
                    SELECTED_CURRENT_USER_LIST,
                    ArrayList<Parcelable>(userList)
                )
                //添加除了自己以外的人
                intent.putParcelableArrayListExtra(
                    "SELECTED_MOREOVER_USER_LIST",
                    arrayListOf(UserCacheUtil.getUserData()) as ArrayList<Parcelable>
                )
                startActivityForResult(
                    intent, PAGE_TYPE_PARTICIPANT_ADD
                )
            }
        }
    }

    private fun saveProduct() {
        // Adapter entries are split into remote and local images. Strings containing "http" are
        // kept as URLs, other strings are local paths to upload, and the Int add tile is skipped
        // because it is not a String.
        val urlImagList = arrayListOf<String>()
        val localMediaList = arrayListOf<String>()
        adapter.list.asIterable().forEach {
            it.run {
                if (this is String) {
                    if (contains("http")) {
                        urlImagList.add(this)
                    } else {
                        localMediaList.add(this)
                    }
                }
            }
        }

        if (localMediaList.size > 0) {
            // Local files are uploaded first. On SUCCESS the returned URLs are appended after the
            // existing ones and the product is submitted. On ERROR the loading dialog closes with
            // a toast and nothing is submitted.
            FileManager.uploadToOSSList(
                this, localMediaList
            ).observe(this@AddEditProductActivity) { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        val data = resource.data
                        if (null != data) {
                            urlImagList.addAll(data)
                            //文件服务器返回数据，调用保存数据
                            uploadProduct(urlImagList)
                        }
                    }
                    Status.ERROR -> {
                        //文件有 文件服务器返回错误
                        dismissLoadingDialog()
                        ToastUtils.s(this, "图片上传失败！")
                    }
                    else -> {
                    }
                }
            }
        } else {
            //无本地图片
            uploadProduct(urlImagList)
        }
    }

    /**
     * Field values are read from the views at call time. The outcome arrives through the
     * addEditProductGoods observer registered in initView, not through a return value.
     */
    private fun uploadProduct(imags: List<String> = arrayListOf()) {
        val editBean = UploadProductData(
            goodsId,
            findViewById<EditText>(R.id.et_product_name).text.toString(),
            findViewById<EditText>(R.id.et_product_barcode).text.toString(),
            productSortId, selectUnit, findViewById<EditText>(R.id.et_product_price).text.toString(),
            findViewById<EditText>(R.id.et_product_cost).text.toString(),
            imags, departmentList, userList
        )
        // The choice between creating and editing follows productGoods, not goodsId.
        if (productGoods == null)
            productViewModel.addProductGoods(editBean)
        else
            productViewModel.editProductGoods(editBean)
    }

    /**
     * The request codes tell apart the screens whose results onActivityResult handles.
     * PictureConfig.CHOOSE_REQUEST is the fourth such code.
     */
    companion object {
        //选择 产品分类页面
        const val SELECT_PRODUCT = 800

        //选择部门页面
        const val SELECT_DEP = 2012

        //参与人页面跳转
        const val PAGE_TYPE_PARTICIPANT_ADD = 10004
        const val SELECTED_CURRENT_USER_LIST = "SELECTED_CURRENT_USER_LIST"
        /**
         * Extra key under which the user picker returns its selection.
         */
        const val SELECTED_USER_LIST = "SELECTED_USER_LIST"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so cancelling any picker leaves the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //产品分类选择成功的返回
            if (SELECT_PRODUCT == requestCode) {
                selectedProductClassify =
                    data?.getParcelableExtra<ProductClassify>("PRODUCT_CLASSIFY")
                val tvProductSort = findViewById<TextView>(R.id.tv_product_sort)
                tvProductSort.text = selectedProductClassify?.name
                // A missing result or id leaves an empty category id, which keeps save disabled.
                productSortId = selectedProductClassify?.id ?: ""
                updateTitleBarRightText(
                    (!productSortId.isNullOrEmpty()) &&
                            (!findViewById<EditText>(R.id.et_product_name).text.isNullOrEmpty())
                )
            }
            if (PAGE_TYPE_PARTICIPANT_ADD == requestCode) {
                var selectUserList =
                    data?.getParcelableArrayListExtra<ProductGoodsBean>(SELECTED_USER_LIST)
                // The returned users replace the previous ones entirely. A null list leaves no
                // users, and the label becomes empty.
                userList.clear()
                selectUserList?.let { userList.addAll(it) }
                var userStr = ""
                selectUserList?.forEach {
                    userStr += "${it.targetName},"
                }
                if (userStr.isNotEmpty()) {
                    userStr = userStr.substring(0, userStr.length - 1)
                }
                val tvProductUser = findViewById<TextView>(R.id.tv_product_user)
                tvProductUser.text = if (userStr.length > 15) "${userStr.substring(
                    0,
                    15
                )}..." else userStr
            }
            // The tile is removed first so new images go before it. Each path prefers the
            // compressed file, then the cropped one, then the real path. The tile comes back only
            // if fewer than 9 entries remain.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                if (adapter.contains(R.mipmap.add_img)) {
                    adapter.removeItem(R.mipmap.add_img)
                }
                selectList?.forEach { media ->
                    //图片有压缩处理,获取压缩后的图片地址
                    val resultPath = if (media.isCompressed) {
                        media.compressPath
                    } else if (media.isCut) {
                        media.cutPath
                    } else {
                        media.realPath
                    }
                    adapter.addT(resultPath)
                }
                if (adapter.size() < 9) {
                    adapter.addT(R.mipmap.add_img)
                }
            }
            if (SELECT_DEP == requestCode) {
                // Only the display list is rebuilt here. departmentList is rebuilt from the shared
                // tree when save is pressed.
                getSelectDepartment(isUpload = false)//仅在界面进行刷新
                var departStr = ""
                departmentResumeList.forEach {
                    departStr += "${it.targetName},"
                }
                if (departStr.isNotEmpty()) {
                    departStr = departStr.substring(0, departStr.length - 1)
                }
                val tvProductDepartment = findViewById<TextView>(R.id.tv_product_department)
                tvProductDepartment.text = if (departStr.length > 15) "${departStr.substring(
                    0,
                    15
                )}..." else departStr
            }
        }
    }


    /**
     * 获取选择的部门列表
     * @param isUpload true -> 用于后续提交；false ->不提交，后续会提交，只用于界面刷新
     */
    private fun getSelectDepartment(isUpload: Boolean = true) {
        // Nothing happens when the shared tree is empty, so lists already filled from the edited
        // product are kept. isUpload chooses which list is cleared and filled. The walk visits the
        // top level and the second level, then recurses below each second-level node. For example,
        // a selected top A, an unselected child B and a selected grandchild C give beans A and C.
        if (ProductSelectTempDataUtil.getInstance().organizationInfoList.isNotEmpty()) {
            isUpload.run {
                if (this) {
                    departmentList.clear()
                } else {
                    departmentResumeList.clear()
                }
            }
            ProductSelectTempDataUtil.getInstance().organizationInfoList.forEach {
                if (it.isSelect) {
                    val bean = ProductGoodsBean(
                        targetId = it.id,
                        targetName = it.departName
                    )
                    isUpload.run {
                        if (this) {
                            departmentList.add(bean)
                        } else {
                            departmentResumeList.add(bean)
                        }
                    }
                }
                it.children?.forEach { level2OrgInfo ->
                    if (level2OrgInfo.isSelect) {
                        val bean = ProductGoodsBean(
                            targetId = level2OrgInfo.id,
                            targetName = level2OrgInfo.departName
                        )
                        isUpload.run {
                            if (this) {
                                departmentList.add(bean)
                            } else {
                                departmentResumeList.add(bean)
                            }
                        }
                    }
                    inquireDepartmentChild(level2OrgInfo, isUpload)
                }
            }
        }
    }

    /**
     * Adds every selected child of the given node to the list chosen by isUpload. A null node adds
     * nothing.
     */
    private fun inquireDepartmentChild(organizationInfo: OrganizationInfo?, isUpload: Boolean = true) {
        organizationInfo?.apply {
            children?.forEach {
                if (it.isSelect) {
                    val bean = ProductGoodsBean(
                        targetId = it.id,
                        targetName = it.departName
                    )
                    isUpload.run {
                        if (this) {
                            departmentList.add(bean)
                        } else {
                            departmentResumeList.add(bean)
                        }
                    }
                }
                // isLeaf is compared as the string "false". A null value or any other string
                // stops the descent below this node.
                it.isLeaf?.let { isLeaf ->

                    if (isLeaf == "false") {
                        inquireDepartmentChild(it, isUpload)
                    }
                }
            }
        }
    }

    /**
     * 清空已选择的部门数据
     */
    override fun onDestroy() {
        super.onDestroy()
        // Runs after super. Clearing the singleton makes the next product screen start with an
        // empty tree, which getSelectDepartment and the IS_ADD flag rely on.
        ProductSelectTempDataUtil.getInstance().clear()
    }

    /**
     * 检测界面已填写内容
     */
    fun isCheckContentEmpty(): Boolean {
        //是否全为空
        val emptyAll =
            findViewById<EditText>(R.id.et_product_name).text.isNullOrEmpty()
                    && findViewById<EditText>(R.id.et_product_barcode).text.isNullOrEmpty()
                    && findViewById<EditText>(R.id.et_product_price).text.isNullOrEmpty()
                    && findViewById<EditText>(R.id.et_product_cost).text.isNullOrEmpty()
                    && selectUnit.isEmpty()
                    && adapter.notEmptySize(R.mipmap.add_img) == 0
                    && departmentResumeList.isEmpty()
                    && userList.isEmpty()
                    && productSortId.isEmpty()
        // Returns true when at least one field, image, department, user, unit or category is
        // filled. The back button uses that as its cue to ask for confirmation.
        return !emptyAll
    }

}
