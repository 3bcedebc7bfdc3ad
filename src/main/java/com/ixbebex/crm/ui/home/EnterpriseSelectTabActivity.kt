/*
 * Shows the tenants passed in through the intent as a selectable list and acts on the one the user
 * taps: in password-reset mode it forwards the tenant id to ResetPasswordActivity, otherwise it
 * logs in again against that tenant. A tap moves the check mark and selectPosition, then after 1.5
 * seconds calls login, whose result arrives through the userLogin LiveData observed in
 * initViewModel. On success loginData replaces the cached user, tokens, IM session and authority
 * record, finishes older screens and opens MainActivity. On error the selection saved in
 * oldSelectPosition is restored. Both back paths go through whetherJumpLogin, which decides
 * whether to start another screen before this one finishes.
 */
package com.ixbebex.crm.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.AppInfo
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.network.Token
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.adapter.SelectEnterpriseTabAdapter
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.entity.AuthorityInfoDataBase
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.im.IMManager
import com.ixbebex.crm.model.UserResult
import com.ixbebex.crm.ui.ApplyTrialActivity
import com.ixbebex.crm.ui.ForgetPasswordActivity
import com.ixbebex.crm.ui.GuideActivity
import com.ixbebex.crm.ui.LoginActivity
import com.ixbebex.crm.ui.MainActivity
import com.ixbebex.crm.ui.ResetPasswordActivity
import com.ixbebex.crm.ui.mine.SettingActivity
import com.ixbebex.crm.util.TenantExpiredStatus
import com.ixbebex.crm.util.TenantStatus
import com.ixbebex.crm.util.TenantUtil
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.util.statusBarHeight
import com.ixbebex.crm.viewmodel.CommonViewModel
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

