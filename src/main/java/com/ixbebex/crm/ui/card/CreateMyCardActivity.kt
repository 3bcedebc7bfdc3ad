/*
 * Collects business card details in a form, then either hands them back to the calling screen or
 * submits them through the view model. onCreate fills the fields first from the cached user, for a
 * new card only, and then from an AddCardRequest extra, which overrides them. initView wires the
 * confirm button, the avatar picker popup and the addCard result observer. headUrl is the shared
 * avatar state: it comes from the cache, the extra or a cropped picture in onActivityResult, and
 * the confirm button reads it when it builds the request.
 */
package com.ixbebex.crm.ui.card

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.AddCardRequest
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.viewmodel.WorkViewModel
import com.ixbebex.crm.widget.CustomBottomPopup

class CreateMyCardActivity : BaseTitleActivity() {
    /**
     * Read once from the IS_EDIT extra. True sets the edit title and makes confirm return the
     * request to the caller; false makes confirm call addCard.
     */
    private var isEdit = false
    /**
     * Filled from the REQUEST_DATA extra. When present, its values replace any prefilled cache
     * values and the button label changes.
     */
    var addCardRequest: AddCardRequest? = null
    /**
     * Popup entries; the first string of each is the type the popup listener compares against
     * "camera" and "album".
     */
    private var itemDataList: List<ItemData> = mutableListOf(
        ItemData("camera", "拍照"),
        ItemData("album", "从相册选择")
    )
    /**
     * Avatar value put into the request. It stays an empty string until the cache avatar, the
     * extra or a picked image sets it; after picking it holds the local crop path.
     */
    private var headUrl: String = ""

    /**
     * Intent keys and a request code shared with the screens that start this one.
     */
    companion object {
        const val REQUEST_CODE = 531// 请求码
        const val REQUEST_DATA = "REQUEST_DATA"// 跳转携带数据
        const val RESPONSE_DATA = "RESPONSE_DATA"// 返回携带数据
        const val IS_EDIT = "IS_EDIT"//是否是编辑
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_my_card_activity)
        // Defaults to false when the caller sends no flag, so the screen acts as "add new".
        isEdit = intent.getBooleanExtra(IS_EDIT, false)
        // Prefill from the logged-in user's cached profile only when creating; the address field
        // has no cache source and stays blank here.
        if (!isEdit) {
            findViewById<EditText>(R.id.realNameEdit).setText(UserCacheUtil.getUserData().realname)
            findViewById<EditText>(R.id.phoneEdit).setText(UserCacheUtil.getUserData().phone)
            findViewById<EditText>(R.id.companyEdit).setText(UserCacheUtil.getUserData().tenantName)
            findViewById<EditText>(R.id.emailEdit).setText(UserCacheUtil.getUserData().email)
            findViewById<EditText>(R.id.wxCodeEdit).setText(UserCacheUtil.getUserData().wechat)
            findViewById<EditText>(R.id.qqEdit).setText(UserCacheUtil.getUserData().qq)
            findViewById<EditText>(R.id.positionEdit).setText(UserCacheUtil.getUserData().post)
            findViewById<EditText>(R.id.depEdit).setText(UserCacheUtil.getUserData().departName)
            // headUrl is replaced only when the cached avatar is non-null, so it keeps its
            // previous value otherwise.
            val avatar = UserCacheUtil.getUserData().avatar
            if (avatar != null) {
                headUrl = avatar
            }
            Glide.with(this)
                .asBitmap()
                .load(headUrl)
                .placeholder(R.mipmap.icon_defult_avatar)//占位图
                .circleCrop()
                .into(findViewById<ImageView>(R.id.imgHead))

        }


