/*
 * Settings screen that shows the cached user's avatar, username and app version, and lets the user
 * change the avatar, password, call-reminder switch and enterprise, check for updates or log out.
 * onCreate runs initView, which fills the views from UserCacheUtil, wires the click listeners and
 * requests the tenant list, then runs initViewModel, which attaches the LiveData observers and
 * fires the personal-info and update requests. Results flow back through those observers, which
 * update shared fields read elsewhere. isCallRemindChecked keeps the switch listener from echoing
 * server state, isCheckUpdate separates a manual update check from the automatic one, avatarUrl
 * carries the picked image path from onActivityResult to the avatar observer, and multiTenancyList
 * is filled by the tenant observer and passed on to the enterprise picker.
 */
package com.ixbebex.crm.ui.mine

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.tencent.bugly.crashreport.CrashReport
import com.ixbebex.commonlibrary.UpdateDialog
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.network.Token
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ItemData
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.entity.UpdatePersonInfo
import com.ixbebex.crm.ui.ForgetPasswordActivity
import com.ixbebex.crm.ui.GuideActivity
import com.ixbebex.crm.ui.MainActivity
import com.ixbebex.crm.ui.home.EnterpriseSelectTabActivity
import com.ixbebex.crm.util.getAppVersionName
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.TenantUtil
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.viewmodel.CommonViewModel
import com.ixbebex.crm.viewmodel.MineViewModel
import com.ixbebex.crm.viewmodel.SplashViewModel
import com.ixbebex.crm.widget.CustomBottomPopup
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.EventBus
import java.util.LinkedList

