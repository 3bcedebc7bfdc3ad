/*
 * Blocks the app when the tenant has expired or stopped, and routes the user to another tenant or
 * back to login. On creation it requests the tenant list for the stored phone and password, and
 * the observer caches the result in multiTenancyList. Both the button and the system back press
 * call finishPage. That method sends the user to login when there is exactly one tenant, to
 * enterprise selection when there are several, or shows an error toast and returns to the guide
 * page when there are none. Response code 20001 sends the user straight to the guide page.
 */
package com.ixbebex.crm.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.base.App
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.ui.GuideActivity
import com.ixbebex.crm.ui.LoginActivity
import com.ixbebex.crm.ui.MainActivity
import com.ixbebex.crm.util.TenantExpiredStatus
import com.ixbebex.crm.util.TenantStatus
import com.ixbebex.crm.util.TenantUtil
import com.ixbebex.crm.viewmodel.CommonViewModel
import kotlinx.android.synthetic.main.layout_overdue_popup.*
import java.util.LinkedList

/**
 * 租户到期、过期
 */
class TenantStopActivity : BaseActivity(), View.OnClickListener {
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }
    /**
     * Read once, when initView starts the tenant request.
     */
    private val loginPhone: String by lazy { TenantUtil.getPhone() }
    private val loginPassword: String by lazy { TenantUtil.getPassword() }
    /**
     * Stays empty until a non-loading response arrives, so pressing back before then takes the
     * no-tenant branch.
     */
    private val multiTenancyList: LinkedList<TenantBean> by lazy {
        LinkedList<TenantBean>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_overdue_popup)
        initView()
        initViewModel()
        initListener()
    }

    private fun initListener() {
        btnRenewal.setOnClickListener(this)
    }

    private fun initViewModel() {
        commonViewModel.multiTenancyLiveData.observe(this) {
            if (it.status == Status.LOADING) {
                return@observe
            }
            // Checked before the status, so this code leaves the cached list untouched and leaves
            // the screen at once.
            if (it.code == 20001) {
                startLoginPage()
                return@observe
            }

            // Cleared on every non-loading response, so a failed request leaves the list empty
            // rather than stale.
            multiTenancyList.clear()
            if (it.status == Status.SUCCESS) {
                it.data?.let { data ->
                    multiTenancyList.addAll(data)
                }
            }
        }
    }

    private fun startLoginPage() {
        // Closes the main screen and this screen through ActivityManager before opening the guide,
        // so neither stays on the back stack.
        ActivityManager.finishActivity(MainActivity::class.java)
        ActivityManager.finishActivity(TenantStopActivity::class.java)
        startActivity(Intent(this, GuideActivity::class.java))
        finish()
    }


    private fun initView() {
        btnRenewal.text = "返回"
        commonViewModel.getMultiTenancy(loginPhone, loginPassword)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnRenewal -> {
                finishPage()
            }
        }
    }

    /**
     * Back is routed through the same tenant logic instead of simply closing the screen.
     */
    override fun onBackPressed() {
        finishPage()
    }

    private fun finishPage() {
        ActivityManager.finishActivity(MainActivity::class.java)
        ActivityManager.finishActivity(TenantStopActivity::class.java)
        // When the status is LOGIN, isSwitchExpired is sent as true and isSwitch as false; any
        // other status reverses the two flags.
        val activityStatus = TenantExpiredStatus.getStatus()
        val isLogin = activityStatus == TenantStatus.LOGIN
        when (multiTenancyList.size) {
            1 -> {
                startActivity(
                    Intent(this, LoginActivity::class.java)
                )
                finish()
            }
            else -> {
                if (multiTenancyList.size > 1) {
                    startActivity(
                        Intent(this@TenantStopActivity, EnterpriseSelectTabActivity::class.java)
                            .putExtra("isSwitchExpired", isLogin)
                            .putExtra("isSwitch", !isLogin)
                            .putExtra("tenant_list", multiTenancyList)
                    )
                } else {
                    // Reached only when the list is empty.
                    CallBack.errorToask("账号或者密码不存在")
                    startLoginPage()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared flag whenever this screen is destroyed.
        App.overdueShow = false
    }
}
