/*
 * Shows an editable preview of a business card and collects every change into one CardDetail
 * object, which is sent to WorkViewModel.editCard only when the title bar's save button is tapped.
 * The card must arrive as a CARD_DETAIL extra; initView then builds the background grid, the
 * field-visibility toggles and the style switch. Child screens for base info, company info,
 * businesses and share title are opened with request codes and merged back in onActivityResult.
 * After any change that affects the preview, selectStyle is called to re-inflate the card layout
 * and refill it from cardDetail, so cardDetail, selectIndex and source must be updated before that
 * call.
 */
package com.ixbebex.crm.ui.card

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.AddCardRequest
import com.ixbebex.crm.entity.Business
import com.ixbebex.crm.entity.CardDetail
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.RefreshCard
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.GridSpaceItemDecoration
import com.ixbebex.crm.util.MoHuGlide
import com.ixbebex.crm.util.PhoneFormatUtil
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.viewmodel.WorkViewModel
import com.ixbebex.crm.widget.CustomBottomPopup
import com.ixbebex.crm.widget.HorizontalItemDecoration

import org.greenrobot.eventbus.EventBus

/**
 * The lists source and adapter are declared near the end of the class but are used throughout
 * initView, selectStyle and onActivityResult.
 */
class EditMyCardActivity : BaseTitleActivity() {

