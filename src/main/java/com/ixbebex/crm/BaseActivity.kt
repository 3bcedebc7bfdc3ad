/*
 * Base activity that drops a duplicate launcher start, registers itself with ActivityManager,
 * styles the system bars and points the app-wide CallBack hooks at itself. Because CallBack holds
 * single lambdas, the hooks are re-registered in onResume so the foreground activity receives
 * update prompts and error toasts. The App.updateShow and App.overdueShow flags keep one update
 * popup and one stop screen at a time. Subclasses show and hide a single reusable loading popup
 * through showLoadingDialog and dismissLoadingDialog.
 */
package com.ixbebex.crm

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.XPopupCallback
import com.ixbebex.commonlibrary.UpdateDialog
import com.ixbebex.commonlibrary.base.App
import com.ixbebex.commonlibrary.base.InstallUtil
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.UpdateEntity
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.commonlibrary.util.HookClickUtil
import com.ixbebex.commonlibrary.widget.LoadingDialog
import com.ixbebex.crm.im.acitivty.MessageDialog
import com.ixbebex.crm.ui.home.TenantStopActivity
import com.ixbebex.crm.util.PermissionCloseActivityUtil
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.CommonViewModel

open class BaseActivity : AppCompatActivity() {

    private val commonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }

    private var dialog: LoadingDialog? = null

    private var dialogCreateTime: Long = 0

    var messageDialog: MessageDialog? = null

    /**
     * Built on the first showLoadingDialog call and reused afterwards.
     */
    private var loadingPopup: LoadingPopupView? = null

    /**
     * Subclasses override this; the base does nothing.
     */
    open fun refreshUI() {

    }

    /**
     * 窗口获得焦点时为所有View挂接点击处理
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Runs on every focus change, both gaining and losing, because hasFocus is not checked.
        super.onWindowFocusChanged(hasFocus)
        HookClickUtil.getInstance()?.hookAllViews(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionCloseActivityUtil.instant.checkActivityClose(this)
        // When this activity is not its task's root yet was started with MAIN and LAUNCHER, the
        // app is already running, so this second launch is finished. The return skips
        // registration, so ActivityManager never holds this instance.
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
                val mainAction = Intent.ACTION_MAIN
                if (action == mainAction) {
                    finish()
                    return   // 结束此次启动
                }
            }
        }

        registerCallbacks()
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(true, 0.2f)
            .fullScreen(false).navigationBarDarkIcon(true).navigationBarColorTransform(R.color.c_FFF).init()


        // Set only in onCreate, so this hook belongs to the most recently created activity, not
        // the resumed one.
        CallBack.overdueCallBack = {
           Log.i("dev_user","弹出弹窗")
            if (!App.overdueShow) {
                // One stop screen at a time; TenantStopActivity clears the flag when it closes.
                App.overdueShow = true
                startActivity(Intent(this, TenantStopActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // An activity opened later has replaced the shared lambdas, so re-registering makes the
        // resumed activity their target again.
        registerCallbacks()
    }

    private fun registerCallbacks() {
        //版本更新回调
        CallBack.updateCall = {
            if (!App.updateShow) {
                // The flag is set before the popup exists, so repeated update calls while one is
                // pending are ignored.
                App.updateShow = true

                //接口数据映射Json解析
                val gson = Gson()
                // A Gson round-trip turns whatever object the callback passes into an
                // UpdateEntity; asJsonObject throws if that object does not serialize to a JSON
                // object.
                var jsonData = gson.toJsonTree(it).asJsonObject
                val resp = gson.fromJson<UpdateEntity>(jsonData, UpdateEntity::class.java)

                //弹出升级框
                val upgradePopup: UpdateDialog? = resp?.run {
                    UpdateDialog(this@BaseActivity, this)
                }
                if (upgradePopup != null) {
                    // The popup cannot be closed by an outside touch, and isDestroyOnDismiss
                    // releases it after dismissal.
                    XPopup.Builder(this@BaseActivity)
                        .isClickThrough(false)
                        .dismissOnTouchOutside(false)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(object : XPopupCallback {
                            override fun onShow(popupView: BasePopupView?) {
                            }

                            override fun onDismiss(popupView: BasePopupView?) {
                                // This is the only place updateShow is reset, which allows the
                                // next update prompt.
                                App.updateShow = false
                            }

                            override fun beforeShow(popupView: BasePopupView?) {
                            }

                            override fun beforeDismiss(popupView: BasePopupView?) {
                            }

                            override fun onBackPressed(popupView: BasePopupView?): Boolean {
                                // Returning true handles the back key here, so it does not close
                                // the update popup.
                                return true
                            }

                            override fun onKeyBoardStateChanged(popupView: BasePopupView?, height: Int) {
                            }

                            override fun onCreated(popupView: BasePopupView?) {
                            }

                            override fun onDrag(
                                popupView: BasePopupView?,
                                value: Int,
                                percent: Float,
                                upOrLeft: Boolean,
                            ) {
                            }
                        })
                        .asCustom(upgradePopup)
                        .show()
                }
            }
        }
        //错误回调
        CallBack.errorToask = {
            if (Build.VERSION.SDK_INT > 29) {
                // On API 30 and above the toast shows at once; older versions post the centered
                // toast 500 ms later on the current thread's looper.
                ToastUtils.s(this, it)
            } else {
                android.os.Handler().postDelayed({
                    this.showShortCenterToast(it)
                }, 500)
            }
        }
        CallBack.exceptionToask = {
            if (Build.VERSION.SDK_INT > 29) {
                // A "Canceled" message is replaced by a re-login prompt; other messages are shown
                // as they are.
                ToastUtils.s(this, if (it == "Canceled") "请重新登录" else it)
            } else {
                android.os.Handler().postDelayed({
                    this.showShortCenterToast(if (it == "Canceled") "请重新登录" else it)
                }, 500)
            }
        }
    }


    open fun showLoadingDialog(msgResId: Int) {
        // Resolves the string resource, then delegates to the String overload.
        showLoadingDialog(getString(msgResId))
    }

    /**
     * 弹出加载正在显示页面
     */
    open fun showLoadingDialog(title: String = "") {
        //使用XPopup加载Loading
        if (loadingPopup == null) {
            // The title and layout are fixed when the popup is first built, so titles passed in
            // later calls do not change its text.
            loadingPopup = XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .asLoading(title, R.layout.layout_loading_custom_xpopup) as LoadingPopupView;
        }

        loadingPopup?.apply {
            // The scheduled dismissal is a fallback for when dismissLoadingDialog is never called.
            show();
            delayDismissWith(10 * 1000) {   //10秒自动消失
            }
        }
    }

    /**
     * 关闭加载显示页面
     */
    open fun dismissLoadingDialog() {
        //使用XPopup加载Loading
        loadingPopup?.apply {
            if(isShow){
                // The delay waits out the close animation plus 100 ms; for example, a 300 ms
                // animation gives a 400 ms delay.
                delayDismiss(XPopup.getAnimationDuration() + 100L)    //xPopup默认的延时关闭时间
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addActivity call in onCreate.
        ActivityManager.removeActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On a result carrying InstallUtil.UNKNOWN_CODE, the stored path is read back and the
        // install is retried.
        if (requestCode == InstallUtil.UNKNOWN_CODE) {
            val path = InstallUtil.getInstance().path
            InstallUtil.getInstance().setPath(path).install(this)
        }
    }
}
