/*
 * Application startup: stores the instance, wires the network layer's hooks, configures the
 * libraries and reopens the last user's database. The network code runs the installed hooks,
 * tokenInvalid and expandCall, later on. expandCall copies a permission snapshot sent by the
 * server into the Authority singleton, then rebuilds the permission caches that read from it.
 */
package com.ixbebex.crm

import android.content.Intent
import android.content.pm.PackageManager
import com.ixbebex.commonlibrary.base.App
import com.ixbebex.commonlibrary.constant.ErrorCode
import com.ixbebex.commonlibrary.network.AppInfo
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.ThreadManager
import com.ixbebex.commonlibrary.network.Token
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.entity.AuthEvent
import com.ixbebex.crm.im.IMManager
import com.ixbebex.crm.ui.GuideActivity
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.InitSDKUtil
import com.ixbebex.crm.util.ModuleAuthorityUtil
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.getAppVersionName
import org.greenrobot.eventbus.EventBus

/**
 * The application: points the network layer (and the IM client) at the server named by the
 * setting `crm.backend.url` (system property, else the application meta-data of the same name),
 * sets up the libraries, and reopens the database of a user who is still logged in. It also holds the
 * pending forced reminders (parallel lists, one entry per reminder) that MessageDialog shows.
 */
class CrmApp : App() {

    /**
     * The five reminder lists stay in step: index i of each list describes the same reminder, so
     * entries must be added and removed at the same position in all five.
     */
    val messageId: MutableList<String> = mutableListOf()
    val messageCreate: MutableList<String> = mutableListOf()
    val messageNotice: MutableList<String> = mutableListOf()
    val createTime: MutableList<String> = mutableListOf()
    val scene: MutableList<String> = mutableListOf()

    override fun onCreate() {
        super.onCreate()
        // Set right after super.onCreate() so that get_isntance() works for the rest of startup.
        _isntance = this

        // Assigned before the later setup calls run, so any of them that reaches the network layer
        // sees the server address.
        CallBack.baseUrl = backendUrl()
        CallBack.tokenInvalid = {
            // The refresh token was refused: the session is over, back to the start page.
            ThreadManager.runOnUIThread {
                // Cleared before the screens close. GuideActivity needs FLAG_ACTIVITY_NEW_TASK
                // because it is started from the application context.
                Token.refreshToken = ""
                ActivityManager.finishAllActivity()
                startActivity(Intent(this, GuideActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        CallBack.expandCall = { expand ->
            expand.auth?.let { auth ->
                Authority.getInstance(this).apply {
                    operateAuth = auth.operateAuth
                    productAuth = auth.productAuth
                    moduleAuth = auth.moduleAuth
                    roleAuth = auth.roleAuth
                    menuAuth = auth.menuAuth
                    authVer = auth.authVer
                }
                // Token keeps its own copy of the version alongside Authority's.
                Token.authVer = auth.authVer
                // The permission caches are read again, and the open screens told.
                AllAuthorityUtil.instant.initAuthority()
                ModuleAuthorityUtil.instant.initModuleAuthority()
                EventBus.getDefault().post(AuthEvent())
            }
        }
        AppInfo.init(this)
        AppInfo.appVersion = getAppVersionName()
        ErrorCode.init(this)
        InitSDKUtil.getInstant().initSDK()
        IMManager.getInstance().init(this)
        startService(Intent(this, TbsService::class.java))

        // A user who did not log out keeps the database of the last login.
        DBmannger.getInstance(this).openDataBase(UserCacheUtil.userDataCode)
    }

    private fun backendUrl(): String {
        // A non-blank system property wins; e.g. with no property set and the meta-data missing,
        // the base URL is empty.
        System.getProperty(BACKEND_URL)?.takeIf { it.isNotBlank() }?.let { return it }
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        return metaData?.getString(BACKEND_URL) ?: ""
    }

    companion object {
        /** The name of the setting that holds the server's base URL. */
        const val BACKEND_URL = "crm.backend.url"

        /**
         * Reading it before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var _isntance: CrmApp

        /**
         * Java callers see this as getIsntance().
         */
        @JvmName("getIsntance")
        fun get_isntance(): CrmApp = _isntance

        /** The server time of the last login. */
        var LOGIN_TIME: String = ""
    }
}
