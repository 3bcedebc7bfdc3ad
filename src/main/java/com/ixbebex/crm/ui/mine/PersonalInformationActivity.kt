/*
 * Shows one user's profile, fetched by the id passed in the "USER_ID" extra, and offers actions on
 * it: preview the avatar, open the superior's profile, call, copy contact fields, and start a
 * chat. onCreate styles a transparent title bar, wires the click handlers and then calls
 * initViewModel, which observes MineViewModel.personalInfo before it starts the request. Each
 * successful response replaces userData, fills the views through settingPersonalInfo, and pushes
 * the name and avatar into the local caches and RongIM's caches. onClick reads userData and the
 * shown text views, so its actions reflect the last successful load.
 */
package com.ixbebex.crm.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.TitleBar
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.im.rebuildkit.DGroupUserInfoCrash
import com.ixbebex.crm.im.rebuildkit.DUserInfoCrash
import com.ixbebex.crm.im.rebuildkit.GroupMemberCache
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.viewmodel.MineViewModel

import io.rong.imkit.RongIM
import io.rong.imkit.model.GroupUserInfo
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo

/**
 * 个人信息
 */
class PersonalInformationActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from the intent in onCreate; when the extra is missing it stays null and initViewModel
     * sends no request.
     */
    private var userId: String? = null
    private lateinit var viewModel: MineViewModel

    /**
     * Starts as a default-constructed UserData so onClick can read it before any response arrives;
     * each successful load replaces it.
     */
    private var userData: UserData = UserData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_information)
        findViewById<TitleBar>(R.id.titleBar).titleBarTitle.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.c_FFF
            )
        )
        findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.c_00000000
            )
        )
        // Makes the status bar transparent with light icons, and offsets the title bar by the
        // status bar height so it is not drawn under it; nothing applies until init.
        val mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarColor(R.color.c_00000000)
        mImmersionBar.titleBarMarginTop(findViewById<TitleBar>(R.id.titleBar))
        mImmersionBar.statusBarDarkFont(false)
        mImmersionBar.init()
        // Must be read before initViewModel, which uses it to start the request.
        userId = intent.getStringExtra("USER_ID")
        initView()
        initViewModel()
    }

    private fun initView() {
        findViewById<TitleBar>(R.id.titleBar).titleBarLeftLayout.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        // The activity handles all of these clicks itself; onClick tells them apart by view
        // identity.
        findViewById<LinearLayout>(R.id.llUserAvatar).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSuperior).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCallPhone).setOnClickListener(this)
        findViewById<TextView>(R.id.tvWeChatCopy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvQQCopy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvEmailCopy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSendMessage).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a fresh lookup by id; the ids differ, so at
        // most one branch runs.
        if (v == findViewById<LinearLayout>(R.id.llUserAvatar)) {
            // An empty avatar string means no image was loaded, so the preview is refused;
            // otherwise a one-item list is previewed from index 0.
            if (userData.avatar == "") {
                showShortCenterToast("头像地址错误，请退出当前界面再试")
                return
            }
            val selectList: ArrayList<LocalMedia> = ArrayList()
            val file = LocalMedia()
            file.path = userData.avatar
            selectList.add(file)
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .isNotPreviewDownload(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(0, selectList)
        } else if (v == findViewById<LinearLayout>(R.id.llSuperior)) {
            // Opens a new instance of this same screen for the parent; settingPersonalInfo
            // disables llSuperior when parentId or parentName is empty, so a click arrives only
            // with a parent set.
            val intent = Intent(this, PersonalInformationActivity::class.java)
            intent.putExtra("USER_ID", userData.parentId)
            startActivity(intent)
        } else if (v == findViewById<TextView>(R.id.tvCallPhone)) {
            // Takes the number from the shown text; when the phone is empty the text is "/", but
            // this button is hidden then.
            Util.call(this, findViewById<TextView>(R.id.tvPhoneNumber).text.toString())
        } else if (v == findViewById<TextView>(R.id.tvWeChatCopy)) {
            // Copies what is displayed, not userData; the copy buttons are hidden when their field
            // shows "/".
            Util.CopyTextToClipboard(
                this,
                findViewById<TextView>(R.id.tvChatNumber).text.toString()
            )
            showShortCenterToast("复制成功")
        } else if (v == findViewById<TextView>(R.id.tvQQCopy)) {
            Util.CopyTextToClipboard(
                this,
                findViewById<TextView>(R.id.tvQQNumber).text.toString()
            )
            showShortCenterToast("复制成功")
        } else if (v == findViewById<TextView>(R.id.tvEmailCopy)) {
            Util.CopyTextToClipboard(
                this,
                findViewById<TextView>(R.id.tvEmail).text.toString()
            )
            showShortCenterToast("复制成功")
        } else if (v == findViewById<TextView>(R.id.tvSendMessage)) {
            // Keys the private chat on userData.id, not on the userId extra, and passes an empty
            // title.
            RongIM.getInstance()
                .startConversation(this, Conversation.ConversationType.PRIVATE, userData.id, "")
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MineViewModel::class.java)
        // Bound to the activity's lifecycle, so updates stop when it is destroyed; the three
        // status checks are independent ifs.
        viewModel.personalInfo.observe(this, Observer {
            val response = it
            if (response.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (response.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // A success with null data only dismisses the dialog and leaves the views as they
                // were.
                if (response.data != null) {
                    userData = response.data!!
                    settingPersonalInfo(userData)

                    // The optional "GROUP_ID" extra adds the member to that group's caches as
                    // well; missing name or avatar values become empty strings.
                    val groupId = intent.getStringExtra("GROUP_ID")
                    if (groupId != null) {
                        DGroupUserInfoCrash.instance(this)
                            .updateGroupMemberInfo(
                                groupId,
                                GroupMemberCache(
                                    groupId,
                                    response.data!!.userId,
                                    response.data?.realname ?: "",
                                    response.data?.avatar ?: "",
                                    response.data?.realname ?: ""
                                )
                            )
                        RongIM.getInstance().refreshGroupUserInfoCache(
                            GroupUserInfo(
                                groupId,
                                response.data?.userId ?: "",
                                response.data?.realname ?: ""
                            )
                        )
                    }

                    // Runs on every successful load, so chat screens pick up the latest name and
                    // avatar; an empty avatar becomes an empty Uri.
                    DUserInfoCrash.instance(this)
                        .updateUserInfo(
                            response.data?.userId ?: "",
                            response.data?.realname ?: "",
                            response.data?.avatar ?: ""
                        )
                    RongIM.getInstance().refreshUserInfoCache(
                        UserInfo(
                            response.data?.userId ?: "",
                            response.data?.realname ?: "",
                            Uri.parse(response.data?.avatar ?: "")
                        )
                    );
                }
            }
            if (response.status == Status.ERROR) {
                dismissLoadingDialog()
                // Only code 20000 shows the server message; other errors just close the dialog.
                when (response.code) {
                    20000 -> ToastUtils.showShort(response.message)
                }
            }
        })
        // Issued after the observer is registered, so the LOADING state is observed.
        userId?.let { viewModel.requestPersonalInfo(it) }
    }

    private fun settingPersonalInfo(userData: UserData) {
        Glide.with(this)
            .asBitmap()
            .load(userData.avatar)
            .placeholder(R.mipmap.icon_defult_avatar)
            .circleCrop()
            .into(findViewById<ImageView>(R.id.imgAvatar))
        // Any value other than "MALE", including null, shows the woman icon.
        if (userData.gender == "MALE") {
            findViewById<ImageView>(R.id.imgSex).setImageResource(R.mipmap.icon_gender_male)
        } else {
            findViewById<ImageView>(R.id.imgSex).setImageResource(R.mipmap.icon_gender_woman)
        }
        findViewById<TextView>(R.id.tvUserName).text = userData.realname
        // For example, departName "Sales" with post "Lead" shows "Sales-Lead"; an empty post shows
        // the department alone.
        if (userData.post != "") {
            findViewById<TextView>(R.id.tvDepartment).text =
                userData.departName + "-" + userData.post
        } else {
            findViewById<TextView>(R.id.tvDepartment).text = userData.departName
        }
        // If either the name or the id is empty, "无" is shown and the row is disabled so it cannot
        // open a profile with no id.
        if (userData.parentName == "" || userData.parentId == "") {
            findViewById<TextView>(R.id.tvSuperior).text = "无"
            findViewById<LinearLayout>(R.id.llSuperior).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tvSuperior).text = userData.parentName
            findViewById<LinearLayout>(R.id.llSuperior).isEnabled = true
        }
        // Hidden when null or empty; the other branch sets text only.
        if (userData.workStatus == null || userData.workStatus == "") {
            findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvStatus).text = userData.workStatus
        }
        // Each contact field follows the same rule: an empty value shows "/" and hides its action
        // button.
        if (userData.phone != "") {
            findViewById<TextView>(R.id.tvPhoneNumber).text = userData.phone
        } else {
            findViewById<TextView>(R.id.tvPhoneNumber).text = "/"
            findViewById<TextView>(R.id.tvCallPhone).visibility = View.GONE
        }
        if (userData.wechat != "") {
            findViewById<TextView>(R.id.tvChatNumber).text = userData.wechat
        } else {
            findViewById<TextView>(R.id.tvChatNumber).text = "/"
            findViewById<TextView>(R.id.tvWeChatCopy).visibility = View.GONE
        }
        if (userData.qq != "") {
            findViewById<TextView>(R.id.tvQQNumber).text = userData.qq
        } else {
            findViewById<TextView>(R.id.tvQQNumber).text = "/"
            findViewById<TextView>(R.id.tvQQCopy).visibility = View.GONE
        }
        if (userData.email != "") {
            findViewById<TextView>(R.id.tvEmail).text = userData.email
        } else {
            findViewById<TextView>(R.id.tvEmail).text = "/"
            findViewById<TextView>(R.id.tvEmailCopy).visibility = View.GONE
        }

        // Compares the requested id with the logged-in user's cached id; a user cannot message
        // themselves.
        if (userId == UserCacheUtil.userId) {
            findViewById<TextView>(R.id.tvSendMessage).visibility = View.GONE
        } else {
            // With no menu authority list the button is shown; with a list it shows only if some
            // entry has code "INSTANCE_MESSAGE".
            if (Authority.getInstance(this).getMenuAuth() == null) {
                findViewById<TextView>(R.id.tvSendMessage).visibility = View.VISIBLE
            } else {
                val menuAuth = Authority.getInstance(this).getMenuAuth()
                if (menuAuth != null) {
                    if (menuAuth.firstOrNull { it.code == "INSTANCE_MESSAGE" } != null) {
                        findViewById<TextView>(R.id.tvSendMessage).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvSendMessage).visibility = View.GONE
                    }
                }
            }

        }

    }
}
