/*
 * Shows the user's chosen business card and lets them switch, edit, delete or create cards, open
 * its web page, and share or save a rendered image of it. Card data comes from
 * WorkViewModel.cardList() into cardListLiveData. That observer picks the entry with choseFlag 1,
 * stores it in selectCardDetail and draws it into the on-screen frame through selectStyle. Sharing
 * and saving both go through createBitmap, which builds an off-screen layout with a QR code and
 * the card, then hands a bitmap to a callback once the background image has loaded or failed.
 * Handlers that need a card do nothing until a list result has set selectCardDetail.
 */
package com.ixbebex.crm.ui.card

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.dpToPx
import com.ixbebex.commonlibrary.util.isAvilible
import com.ixbebex.commonlibrary.util.measureSize
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CardDetail
import com.ixbebex.crm.entity.RefreshCard
import com.ixbebex.crm.ui.WebViewActivity
import com.ixbebex.crm.util.FileManager
import com.ixbebex.crm.util.PhoneFormatUtil
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.viewmodel.WorkViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCardActivity : BaseTitleActivity() {

    /**
     * Scoped to this activity; first touched in initModel during onCreate, which also starts the
     * first list load.
     */
    val workViewModel: WorkViewModel by lazy {
        ViewModelProvider(this).get(WorkViewModel::class.java)
    }

    /**
     * Only its click callbacks are set up here, in initView.
     */
    private val shareBottomDialog: ShareBottomDialog by lazy {
        ShareBottomDialog(this)
    }

    /**
     * Stays null until a list result contains an entry with choseFlag 1, or the user picks one in
     * the selection dialog.
     */
    var selectCardDetail: CardDetail? = null
    /**
     * Kept so the next list result can dismiss the dialog already on screen before opening a new
     * one.
     */
    var selectCardDialog: SelectCardDialog? = null

    /**
     * Set true by the card-change button so the next list result opens the dialog, and reset when
     * that dialog is dismissed. While it stays true, any refresh reopens the dialog with the new
     * list, such as the reload after a delete or a RefreshCard event.
     */
    var showSelectDialog: Boolean = false

    /**
     * Gives the user a short toast for success, failure and cancel of either share platform; the
     * start callback does nothing.
     */
    private val shareListener = object : UMShareListener {
        override fun onResult(share_media: SHARE_MEDIA) {
            showShortToast("分享成功")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            showShortToast("分享失败")
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            showShortToast("取消了分享")
        }

        override fun onStart(share_media: SHARE_MEDIA) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_card_activity)
        // initModel runs before initView, so the first list request is already in flight when the
        // click handlers are wired.
        initModel()
        initView()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Matches the register call in onCreate so the bus stops delivering to this activity once
        // it is destroyed.
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread; it only reloads the list, and the cardListLiveData observer redraws
     * the card and the QR code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageCount: RefreshCard) {
        workViewModel.cardList()
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.titleBarTitle).text = "我的名片"
        findViewById<AppCompatImageView>(R.id.titleBarRightImg).setImageResource(R.drawable.card_edit)
        // Opens the editor only once a card is selected, passing it as the CARD_DETAIL extra.
        findViewById<AppCompatImageView>(R.id.titleBarRightImg).setOnClickListener {
            selectCardDetail?.let {
                val intent = Intent(this, EditMyCardActivity::class.java)
                intent.putExtra("CARD_DETAIL", it)
                startActivity(intent)
            }
        }

        // The WeChat path reuses the card image as its own thumbnail and asks for quality
        // compression; the QQ path sends the image without these settings.
        shareBottomDialog.shareWxOnClick = {
            selectCardDetail?.let {
                createBitmap { bitmap ->
                    val image = UMImage(this, bitmap)
                    image.setThumb(UMImage(this, bitmap))
                    image.compressStyle = UMImage.CompressStyle.QUALITY
                    shareWX(image)
                }
            }
        }

        shareBottomDialog.shareQQOnClick = {
            selectCardDetail?.let {
                createBitmap { bitmap ->
                    val image = UMImage(this, bitmap)
                    shareQQ(image)
                }
            }
        }

        // Same image and settings as the WeChat option of the share dialog; with no selected card,
        // createBitmap returns without calling back, so nothing is shared.
        findViewById<LinearLayout>(R.id.sendCard).setOnClickListener {
            createBitmap { bitmap ->
                val image = UMImage(this, bitmap)
                image.setThumb(UMImage(this, bitmap))
                image.compressStyle = UMImage.CompressStyle.QUALITY
                shareWX(image)
            }
        }

        // The page URL is the card's businessCardAddress with id, userId and tenantId query
        // parameters, the same string the QR codes encode.
        findViewById<FrameLayout>(R.id.frameCardContent).setOnClickListener {
            selectCardDetail?.let { cardDetail ->
                Intent(this, WebViewActivity::class.java).also {
                    it.putExtra("PARAMS_TITLE", "名片详情")
                    it.putExtra(
                        "PARAMS_URL",
                        "${cardDetail.businessCardAddress}?id=${cardDetail.id}&userId=${UserCacheUtil.getUserId()}&tenantId=${UserCacheUtil.getTenantId()}"
                    )
                    startActivity(it)
                }
            }
        }

        findViewById<LinearLayout>(R.id.cardChange).setOnClickListener {
            // The flag must be set before the reload so that the list result opens the selection
            // dialog.
            showSelectDialog = true
            workViewModel.cardList()
        }

        // The image is saved only when every requested permission is granted. On permanent denial
        // the permission settings page opens; a plain denial does nothing.
        findViewById<LinearLayout>(R.id.createPic).setOnClickListener {
            XXPermissions.with(this@MyCardActivity)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(object : OnPermission {
                    override fun hasPermission(granted: List<String>, all: Boolean) {
                        if (all) {
                            saveLayout()
                        }
                    }

                    override fun noPermission(denied: List<String>, never: Boolean) {
                        if (never) {
                            XXPermissions.startPermissionActivity(this@MyCardActivity, denied)
                        }
                    }
                })
        }
    }

    fun shareWX(umWeb: UMImage) {
        // Shares only if the WeChat package is installed, as checked by isAvilible; otherwise the
        // user is asked to install it.
        if (isAvilible(
                this,
                "com.tencent.mm"
            )
        ) {
            ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText("企坤")
                .withMedia(umWeb)
                .setCallback(shareListener)
                .share()
        } else {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareQQ(umWeb: UMImage) {
        // Same install check and share flow as shareWX, for the QQ package and platform.
        if (isAvilible(this, "com.tencent.mobileqq")) {
            ShareAction(this)
                .setPlatform(SHARE_MEDIA.QQ)
                .withText("企坤")
                .withMedia(umWeb)
                .setCallback(shareListener)
                .share()
        } else {
            Toast.makeText(this, "请先安装QQ", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Inflates the layout for the card's format into the given container and fills its fields from
     * the card's show flags. With isSave it also reloads the background into a custom target and
     * calls action with the bitmap that measureSize makes from rootView. rootView is therefore
     * required whenever isSave is true.
     */
    private fun selectStyle(
        cardDetail: CardDetail,
        frameCardContent: ViewGroup,
        isSave: Boolean = false,
        rootView: View? = null,
        action: ((Bitmap) -> Unit)? = null
    ) {
        // MINIMALISM maps to card_style_0; COMMERCE and any other value map to card_style_1. The
        // layout is looked up by that name at runtime.
        val layoutId = when (cardDetail.cardFormat) {
            "MINIMALISM" -> 0
            "COMMERCE" -> 1
            else -> 1
        }
        // inflate below attaches to the container, so the earlier card has to go first or the two
        // would stack.
        frameCardContent.removeAllViews()
        val view = LayoutInflater.from(this).inflate(
            resources.getIdentifier(
                "card_style_${layoutId}",
                "layout",
                packageName
            ), frameCardContent, true
        )
        val tvCompany = view.findViewById<TextView>(R.id.tvCompany)
        if (cardDetail.companyShow == 1) {
            tvCompany.text = cardDetail.companyName
            tvCompany.visibility = View.VISIBLE
        } else {
            // Company uses INVISIBLE, keeping its space, while the later optional fields use GONE
            // and collapse.
            tvCompany.visibility = View.INVISIBLE
        }
        // Names longer than five characters are cut: "ABCDEFG" becomes "ABCDE...", while a
        // five-character name is shown whole. The position is cut the same way after six.
        view.findViewById<TextView>(R.id.tvName).text = if (cardDetail.realname.length > 5) {
            "${cardDetail.realname.substring(0, 5)}..."
        } else {
            cardDetail.realname
        }

        view.findViewById<TextView>(R.id.tvPosition).apply {
            if (cardDetail.postShow == 1) {
                text = if (cardDetail.post.length > 6) {
                    "${cardDetail.post.substring(0, 6)}..."
                } else {
                    cardDetail.post
                }
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.tvPhone).apply {
            // The phone shows only when its flag is 1 and the number is non-empty; it is formatted
            // by PhoneFormatUtil.
            if (cardDetail.phoneShow == 1 && !TextUtils.isEmpty(cardDetail.phone)) {
                text = PhoneFormatUtil.formatChinaPhone(cardDetail.phone)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        val tvMail = view.findViewById<TextView>(R.id.tvMail)
        if (cardDetail.emailShow == 1 && !TextUtils.isEmpty(cardDetail.email)) {
            tvMail.text = cardDetail.email
            tvMail.visibility = View.VISIBLE
        } else {
            tvMail.visibility = View.GONE
        }

        val tvAddress = view.findViewById<TextView>(R.id.tvAddress)
        if (cardDetail.addressShow == 1 && !TextUtils.isEmpty(cardDetail.address)) {
            tvAddress.text = cardDetail.address
            tvAddress.visibility = View.VISIBLE
        } else {
            tvAddress.visibility = View.GONE
        }
        val cardBg = view.findViewById<ImageView>(R.id.img_bg)

        // An empty background URL skips loading, leaving the layout's own image; corners are
        // rounded by 6 dp.
        if (cardDetail.bgImg.length > 0) {
            Glide.with(this)
                .asBitmap()
                .load(cardDetail.bgImg)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(
                            dpToPx(6)
                        )
                    )
                )
                .into(cardBg)
        }

        val ivProfile = view.findViewById<ImageView>(R.id.ivProfile)
        // The avatar always loads, with a placeholder until it arrives; whether it is visible is
        // decided just below.
        Glide.with(this)
            .asBitmap()
            .load(cardDetail.avatar)
            .placeholder(R.mipmap.icon_defult_avatar)
            .circleCrop()
            .into(ivProfile)

        if (cardDetail.avatarShow == 1) {
            // card_style_0 hides the avatar even when avatarShow is 1.
            ivProfile.visibility = if (layoutId == 0) View.INVISIBLE else View.VISIBLE
        } else {
            ivProfile.visibility = View.INVISIBLE
        }
        // The save path loads the background again into a target instead of the view, so the
        // snapshot is taken only after the bitmap is on the card.
        if (isSave) {
            //圆角
            val roundCorners = RoundedCorners(dpToPx(6))
            val options = RequestOptions.bitmapTransform(roundCorners)
            Glide.with(this)
                .asBitmap()
                .load(cardDetail.bgImg)
                .apply(options)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        cardBg.setImageBitmap(resource)
                        action?.let { it(measureSize(this@MyCardActivity, rootView!!)) }
                    }

                    // An empty or unreachable background still gives the snapshot, without it.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        action?.let { it(measureSize(this@MyCardActivity, rootView!!)) }
                    }
                })
        }
    }

    /**
     * Builds save_card_layout without a parent, sets the share title and a QR code for the card's
     * page, and renders the card into it in save mode. It calls callBack once, asynchronously, or
     * never when no card is selected.
     */
    fun createBitmap(callBack: (Bitmap) -> Unit) {
        val rootView = LayoutInflater.from(this).inflate(R.layout.save_card_layout, null)
        selectCardDetail?.let {
            rootView.findViewById<TextView>(R.id.tvContent).text = it.shareTitle
            // The QR code is 140 dp square, black on white, and encodes the same URL the card
            // frame opens.
            rootView.findViewById<ImageView>(R.id.qrcode).setImageBitmap(FileManager.createQRCodeBitmap(
                "${it.businessCardAddress}?id=${it.id}&userId=${UserCacheUtil.getUserId()}&tenantId=${UserCacheUtil.getTenantId()}",
                dpToPx(140),
                dpToPx(140),
                "UTF-8",
                "L",
                "1",
                Color.BLACK,
                Color.WHITE
            ))
            val cardFrament = rootView.findViewById<View>(R.id.cardFrament)
            // Assumes cardFrament in save_card_layout is a ViewGroup; the cast throws otherwise.
            selectStyle(it, cardFrament as ViewGroup, true, rootView) { bitmap ->
                callBack(bitmap)
            }
        }
    }

    /**
     * The bitmap is written through FileManager, whose LiveData reports the saved path. On success
     * the path is passed to the media scanner so gallery apps see the new picture, and the user
     * gets a toast.
     */
    fun saveLayout() {
        createBitmap {
            FileManager.saveBitmapToPictures(it)?.observe(
                this@MyCardActivity
            ) { resource ->
                if (resource.status == Status.SUCCESS) {
                    MediaScannerConnection.scanFile(
                        this@MyCardActivity,
                        arrayOf(resource.data),
                        null,
                        null
                    )
                    showShortToast("图片保存成功")
                }
            }
        }
    }

    private fun initModel() {
        workViewModel.cardListLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                it.data?.let { list ->
                    list.find { it.choseFlag == 1 }?.let { cardDetail ->
                        selectStyle(cardDetail, findViewById(R.id.frameCardContent))
                        selectCardDetail = cardDetail
                    }
                    if (showSelectDialog) {
                        selectCardDialog?.dismiss()
                        selectCardDialog = SelectCardDialog(this, list)
                        XPopup.Builder(this)
                            .asCustom(selectCardDialog)
                            .show()
                        // Marks the picked card as chosen in the local list and redraws at once,
                        // then tells the server via changeCard with the card id.
                        selectCardDialog?.selectCardListener = { index ->
                            list.forEach { cardDetail ->
                                cardDetail.choseFlag = 0
                            }
                            list[index].choseFlag = 1
                            selectCardDetail = list[index]
                            selectStyle(list[index], findViewById(R.id.frameCardContent))
                            workViewModel.changeCard(list[index].id.toString())
                        }

                        // The edit, delete and add callbacks receive an index into the list this
                        // dialog was built from.
                        selectCardDialog?.actionListener = {
                            val intent = Intent(this, EditMyCardActivity::class.java)
                            intent.putExtra("CARD_DETAIL", list[it])
                            startActivity(intent)
                        }

                        selectCardDialog?.delListener = {
                            workViewModel.delCard(list[it].id.toString())
                        }

                        selectCardDialog?.addCardListener = {
                            val intent = Intent(this, CreateMyCardActivity::class.java)
                            startActivity(intent)
                        }

                        selectCardDialog?.dismissCallBack = {
                            showSelectDialog = false
                        }
                    }
                }
                // Redrawn on every successful list result from the current selectCardDetail, even
                // when this result did not change it.
                findViewById<ImageView>(R.id.qrcode).setImageBitmap(FileManager.createQRCodeBitmap(
                    "${selectCardDetail?.businessCardAddress}?id=${selectCardDetail?.id}&userId=${UserCacheUtil.getUserId()}&tenantId=${UserCacheUtil.getTenantId()}",
                    dpToPx(140),
                    dpToPx(140),
                    "UTF-8",
                    "L",
                    "1",
                    Color.BLACK,
                    Color.WHITE
                ))
            }
        }

        // After a delete the list reloads; if the selection dialog is still open, that result
        // rebuilds it without the deleted card.
        workViewModel.delCardLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                showShortToast("删除成功")
                workViewModel.cardList()
            }
        }


        // Results of changeCard lead to no UI change here.
        workViewModel.changeCardLiveData.observe(this) {
        }
        workViewModel.cardList()
    }

    /**
     * Passes activity results on to UMShareAPI so the share SDK can report outcomes from the share
     * client to shareListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