        // Runs after the cache block, so if a non-edit caller also passes an extra, the extra's
        // values win.
        addCardRequest = intent.getParcelableExtra(REQUEST_DATA)
        if (addCardRequest != null) {
            headUrl = addCardRequest!!.avatar
            findViewById<EditText>(R.id.realNameEdit).setText(addCardRequest!!.realname)
            findViewById<EditText>(R.id.phoneEdit).setText(addCardRequest!!.phone)
            findViewById<EditText>(R.id.companyEdit).setText(addCardRequest!!.companyName)
            findViewById<EditText>(R.id.emailEdit).setText(addCardRequest!!.email)
            findViewById<EditText>(R.id.wxCodeEdit).setText(addCardRequest!!.wechat)
            findViewById<EditText>(R.id.qqEdit).setText(addCardRequest!!.qq)
            findViewById<EditText>(R.id.addressEdit).setText(addCardRequest!!.address)
            findViewById<EditText>(R.id.positionEdit).setText(addCardRequest!!.post)
            findViewById<EditText>(R.id.depEdit).setText(addCardRequest!!.departName)
            Glide.with(this)
                .asBitmap()
                .load(headUrl)
                .placeholder(R.mipmap.icon_defult_avatar)//占位图
                .circleCrop()
                .into(findViewById<ImageView>(R.id.imgHead))
            // The label changes only when a request was passed in, whatever the edit flag says.
            findViewById<AppCompatButton>(R.id.confirm_button).text = "保存"

        }
        // Called after the fields are filled so the listeners and observer are set once per
        // onCreate.
        initView()
    }


    private fun initView() {
        if (isEdit) {
            findViewById<AppCompatTextView>(R.id.titleBarTitle).text = "基础信息编辑"
        } else {
            findViewById<AppCompatTextView>(R.id.titleBarTitle).text = "添加新名片"
        }
        // Only name, phone and company are required; every other field may be sent as an empty
        // string.
        findViewById<AppCompatButton>(R.id.confirm_button).setOnClickListener {

            if (findViewById<EditText>(R.id.realNameEdit).editableText.toString().isEmpty()
                || findViewById<EditText>(R.id.phoneEdit).editableText.toString().isEmpty()
                || findViewById<EditText>(R.id.companyEdit).editableText.toString().isEmpty()
            ) {
                showShortToast(this, "必填项不能为空")
            } else {
                // Argument order must follow the AddCardRequest constructor: name, phone, company,
                // email, avatar, wechat, qq, address, post, department.
                val request = AddCardRequest(
                    findViewById<EditText>(R.id.realNameEdit).editableText.toString(),
                    findViewById<EditText>(R.id.phoneEdit).editableText.toString(),
                    findViewById<EditText>(R.id.companyEdit).editableText.toString(),
                    findViewById<EditText>(R.id.emailEdit).editableText.toString(),
                    headUrl,
                    findViewById<EditText>(R.id.wxCodeEdit).editableText.toString(),
                    findViewById<EditText>(R.id.qqEdit).editableText.toString(),
                    findViewById<EditText>(R.id.addressEdit).editableText.toString(),
                    findViewById<EditText>(R.id.positionEdit).editableText.toString(),
                    findViewById<EditText>(R.id.depEdit).editableText.toString()
                )
                // In edit mode no network call is made; the caller receives the request under
                // RESPONSE_DATA and handles saving it.
                if (isEdit) {
                    val intent = Intent()
                    intent.putExtra(RESPONSE_DATA, request)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    // The outcome comes back through the addCardLiveData observer registered
                    // below.
                    workViewModel.addCard(request)
                }

            }

        }
        // Tapping the avatar row opens a bottom popup built from itemDataList.
        findViewById<RelativeLayout>(R.id.relativeHead).setOnClickListener {
            XPopup.Builder(this).asCustom(
                CustomBottomPopup(
                    this@CreateMyCardActivity,
                    itemDataList
                ).apply {
                    setListener {
                        if (it.type == "camera") {
                            // The camera path crops to a 1:1 circle-dimmed frame and returns to
                            // onActivityResult with request code 909.
                            PictureSelector.create(this@CreateMyCardActivity)
                                .openCamera(PictureMimeType.ofImage())//相册选择类型
                                .isEnableCrop(true)//是否裁剪
                                .isPageStrategy(false, true)//是否分页模式
                                .withAspectRatio(1, 1)//裁剪比例
                                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                                .showCropFrame(false)//是否显示裁剪矩形边框
                                .showCropGrid(false)//是否显示裁剪矩形网格
                                .circleDimmedLayer(true)//是否圆形裁剪
                                .minimumCompressSize(200)//小于200kb的图片不压缩
                                .imageEngine(GlideEngine.createGlideEngine())//glide引擎
                                .forResult(909)
                        }
                        if (it.type == "album") {
                            // The gallery path allows one image, uses the same crop settings and
                            // returns with request code 188.
                            PictureSelector.create(this@CreateMyCardActivity)
                                .openGallery(PictureMimeType.ofImage())//相册选择类型
                                .isPageStrategy(false, true)//是否分页模式
                                .imageEngine(GlideEngine.createGlideEngine())//glide引擎
                                .maxSelectNum(1)//最大选择数量
                                .isEnableCrop(true)// 是否裁剪
                                .withAspectRatio(1, 1)// 裁剪比例
                                .freeStyleCropEnabled(true)//裁剪框可拖拽
                                .showCropFrame(false)//是否显示裁剪矩形边框
                                .showCropGrid(false)//是否显示裁剪矩形网格
                                .circleDimmedLayer(true)//是否圆形裁剪
                                .minimumCompressSize(200)//小于200kb的图片不压缩
                                .forResult(188)
                        }
                    }
                })
                .show()
        }

        // LOADING shows the dialog; SUCCESS opens MyCardActivity and closes this screen; ERROR
        // only hides the dialog and shows no message.
        workViewModel.addCardLiveData.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    showLoadingDialog("")
                }
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    showShortToast(this, "新增成功")
                    val intent = Intent(this, MyCardActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                Status.ERROR -> {
                    dismissLoadingDialog()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves both the image and headUrl unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {

                // Both request codes are handled the same way: the first item's cutPath, the
                // cropped file, is shown and stored.
                188 -> {
                    val selectList: List<LocalMedia>? =
                        PictureSelector.obtainMultipleResult(data)
                    Glide.with(this)
                        .asBitmap()
                        .load(selectList!![0].cutPath)
                        .placeholder(R.mipmap.icon_defult_avatar)//占位图
                        .circleCrop()
                        .into(findViewById<ImageView>(R.id.imgHead))
                    headUrl = selectList[0].cutPath

                }
                // Camera result, matching forResult(909) above.
                909 -> {
                    val selectList: List<LocalMedia>? =
                        PictureSelector.obtainMultipleResult(data)
                    Glide.with(this)
                        .asBitmap()
                        .load(selectList!![0].cutPath)
                        .placeholder(R.mipmap.icon_defult_avatar)//占位图
                        .circleCrop()
                        .into(findViewById<ImageView>(R.id.imgHead))
                    headUrl = selectList[0].cutPath

                }

            }
        }
    }

    /**
     * Lazy, so the provider is first called in initView, after the activity exists.
     */
    val workViewModel: WorkViewModel by lazy {
        ViewModelProvider(this).get(WorkViewModel::class.java)
    }
}
