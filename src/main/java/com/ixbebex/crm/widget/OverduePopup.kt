/*
 * Full-screen popup that, when created, asks the host activity's CommonViewModel for the tenant
 * list using the stored phone and password, and keeps the latest result in multiTenancyList. The
 * renewal button chooses where to go from that list. A list of exactly one tenant opens the login
 * screen. Any other size, including empty, opens the enterprise selection screen with the list
 * attached. Both the ViewModel and its observers are scoped to bActivity, so that activity must be
 * passed in. App.overdueShow is cleared when the popup is destroyed, or when upgrade-cost data
 * arrives as true.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.content.Intent
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.impl.FullScreenPopupView
import com.ixbebex.commonlibrary.base.App
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.ui.LoginActivity
import com.ixbebex.crm.ui.home.EnterpriseSelectTabActivity
import com.ixbebex.crm.util.TenantUtil
import com.ixbebex.crm.viewmodel.CommonViewModel
import java.io.Serializable
import java.util.LinkedList

class OverduePopup(context: Context, private val bActivity: BaseActivity? = null) : FullScreenPopupView(context) {

  /**
   * Keyed on the host activity, so this instance is shared with anything else that fetches
   * CommonViewModel from the same activity.
   */
  private val commonViewModel: CommonViewModel by lazy {
    ViewModelProvider(bActivity!!).get(CommonViewModel::class.java)
  }

  private val multiTenancyList: LinkedList<TenantBean> by lazy {
    LinkedList()
  }

  override fun onCreate() {
    super.onCreate()

    val phone = TenantUtil.getPhone()
    val password = TenantUtil.getPassword()
    // The request goes out before initViewModel attaches observers; LiveData hands its latest
    // value to a newly active observer, so an early result is still received.
    commonViewModel.getMultiTenancy(phone, password)

    initViewModel()

    val btnRenewal = findViewById<Button>(R.id.btnRenewal)

    btnRenewal.setOnClickListener {
      // Only a size of exactly 1 goes to login; 0 tenants (failed or pending request) and 2 or
      // more both take the selection branch.
      if (multiTenancyList.size == 1) {
        context.startActivity(Intent(context, LoginActivity::class.java))
        ActivityManager.finishExceptActivity(LoginActivity::class.java)
      } else {
        context.startActivity(
          Intent(context, EnterpriseSelectTabActivity::class.java)
            .putExtra("isSwitch", true)
            .putExtra("tenant_list", multiTenancyList as Serializable?)
        )
        ActivityManager.finishExceptActivity(EnterpriseSelectTabActivity::class.java)
      }

      dismiss()
    }
  }

  private fun initViewModel() {
    commonViewModel.upgradeCostData.observe(bActivity!!, Observer {
      if (it.status == Status.LOADING) {
        bActivity.showLoadingDialog("")
      }
      if (it.status == Status.SUCCESS) {
        bActivity.dismissLoadingDialog()
        // Data is a nullable Boolean here; only a delivered true closes the popup, while null or
        // false leaves it open.
        if (it.data != null && it.data!!) {
          dismiss()
          App.overdueShow = false
        }
      }

      if (it.status == Status.ERROR) {
        bActivity.dismissLoadingDialog()
      }
    })

    commonViewModel.multiTenancyLiveData.observe(bActivity, Observer {
      if (it.status == Status.LOADING) {
        return@Observer
      }
      // Clearing on both SUCCESS and ERROR means a failed request leaves the list empty rather
      // than stale.
      multiTenancyList.clear()
      if (it.status == Status.SUCCESS) {
        val data = it.data
        if (data != null) {
          multiTenancyList.addAll(data)
        }
      }
    })
  }

  override fun onDestroy() {
    super.onDestroy()

    App.overdueShow = false
  }

  override fun getImplLayoutId(): Int {
    return R.layout.layout_overdue_popup
  }
}