class SettingActivity : BaseTitleActivity(), View.OnClickListener {
    private var fromPage = ""
    private lateinit var viewModel: MineViewModel
    /**
     * Mirrors the reminder state last loaded or chosen; the switch listener compares against it so
     * that only real user changes reach the server.
     */
    private var isCallRemindChecked = false
    /**
     * Stays false during the automatic check on open, so that check only toggles the badge; it
     * becomes true once the user taps the version row, which enables the dialog or toast.
     */
    private var isCheckUpdate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        getTitleBarTitle().text = "设置"
        initView()
        initViewModel()
    }

    /**
     * Entries for the avatar source popup; the type strings "camera" and "album" are matched in
     * onClick to pick the PictureSelector mode.
     */
    private val itemDataList: MutableList<ItemData> = mutableListOf(
        ItemData("camera", "拍照"),
        ItemData("album", "从相册选择")
    )

    /**
     * Local compressed path of the image picked in onActivityResult; the avatar observer copies it
     * into the cached user data once the upload succeeds.
     */
    private var avatarUrl = ""

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MineViewModel::class.java)

        // On success, other screens are told via EventBus that personal info changed, the cached
        // user gets the new avatar path and the image is reloaded here.
        viewModel.personalAvatar.observe(this, {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                EventBus.getDefault().post(UpdatePersonInfo(""))
                val userData = UserCacheUtil.getUserData()
                userData.avatar = avatarUrl
                UserCacheUtil.setUserData(userData)
                // Sends a handled-exception report to Bugly that carries the new avatar path,
                // without crashing the app.
                CrashReport.postCatchedException(Throwable("个人头像---->${avatarUrl}"))
                Glide.with(this)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.icon_defult_avatar)
                    .circleCrop().into(imgAvatar)
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        viewModel.personalInfo.observe(this, {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                it.data?.let { userData ->
                    isCallRemindChecked = (1 == userData.callRemind)
                    scCallRemind.isChecked = isCallRemindChecked
                }
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        // Issued after the observer is attached, so the loading and result states are all shown.
        viewModel.requestPersonalInfo(UserCacheUtil.getUserId())

        // upgrade == 1 shows the update badge; the dialog or the "already latest" toast appears
        // only when isCheckUpdate was set by a tap.
        splashViewModel.updateLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let { updateEntity ->
                    if (updateEntity.upgrade == 1) {
                        imgUpdate.visibility = View.VISIBLE
                        if (isCheckUpdate) {
                            val dialog = UpdateDialog(this, updateEntity)
                            XPopup.Builder(this)
                                .isClickThrough(false)
                                .dismissOnTouchOutside(false)
                                .isDestroyOnDismiss(true)
                                .asCustom(dialog)
                                .show()
                        }
                    } else {
                        imgUpdate.visibility = View.GONE
                        if (isCheckUpdate) {
                            ToastUtils.s(this, "当前已经是最新版啦~")
                        }
                    }
                }
            }
        })
        // Automatic check on open; isCheckUpdate is still false, so only the badge changes.
        splashViewModel.updateApp()

        // Only drives the loading dialog; the switch keeps the user's choice whether the request
        // succeeds or fails.
        viewModel.callRemindLiveData.observe(this, {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })

        // LOADING is ignored; code 20001 is checked for every other status and sends the user back
        // to the guide page instead of updating the list.
        commonViewModel.multiTenancyLiveData.observe(this, {
            when (it.status) {
                Status.LOADING -> {

                }
                else -> {
                    if (it.code == 20001) {
                        // back to the guide page
                        ActivityManager.finishActivity(MainActivity::class.java)
                        ActivityManager.finishActivity(SettingActivity::class.java)
                        startActivity(Intent(this, GuideActivity::class.java))
                        finish()

                    } else {
                        // The list is rebuilt on each result, and an error leaves it empty; the
                        // switch row hides only for exactly one tenant, e.g. 1 hides it while 0 or
                        // 3 show it.
                        multiTenancyList.clear()
                        if (it.status == Status.SUCCESS) {
                            it.data?.let { data ->
                                multiTenancyList.addAll(data)
                            }
                        }
                        llTabEnterprise.visibility =
                            if (multiTenancyList.size == 1) View.GONE else View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * LinkedList implements Serializable, so onClick can pass it through Intent.putExtra as a
     * Serializable extra.
     */
    private var multiTenancyList = LinkedList<TenantBean>()

    private fun initView() {
        // Shows the cached avatar at once; the personal-info request in initViewModel does not
        // reload the image.
        Glide.with(this)
            .load(UserCacheUtil.getUserData().avatar)
            .placeholder(R.mipmap.icon_defult_avatar)
            .circleCrop().into(imgAvatar)
        CrashReport.postCatchedException(Throwable("个人头像---->${UserCacheUtil.getUserData().avatar}"))
        tvPhoneNumber.text = UserCacheUtil.getUserData().username
        tvVersionNo.text = "v ${getAppVersionName(packageName)}"
        imgAvatar.setOnClickListener(this)
        llModifyPassword.setOnClickListener(this)
        llVersionUpdate.setOnClickListener(this)
        llAboutApp.setOnClickListener(this)
        tvExitLogin.setOnClickListener(this)
        llTabEnterprise.setOnClickListener(this)

        // The state lists are matched in order: checked uses c_5969FF, and the empty state array
        // matches every other state with c_9A9A9A, so it must come last.
        DrawableCompat.setTintList(
            scCallRemind.trackDrawable,
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(
                    ContextCompat.getColor(this, R.color.c_5969FF),
                    ContextCompat.getColor(this, R.color.c_9A9A9A)
                )
            )
        )

        // Fires on user taps and on programmatic setChecked; the comparison with
        // isCallRemindChecked filters out the latter.
        scCallRemind.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != isCallRemindChecked) {
                isCallRemindChecked = isChecked
                updateCallRemind()
            }
        }

        // Runs before initViewModel observes multiTenancyLiveData; LiveData hands its latest value
        // to an observer added later, so an early result is still applied.
        getTenantList()
    }

    private val splashViewModel: SplashViewModel by lazy {
        ViewModelProvider(this).get(SplashViewModel::class.java)
    }

    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }

    /**
     * Stored login credentials read from TenantUtil on first use and reused for later tenant list
     * requests.
     */
    private val loginPhone: String by lazy { TenantUtil.getPhone() }
    private val loginPassword: String by lazy { TenantUtil.getPassword() }
    private fun getTenantList() {
        commonViewModel.getMultiTenancy(
            loginPhone,
            loginPassword, null,
            true
        )
    }

    private fun updateCallRemind() {
        viewModel.callRemind()
    }

    /**
     * Each view is tested in its own if, so one click runs at most the matching branch.
     */
    override fun onClick(v: View) {
        // The current tenant list goes along with isSwitch and the "Setting" source so the picker
        // can show it without fetching again.
        if (v == llTabEnterprise) {
            //企业切换
            startActivity(
                Intent(this, EnterpriseSelectTabActivity::class.java)
                    .putExtra("isSwitch", true)
                    .putExtra("tenant_list", multiTenancyList)
                    .putExtra("jump_source", "Setting")
            )
        }
        if (v == imgAvatar) {

            // Both choices open PictureSelector with a 1:1 circular crop and compression; request
            // codes 909 (camera) and 188 (album) route the result in onActivityResult.
            val customBottomPopup = CustomBottomPopup(this, itemDataList)
            customBottomPopup.setListener { itemData: ItemData ->
                if (itemData.type == "camera") {
                    PictureSelector.create(this@SettingActivity)
                        .openCamera(PictureMimeType.ofImage())
                        .isEnableCrop(true)
                        .isPageStrategy(false, true)
                        .withAspectRatio(1, 1)
                        .freeStyleCropEnabled(true)
                        .showCropFrame(false)
                        .showCropGrid(false)
                        .circleDimmedLayer(true)
                        .isCompress(true)
                        .minimumCompressSize(200)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(909)
                }
                if (itemData.type == "album") {
                    PictureSelector.create(this@SettingActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .isPageStrategy(false, true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(1)
                        .isEnableCrop(true)
                        .withAspectRatio(1, 1)
                        .freeStyleCropEnabled(true)
                        .showCropFrame(false)
                        .showCropGrid(false)
                        .isCompress(true)
                        .circleDimmedLayer(true)
                        .minimumCompressSize(200)
                        .forResult(188)
                }
            }
            // The popup is anchored to the title bar's right image view.
            XPopup.Builder(this)
                .atView(getTitleBarRightImg())
                .asCustom(customBottomPopup)
                .show()
        }
        if (v == llModifyPassword) {
            val intent = Intent(this, ForgetPasswordActivity::class.java)
            // Marks the password screen as opened from settings.
            intent.putExtra("FROM_PAGE","Setting")
            startActivity(intent)
        }
        if (v == llVersionUpdate) {
            // Turns on the dialog and toast in the update observer for this and later results.
            isCheckUpdate = true
            splashViewModel.updateApp()
        }
        if (v == llAboutApp) {
            startActivity(Intent(this, AboutAppActivity::class.java))
        }
        // On confirm the refresh token is cleared, all activities tracked by ActivityManager are
        // finished and the guide screen opens; cancel does nothing.
        if (v == tvExitLogin) {
            XPopup.Builder(this)
                .asConfirm("", "是否确认退出登录?", "取消", "确定退出",
                    {
                        //exitLogin
                        //清空Token
                        Token.refreshToken = ""
                        ActivityManager.finishAllActivity()
                        startActivity(Intent(this, GuideActivity::class.java))
                        finish()
                    }, {
                    }, false)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns a result other than RESULT_OK, so nothing is uploaded and
        // avatarUrl keeps its old value.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                909 -> {
                    // Takes the compressed path of the first selected item, which is uploaded and
                    // later stored by the avatar observer.
                    val path = PictureSelector.obtainMultipleResult(data)[0].compressPath
                    avatarUrl = path
                    viewModel.modifyPersonalAvatar(avatarUrl)
                }
                188 -> {
                    // The album result is handled the same way as the camera result.
                    val path = PictureSelector.obtainMultipleResult(data)[0].compressPath
                    avatarUrl = path
                    viewModel.modifyPersonalAvatar(avatarUrl)
                }
            }
        }
    }
}