    lateinit var cardDetail: CardDetail
    /**
     * Card style shown in the preview: 0 selects the MINIMALISM layout card_style_0 and 1 selects
     * the COMMERCE layout card_style_1.
     */
    var selectIndex = 0
    /**
     * Background image view of the most recently inflated card layout; selectStyle replaces it on
     * every call, so the camera and album results load into whatever layout is current.
     */
    var cardBg: ImageView? = null
    lateinit var cardShowInfoAdapter: CardShowInfoAdapter
    val workViewModel: WorkViewModel by lazy {
        ViewModelProvider(this)[WorkViewModel::class.java]
    }
    /**
     * Labels for the visibility toggles; entry 0 is the avatar label, blanked while the minimalism
     * style is active because that style never shows the avatar.
     */
    lateinit var stringArray: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_my_card)
        stringArray = resources.getStringArray(R.array.card_show)
        // Without the CARD_DETAIL extra neither initView nor initModel runs, so the views stay
        // unbound and cardDetail is never initialized.
        intent.getParcelableExtra<CardDetail>(CARD_DETAIL)?.let {
            cardDetail = it
            initView()
            initModel()
        }
    }

    /**
     * Reacts to the save request: a loading dialog while pending; on success it confirms, closes
     * the screen and posts RefreshCard on EventBus so listening screens can reload; on error it
     * only dismisses the dialog.
     */
    private fun initModel() {
        workViewModel.editCardLiveData.observe(this) {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                showShortToast("编辑成功")
                finish()
                EventBus.getDefault().post(RefreshCard())
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        }
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.titleBarTitle).apply {
            text = "编辑名片"
        }
        findViewById<AppCompatTextView>(R.id.titleBarRightTxt).apply {
            text = "保存"
        }
        findViewById<AppCompatTextView>(R.id.titleBarRightTxt).setTextColor(
            Color.parseColor("#5F69FE"))
        // Sends cardDetail as it stands, so every edit made on this screen and returned from child
        // screens is saved together here and nowhere else.
        findViewById<FrameLayout>(R.id.titleBarRightLayout).setOnClickListener {
            workViewModel.editCard(cardDetail)
        }
        source.clear()
        // Any format other than MINIMALISM, including an unrecognized one, is shown with the
        // commerce backgrounds and style 1.
        if (cardDetail.cardFormat != "MINIMALISM") {
            source.addAll(BG1)
            adapter.canCustomer = false
            selectIndex = 1
        } else {
            source.addAll(BG0)
            adapter.canCustomer = false
            selectIndex = 0
        }

        if (cardDetail.cardFormat != "COMMERCE") {
            source[0] = source[0].first to false
        }
        // Marks the entry whose URL equals the saved bgImg as selected and clears all others; a
        // custom uploaded image matches no entry, so nothing is selected in that case.
        source.forEach() {
            val indexOf = source.indexOf(it)
            if (it.first == cardDetail.bgImg) {
                source[indexOf] = source[indexOf].first to true
            } else {
                source[indexOf] = source[indexOf].first to false
            }
        }
        // isInit true keeps the saved bgImg instead of overwriting it from the grid selection.
        selectStyle(selectIndex, source, true)
        // Four columns, so each four-entry background list fills exactly one row.
        val layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.bgRecycle).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.bgRecycle).addItemDecoration(GridSpaceItemDecoration(4, 19,
            12))
        findViewById<RecyclerView>(R.id.bgRecycle).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.bgRecycle).adapter = adapter
        // Tapping a preset makes it the only selected entry, then selectStyle with isInit false
        // copies that entry's URL into cardDetail.bgImg.
        adapter.onClick = onClick@{
            // The last entry is the custom background picker
            if (it == source.size - 1) {
                customCardBg()
                return@onClick
            }
            for (i in 0 until source.size) {
                source[i] = source[i].first to false
            }
            source[it] = source[it].first to true

            adapter.notifyDataSetChanged()
            selectStyle(selectIndex, source, false)
        }
        adapter.onAddClick = {

        }

        if (selectIndex == 0) {
            stringArray[0] = ""
        }
        // Visibility flags in toggle order: avatar, post, company, phone, email, address; 1 in
        // cardDetail means shown.
        val showList = BooleanArray(6) {
            when (it) {
                0 -> cardDetail.avatarShow == 1
                1 -> cardDetail.postShow == 1
                2 -> cardDetail.companyShow == 1
                3 -> cardDetail.phoneShow == 1
                4 -> cardDetail.emailShow == 1
                else -> cardDetail.addressShow == 1
            }
        }
        val text = LinearLayoutManager(this)
        text.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.showItemRecycle).layoutManager = text
        cardShowInfoAdapter = CardShowInfoAdapter(this, showList, stringArray)
        // Converts the flag at the tapped position of showList to 1 or 0 and writes it to the
        // matching cardDetail field, then redraws with isInit true so the background is not reset;
        // for example tapping position 3 updates phoneShow.
        cardShowInfoAdapter.onClick = {
            val show = when (showList[it]) {
                true -> 1
                else -> 0
            }
            when (it) {
                0 -> {
                    cardDetail.avatarShow = show
                }
                1 -> {
                    cardDetail.postShow = show
                }
                2 -> {
                    cardDetail.companyShow = show
                }
                3 -> {
                    cardDetail.phoneShow = show
                }
                4 -> {
                    cardDetail.emailShow = show
                }
                5 -> {
                    cardDetail.addressShow = show
                }
            }
            selectStyle(selectIndex, source, true)
        }
        findViewById<RecyclerView>(R.id.showItemRecycle).addItemDecoration(
            HorizontalItemDecoration(10, this))
        findViewById<RecyclerView>(R.id.showItemRecycle).adapter = cardShowInfoAdapter

        // Request code 563; the result overwrites the company introduction and images only for
        // extras that come back.
        findViewById<RelativeLayout>(R.id.relativeCompanyInfo).setOnClickListener {
            startActivityForResult(Intent(this, SettingCompanyInfoActivity::class.java).apply {
                putExtra("COMPANY_INFO", cardDetail.companyIntroduction)
                putExtra("COMPANY_IMG", cardDetail.companyImages)
            }, 563)
        }
        // Passes the base fields as an AddCardRequest with IS_EDIT set; request code 531 brings
        // the edited copy back.
        findViewById<RelativeLayout>(R.id.relativeBaseInfo).setOnClickListener {
            val editCardRequest = AddCardRequest(
                cardDetail.realname,
                cardDetail.phone,
                cardDetail.companyName,
                cardDetail.email,
                cardDetail.avatar,
                cardDetail.wechat,
                cardDetail.qq,
                cardDetail.address,
                cardDetail.post,
                cardDetail.departName,
            )
            val intent = Intent(this, CreateMyCardActivity::class.java).apply {
                putExtra("REQUEST_DATA", editCardRequest)
                putExtra("IS_EDIT", true)
            }
            startActivityForResult(intent, 531)
        }
        findViewById<RelativeLayout>(R.id.relativeBussInfo).setOnClickListener {
            // An empty business list opens the creation screen (2168); otherwise the settings
            // screen gets the whole list (837) and its result replaces it.
            if (cardDetail.businessList.isEmpty()) {
                startActivityForResult(Intent(this,
                    CreateBussInfoActivity::class.java),
                    2168)
            } else {
                startActivityForResult(Intent(this,
                    SettingBussInfoActivity::class.java).apply {
                    putParcelableArrayListExtra("REQUEST_DATA", cardDetail.businessList as ArrayList)
                },
                    837)
            }
        }

        // Binds frameSelect0 and frameSelect1 by resource name; the loop index is both the style
        // index and the when branch.
        for (i in 0..1) {
            findViewById<FrameLayout>(
                resources.getIdentifier("frameSelect$i", "id", packageName)).setOnClickListener {
                // Switching style reloads the default list of that style, whose first entry is
                // preselected, so the following selectStyle with isInit false sets bgImg to that
                // first preset.
                source.clear()
                when (i) {
                    0 -> {
                        selectIndex = 0
                        source.addAll(BG0)
                        adapter.canCustomer = false
                        cardDetail.cardFormat = "MINIMALISM"
                        cardShowInfoAdapter.textArray[0] = ""
                    }
                    1 -> {
                        selectIndex = 1
                        source.addAll(BG1)
                        adapter.canCustomer = false
                        cardDetail.cardFormat = "COMMERCE"
                        cardShowInfoAdapter.textArray[0] = "头像"
                    }
                }
                cardShowInfoAdapter.notifyDataSetChanged()
                adapter.notifyDataSetChanged()
                selectStyle(selectIndex, source, false)
            }
        }
        // Request code 562 returns the share title and whether it is custom.
        findViewById<RelativeLayout>(R.id.relativeShareBg).setOnClickListener {
            startActivityForResult(Intent(this, SettingShareTitleActivity::class.java).apply {
                putExtra("SHARE_DATA", cardDetail.shareTitle)
                putExtra("IS_CUSTOMER", cardDetail.customShareTitleFlag)
            },
                562)
        }
    }

    /**
     * Both options open PictureSelector for one image with a 1:1 crop; results come back with
     * request code 909 for the camera and 188 for the album.
     */
    private fun customCardBg() {
        val bottomPopup = CustomBottomPopup(this, itemDataList).apply {
            setListener {
                if (it.type == "camera") {
                    PictureSelector.create(this@EditMyCardActivity).openCamera(PictureMimeType.ofImage()).isEnableCrop(true).isPageStrategy(false,
                        true).withAspectRatio(1, 1).freeStyleCropEnabled(true).showCropFrame(false).showCropGrid(
                        false).circleDimmedLayer(true).minimumCompressSize(200).imageEngine(GlideEngine.createGlideEngine()).forResult(909)
                }

                if (it.type == "album") {
                    PictureSelector.create(this@EditMyCardActivity).openGallery(PictureMimeType.ofImage())
                        .isPageStrategy(false,
                            true).imageEngine(GlideEngine.createGlideEngine()).maxSelectNum(1).isEnableCrop(
                            true).withAspectRatio(1, 1).freeStyleCropEnabled(true).showCropFrame(false).showCropGrid(
                            false).circleDimmedLayer(true).minimumCompressSize(200).forResult(
                            188)
                }
            }
        }
        XPopup.Builder(this).asCustom(bottomPopup).show()
    }

    /**
     * Redraws the preview for the given style: toggles the selection marks of both style tiles,
     * inflates card_style_<index> into frameCardContent after clearing it, and fills the text
     * fields from cardDetail. With isInit false, bgImg is rewritten from the first selected entry
     * of source, or left empty when none is selected; with isInit true, the existing bgImg is
     * loaded if it is non-empty.
     */
    private fun selectStyle(index: Int, source: List<Pair<String, Boolean>>, isInit: Boolean) {
        for (i in 0..1) {
            val imageView =
                findViewById<ImageView>(resources.getIdentifier("imgSelect$i", "id", packageName))
            val imageViewH =
                findViewById<ImageView>(resources.getIdentifier("imgSelectShade$i", "id", packageName))
            if (index == i) {
                imageView.visibility = View.VISIBLE
                imageViewH.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.GONE
                imageViewH.visibility = View.GONE
            }
        }
        findViewById<FrameLayout>(R.id.frameCardContent).removeAllViews()
        val moveInflater = LayoutInflater.from(this).inflate(
            resources.getIdentifier("card_style_${index}", "layout", packageName),
            findViewById<FrameLayout>(R.id.frameCardContent), true)

        val tvCompany = moveInflater.findViewById<TextView>(R.id.tvCompany)

        if (cardDetail.companyShow == 1) {
            if (!TextUtils.isEmpty(cardDetail.companyName)) {
                tvCompany.text = cardDetail.companyName
                tvCompany.visibility = View.VISIBLE
            } else {
                tvCompany.visibility = View.INVISIBLE
            }
        } else {
            tvCompany.visibility = View.INVISIBLE
        }
        val tvName = moveInflater.findViewById<TextView>(R.id.tvName)
        // Names longer than five characters are cut to their first five plus "...", so a
        // seven-character name shows five characters and the ellipsis.
        val showName = if (cardDetail.realname.length > 5) cardDetail.realname.substring(0,
            5) + "..." else cardDetail.realname
        tvName.text = showName

        val tvPost = moveInflater.findViewById<TextView>(R.id.tvPost)
        if (cardDetail.postShow == 1) {
            // Post titles get the same treatment at six characters.
            val showPost = if (cardDetail.post.length > 6) cardDetail.post.substring(0,
                6) + "..." else cardDetail.post
            tvPost.text = showPost
            tvPost.visibility = View.VISIBLE
        } else {
            tvPost.visibility = View.GONE
        }
        val tvPhone = moveInflater.findViewById<TextView>(R.id.tvPhone)
        if (cardDetail.phoneShow == 1) {
            if (!TextUtils.isEmpty(cardDetail.phone)) {
                tvPhone.text = PhoneFormatUtil.formatChinaPhone(cardDetail.phone);
                tvPhone.visibility = View.VISIBLE
            } else {
                tvPhone.visibility = View.GONE
            }
        } else {
            tvPhone.visibility = View.GONE
        }

        val tvMail = moveInflater.findViewById<TextView>(R.id.tvMail)
        if (cardDetail.emailShow == 1) {
            if (!TextUtils.isEmpty(cardDetail.email)) {
                tvMail.text = cardDetail.email;
                tvMail.visibility = View.VISIBLE
            } else {
                tvMail.visibility = View.GONE
            }
        } else {
            tvMail.visibility = View.GONE
        }
        val tvAddress = moveInflater.findViewById<TextView>(R.id.tvAddress)
        if (cardDetail.addressShow == 1) {
            if (!TextUtils.isEmpty(cardDetail.address)) {
                tvAddress.text = cardDetail.address;
                tvAddress.visibility = View.VISIBLE
            } else {
                tvAddress.visibility = View.GONE
            }
        } else {
            tvAddress.visibility = View.GONE
        }

        cardBg = moveInflater.findViewById(R.id.img_bg)
        if (!isInit) {
            cardDetail.bgImg = ""
            val findFirst = source.find { it.second }
            findFirst?.let {
                cardDetail.bgImg = it.first
                MoHuGlide.getInstance().glideImgNoDefault(this,
                    it.first,
                    cardBg)
            }
        } else {
            if (cardDetail.bgImg != "") {
                MoHuGlide.getInstance().glideImgNoDefault(this, cardDetail.bgImg, cardBg)
            }
        }
        val imageViewAvatar = moveInflater.findViewById<ImageView>(R.id.imgAvatar)
        Glide.with(this).asBitmap().load(cardDetail.avatar).placeholder(R.mipmap.icon_defult_avatar).circleCrop().into(
            imageViewAvatar)
        Log.e("TAG", "cardDetail.avatarShow = ${cardDetail.avatarShow} position = $index")
        // Style 0 keeps the avatar invisible even when avatarShow is 1; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (cardDetail.avatarShow == 1) {
            if (index == 0) {
                imageViewAvatar.visibility = View.INVISIBLE
            } else {
                imageViewAvatar.visibility = View.VISIBLE
            }
        } else {
            imageViewAvatar.visibility = View.INVISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                531 -> {
                    // Copies the edited base fields back and redraws with isInit true so the
                    // chosen background survives.
                    val response = data?.getParcelableExtra<AddCardRequest>("RESPONSE_DATA")
                    if (response != null) {
                        cardDetail.realname = response.realname
                        cardDetail.phone = response.phone
                        cardDetail.companyName = response.companyName
                        cardDetail.email = response.email!!
                        cardDetail.avatar = response.avatar
                        cardDetail.wechat = response.wechat!!
                        cardDetail.qq = response.qq!!
                        cardDetail.address = response.address!!
                        cardDetail.post = response.post!!
                        cardDetail.departName = response.departName!!
                        selectStyle(selectIndex, source, true)
                    }
                }
                563 -> {
                    data?.getStringExtra("COMPANY_IMG")?.apply {
                        cardDetail.companyImages = this
                    }
                    data?.getStringExtra("COMPANY_INFO")?.apply {
                        cardDetail.companyIntroduction = this
                    }
                }
                // This result array uses its own order: 0 phone, 1 avatar, 2 post, 3 company, 4
                // email, 5 wechat, 6 qq, 7 address, 8 department, unlike the six-entry toggle
                // order used in initView.
                834 -> {
                    val response = data?.getBooleanArrayExtra("RESPONSE_DATA")
                    if (response != null) {
                        cardDetail.phoneShow = if (response[0]) {
                            1
                        } else {
                            0
                        }
                        cardDetail.emailShow = if (response[4]) {
                            1
                        } else {
                            0
                        }
                        cardDetail.avatarShow = if (response[1]) {
                            1
                        } else {
                            0
                        }
                        cardDetail.wechatShow = if (response[5]) {
                            1
                        } else {
                            0
                        }
                        cardDetail.qqShow = if (response[6]) {
                            1
                        } else {
                            0
                        }
                        cardDetail.addressShow = if (response[7]) {
                            1
                        } else {
                            0
                        }
                        cardDetail.postShow = if (response[2]) {
                            1
                        } else {
                            0
                        }
                        cardDetail.departShow = if (response[8]) {
                            1
                        } else {
                            0
                        }
                        cardDetail.companyShow = if (response[3]) {
                            1
                        } else {
                            0
                        }
                        selectStyle(selectIndex, source, true)
                    }
                }
                837 -> {
                    val response =
                        data?.getParcelableArrayListExtra<Business>("REQUEST_DATA")
                    // The returned list replaces the current business list rather than being
                    // merged into it.
                    if (response != null) {
                        cardDetail.businessList.clear()
                        cardDetail.businessList.addAll(response)
                    }
                }
                // Appends the newly created business; when GO_NEXT is true, the creation screen is
                // opened again, so several businesses can be added in a row.
                2168 -> {
                    data?.getParcelableExtra<Business>("BUSINESS_DETAIL")
                        ?.apply {
                            cardDetail.businessList.add(this)
                        }
                    if (data?.getBooleanExtra("GO_NEXT",
                            false) == true) {
                        startActivityForResult(Intent(this,
                            CreateBussInfoActivity::class.java),
                            2168)
                    }
                }
                562->{
                    // When data is present, getIntExtra always yields a value, so a missing
                    // IS_CUSTOMER sets the flag to 0.
                    data?.getIntExtra("IS_CUSTOMER",0)?.apply {
                        cardDetail.customShareTitleFlag = this
                    }
                    data?.getStringExtra("SHARE_DATA")?.apply {
                        cardDetail.shareTitle = this
                    }
                }
                // Rebuilds the default list for the current format, loads the cropped image into
                // the current background view, stores its local crop path as bgImg, and then marks
                // only the last entry, the custom one, as selected.
                909, 188 -> {
                    source.clear()
                    if (cardDetail.cardFormat != "MINIMALISM") {
                        source.addAll(BG1)
                    } else {
                        source.addAll(BG0)
                    }
                    val result = PictureSelector.obtainMultipleResult(data)
                    MoHuGlide.getInstance().glideImgNoDefault(this, result[0].cutPath, cardBg)
                    cardDetail.bgImg = result[0].cutPath
                    for (i in 0 until source.size) {
                        source[i] = source[i].first to false
                    }
                    // Mark the custom background entry as selected
                    source[source.size - 1] = source[source.size - 1].first to true
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
    /**
     * Background choices as (image URL, selected) pairs; the last entry is always the custom-image
     * picker, and at most one entry is selected after any click.
     */
    val source: MutableList<Pair<String, Boolean>> = mutableListOf()
    /**
     * Lazy, so the adapter is created with the same source list that the rest of the activity
     * mutates in place.
     */
    val adapter by lazy { BgAdapter(this, source) }

    companion object {
        const val CARD_DETAIL = "CARD_DETAIL"
        /**
         * Minimalism backgrounds: three presets with the first preselected, then the custom entry;
         * Pair values are immutable, so changes to source never alter this list.
         */
        val BG0: MutableList<Pair<String, Boolean>> = mutableListOf(
            "https://cdn.example/head/mpyh/jjmp/dabeij1_icon%402x.png" to true,
            "https://cdn.example/head/mpyh/jjmp/dabeij2_icon%402x.png" to false,
            "https://cdn.example/head/mpyh/jjmp/dabeij3_icon%402x.png" to false,
            "https://cdn.example/head/zidingyi.png" to false
        )
        /**
         * Commerce backgrounds, laid out the same way as BG0.
         */
        val BG1: MutableList<Pair<String, Boolean>> = mutableListOf(
            "https://cdn.example/head/mpyh/swmp/dabeij1_icon%402x.png" to true,
            "https://cdn.example/head/mpyh/swmp/dabeij2_icon%402x.png" to false,
            "https://cdn.example/head/mpyh/swmp/dabeij3_icon%402x.png" to false,
            "https://cdn.example/head/zidingyi.png" to false
        )
    }
    /**
     * Options for the custom-background popup; the type strings are what customCardBg matches to
     * choose the camera or the album.
     */
    private var itemDataList = mutableListOf(
        ItemData("camera", "拍照"),
        ItemData("album", "从相册选择")
    )
}