class EnterpriseSelectTabActivity : BaseActivity(), View.OnClickListener {
    /**
     * True when opened to change the current tenant: the current tenant is then pre-checked and
     * the switch header views are shown.
     */
    private val isSwitch by lazy { intent?.getBooleanExtra("isSwitch", false) ?: false }
    private val mJumpSource by lazy { intent?.getStringExtra("jump_source") ?: "" }
    /**
     * When true, whetherJumpLogin finishes every other activity and always starts its target
     * screen.
     */
    private val isSwitchExpired by lazy { intent?.getBooleanExtra("isSwitchExpired", false) ?: false }
    private val isResetPsw by lazy { intent?.getBooleanExtra("isResetPsw", false) ?: false }//是否是修改密码切换企业
    private val resetPswPhoneNumber by lazy { intent?.getStringExtra("PHONE_NUMBER") ?: "" }//手机号
    private val resetPswVerificationCode by lazy { intent?.getStringExtra("VERIFICATION_CODE") ?: "" }//验证码
    private val resetPswFromPage by lazy { intent?.getStringExtra("FROM_PAGE") ?: "" }//从哪个页面跳转进来的
    /**
     * Copies the extra into a new list and falls back to an empty list when the extra is missing
     * or not a List. As a side effect it sets selectPosition, so that value stays -1 until this
     * lazy value is first read.
     */
    private val tenantList by lazy {
        // The callers pass the list as a Serializable (LinkedList) extra.
        @Suppress("UNCHECKED_CAST")
        val dataList = (intent?.getSerializableExtra("tenant_list") as? List<TenantBean>)?.let { ArrayList(it) } ?: ArrayList()
        // Example: the cached tenant id matches index 2, isSwitch is true and isResetPsw is false,
        // so bean 2 is checked and selectPosition becomes 2. In reset mode no bean is checked.
        dataList.forEachIndexed { index, tenantBean ->
            tenantBean.isCheck = tenantBean.id == UserCacheUtil.getTenantId() && isSwitch && !isResetPsw
            if (tenantBean.isCheck) selectPosition = index
        }
        dataList
    }
    private val viewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }
    var userInfo: UserResult? = null
    /**
     * Index of the checked row in the adapter list, or -1 when no row is checked.
     */
    var selectPosition = -1
    /**
     * Selection held before the latest tap; the error branch in initViewModel rolls back to it.
     */
    var oldSelectPosition = -1
    private val mAdapter by lazy {
        SelectEnterpriseTabAdapter().apply {
            addList(tenantList)
            this.setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {
                    oldSelectPosition = selectPosition
                    // Skips unchecking when nothing was selected yet (-1).
                    if (selectPosition >= 0) {
                        val listT = this@apply.getListT(selectPosition)
                        listT?.isCheck = false
                        this@apply.notifyPositionItemChanged(selectPosition)
                    }
                    val prepareSelectBean = this@apply.getListT(position)
                    prepareSelectBean?.isCheck = true
                    this@apply.notifyPositionItemChanged(position)
                    selectPosition = position
                    // 修改密码切换企业
                    if (isResetPsw) {
                        // An empty FROM_PAGE finishes the settings, main, forgot-password and
                        // tenant-stop screens before the reset screen opens.
                        if (resetPswFromPage.isEmpty()) {
                            ActivityManager.finishActivity(SettingActivity::class.java)
                            ActivityManager.finishActivity(MainActivity::class.java)
                            ActivityManager.finishActivity(SettingActivity::class.java)
                            ActivityManager.finishActivity(ForgetPasswordActivity::class.java)
                            ActivityManager.finishActivity(MainActivity::class.java)
                            ActivityManager.finishActivity(TenantStopActivity::class.java)
                        }
                        val startIntent = Intent(this@EnterpriseSelectTabActivity, ResetPasswordActivity::class.java)
                        startIntent.putExtra("PHONE_NUMBER", resetPswPhoneNumber)
                        startIntent.putExtra("VERIFICATION_CODE", resetPswVerificationCode)
                        startIntent.putExtra("FROM_PAGE", resetPswFromPage)
                        // Sends an empty string when no bean exists at the tapped position.
                        startIntent.putExtra("tenantId", prepareSelectBean?.id ?: "")
                        startActivity(startIntent)
                    } else {
                        showLoadingDialog("请稍后...")
                        // The loading dialog stays up for the 1.5 s delay. It is dismissed right
                        // after gotoLogin is issued, and the LOADING state in the observer shows
                        // it again.
                        Handler().postDelayed(Runnable {
                            login(prepareSelectBean?.id)
                            dismissLoadingDialog()
                        }, 1500)
                    }

                }
            })
        }
    }

    /**
     * Logs in again with the phone and password stored in TenantUtil, passing null as the third
     * argument and the chosen tenant id (or an empty string) as the fourth.
     */
    private fun login(s: String?) {
        val phone = TenantUtil.getPhone()
        val password = TenantUtil.getPassword()
        viewModel.gotoLogin(phone, password, null, s ?: "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_select_tab)
        initView()
        initViewModel()

    }

    private fun initViewModel() {
        viewModel.userLogin.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            // Code 20001 is checked before any status and returns early, so neither the success
            // nor the error handling runs for it.
            if (it.code == 20001) {
                whetherJumpLogin(GuideActivity::class.java)
                return@Observer
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                userInfo = it.data
                AppInfo.writeFirstUser("")
                // Ends the previous tenant's IM session before loginData connects with the new
                // token.
                RongIM.getInstance().logout()
                RongIM.getInstance().disconnect()
                loginData()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                // Rolls the check mark back and refreshes every row. Example: old 1, tapped 3 →
                // bean 1 checked and selectPosition 1. If oldSelectPosition is -1, no row is
                // checked and selectPosition keeps the tapped index.
                mAdapter.list.forEachIndexed { index, bean ->
                    bean.isCheck = index == oldSelectPosition
                    if (bean.isCheck) {
                        selectPosition = index
                    }
                    mAdapter.notifyPositionItemChanged(index)
                }

                // Only a message containing this phone-not-found text opens the dialog. Its
                // confirm button opens ApplyTrialActivity and its cancel button does nothing.
                if (it.message?.contains("手机号不存在", false) == true) {
                    XPopup.Builder(this)
                        .asConfirm("", "当前手机号不存在，您可尝试申请试用。", "取消", "申请试用",
                            {
                                startActivity(Intent(this, ApplyTrialActivity::class.java))
                            }, {

                            }, false
                        )
                        .show()
                }

            }
        })
    }

    private fun initView() {
        val viewById = findViewById<View>(R.id.view_line)
        viewById.statusBarHeight()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rc_list).apply {
            // Attaching mAdapter here is what first builds tenantList and sets selectPosition.
            RecycleViewManager.recycleVerticalLayout(this, mAdapter)
        }
        //是否是切换企业 切换企业显示
        findViewById<TextView>(R.id.tv_switch).visibility = if (isSwitch) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_space).visibility = if (isSwitch) View.VISIBLE else View.GONE
        // The tip is hidden only for a plain switch, not for a first selection or reset mode.
        findViewById<TextView>(R.id.tv_select_tip).visibility = if (isSwitch && !isResetPsw) View.GONE else View.VISIBLE

        // 修改密码切换企业处理
        if (isResetPsw) {
            findViewById<TextView>(R.id.tv_switch).visibility = View.GONE
            findViewById<View>(R.id.view_space).visibility = View.GONE
            findViewById<TextView>(R.id.tv_select_tip).text = "您的账号属于多个企业，请选择要修改归属的企业"
        }


        // 根据跳转来源设置企业状态
        TenantExpiredStatus.setStatus(when (mJumpSource) {
            "Login" -> TenantStatus.LOGIN
            "Setting" -> TenantStatus.SETTING

            else -> TenantStatus.MAIN
        })

    }

    /**
     * 登录数据存储保持
     */
    private fun loginData() {
        // When userInfo is null nothing is stored, yet the screens below are still finished and
        // MainActivity is still opened.
        userInfo?.apply {
            // Cached user data and tokens are cleared before the new tenant's values are written,
            // so no field from the previous login remains.
            UserCacheUtil.clear()
            Token.clear()
            UserCacheUtil.setUserData(userVO)
            UserCacheUtil.setUserId(userVO.id)
            UserCacheUtil.setUserCode(userVO.userCode ?: "")
            Token.refreshToken = refreshToken
            Token.accessToken = accessToken
            UserCacheUtil.setUserDataCode(userVO.id)
            UserCacheUtil.setRongCode(userVO.imToken)
            CrmApp.LOGIN_TIME=userInfo!!.systemTime
            // The per-user database, keyed by user id, must be open before authorityDao is read
            // below.
            DBmannger.getInstance(this@EnterpriseSelectTabActivity).openDataBase(userVO.id)
            //IM 连接
            if (userVO.imToken != "") {
                IMManager.getInstance().connectIM(userVO.imToken)
            }
            val authorityDao = DBmannger.getInstance(this@EnterpriseSelectTabActivity).authorityDao
            // Stores a snapshot of the Authority singleton's current permissions as one row;
            // skipped when the DAO is null.
            if (authorityDao != null) {
                val operateAuth = Authority.getInstance(this@EnterpriseSelectTabActivity).operateAuth
                val productAuth = Authority.getInstance(this@EnterpriseSelectTabActivity).productAuth
                val moduleAuth = Authority.getInstance(this@EnterpriseSelectTabActivity).moduleAuth
                val authVer = Authority.getInstance(this@EnterpriseSelectTabActivity).authVer
                val roleAuth = Authority.getInstance(this@EnterpriseSelectTabActivity).roleAuth
                val menuAuth = Authority.getInstance(this@EnterpriseSelectTabActivity).menuAuth
                val authorityInfoDataBase = AuthorityInfoDataBase(operateAuth = operateAuth, productAuth = productAuth, moduleAuth = moduleAuth, roleAuth = roleAuth, authVer = authVer,  menuAuth = menuAuth)
                authorityDao.insertUser(authorityInfoDataBase)
            }
            // Updates the IM user cache with the new id, name and avatar.
            RongIM.getInstance().refreshUserInfoCache(UserInfo(userVO.id, userVO.realname, Uri.parse(userVO.avatar)))
        }
        // Finishes any existing main, settings, tenant-stop, guide and login screens so that only
        // the freshly started MainActivity remains under this one, which then finishes.
        ActivityManager.finishActivity(MainActivity::class.java)
        ActivityManager.finishActivity(SettingActivity::class.java)
        ActivityManager.finishActivity(TenantStopActivity::class.java)
        ActivityManager.finishActivity(GuideActivity::class.java)
        ActivityManager.finishActivity(LoginActivity::class.java)
        startActivity(Intent(this@EnterpriseSelectTabActivity, MainActivity::class.java))
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> {
                whetherJumpLogin(LoginActivity::class.java)
            }
        }
    }

    /**
     * 根据是否有页面跳转
     */
    fun whetherJumpLogin(classA: Class<*>) {
        // Presence of classA is read before finishExceptActivity can remove it.
        val result = ActivityManager.hasActivity(classA)
        if (isSwitchExpired) {
            ActivityManager.finishExceptActivity(this::class.java)
        }
        // Since && binds tighter than ||, classA starts when this is the only tracked activity and
        // classA is absent, or whenever isSwitchExpired is true. Example: if MainActivity is
        // underneath, nothing starts and finishing returns there.
        if (ActivityManager.getAllSize() == 1 && !result || isSwitchExpired) {
            startActivity(Intent(this, classA))
        }
        finish()
    }

    /**
     * System back behaves the same as the back image.
     */
    override fun onBackPressed() {
        whetherJumpLogin(LoginActivity::class.java)
    }
}
