/*
 * Hosts four invoice list pages (all, normal, reversed, invalidated) in a ViewPager kept in step
 * with a row of radio buttons. Each page is built with its status key plus the customer and
 * contract ids from the launching intent, or reused if the FragmentManager already holds it. The
 * activity listens on EventBus from onCreate to onDestroy, and a RefreshInvoiceListEvent makes
 * every page refresh. The title bar opens invoice creation and search.
 */
package com.ixbebex.crm.ui.marketing.invoice

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.InvoiceDetailInfo
import com.ixbebex.crm.entity.RefreshInvoiceListEvent
import com.ixbebex.crm.fragment.BaseFragment
import com.ixbebex.crm.ui.marketing.invoice.fragment.InvoiceAbolishFragment
import com.ixbebex.crm.ui.marketing.invoice.fragment.InvoiceAllFragment
import com.ixbebex.crm.ui.marketing.invoice.fragment.InvoiceNormalFragment
import com.ixbebex.crm.ui.marketing.invoice.fragment.InvoiceRedFragment
import com.ixbebex.crm.util.AllAuthorityUtil
import com.ixbebex.crm.util.viewVisibleOrGone

import kotlinx.android.synthetic.main.activity_invoice_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 发票list
 */
class InvoiceListActivity : BaseTitleActivity() {

    private var status = "ALL"
    /**
     * Both come from the intent and may be null; every page receives both, while search receives
     * only customerId.
     */
    private var customerId: String? = null
    private var contractId: String? = null

    /**
     * Order matters: index 0 to 3 must match the radio buttons and the onPageSelected mapping.
     */
    private var fragmentList: MutableList<BaseFragment> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_list)

        initView()
    }

    private fun initView() {
        // Paired with unregister in onDestroy so the bus does not keep a destroyed activity.
        EventBus.getDefault().register(this)

        customerId = intent.getStringExtra("CUSTOMER_ID")
        contractId = intent.getStringExtra("CONTRACT_ID")

        //标题栏
        titleBarTitle.text = "发票"
        titleBarRightNextImg.setImageResource(R.mipmap.icon_home_more)
        titleBarRightImg.setImageResource(R.mipmap.title_search_icon)
        // Visibility comes from the invoice-add authority through viewVisibleOrGone.
        titleBarRightNextLayout.visibility = AllAuthorityUtil.instant.getInvoiceAdd().viewVisibleOrGone()
        titleBarRightNextLayout.setOnClickListener {
            goInvoiceCreatePage()
        }
        titleBarRightLayout.setOnClickListener {
            goInvoiceSearchPage()
        }

        //ViewPager
        fragmentList.apply {
            // After rotation or process restore the FragmentManager already holds the old pages;
            // for example the restored InvoiceAllFragment is found here instead of a second one
            // being created.
            add(supportFragmentManager.fragments.filterIsInstance<InvoiceAllFragment>().firstOrNull()
                    ?: InvoiceAllFragment.newInstance("ALL", customerId, contractId))
            add(supportFragmentManager.fragments.filterIsInstance<InvoiceNormalFragment>().firstOrNull()
                    ?: InvoiceNormalFragment.newInstance("NORMAL", customerId, contractId))
            add(supportFragmentManager.fragments.filterIsInstance<InvoiceRedFragment>().firstOrNull()
                    ?: InvoiceRedFragment.newInstance("REVERSE", customerId, contractId))
            add(supportFragmentManager.fragments.filterIsInstance<InvoiceAbolishFragment>().firstOrNull()
                    ?: InvoiceAbolishFragment.newInstance("INVALID", customerId, contractId))
        }
        initViewPager()
        //RadioButton 点击事件
        rBtnAll.setOnClickListener {
            // false switches page without the scroll animation.
            viewPager.setCurrentItem(0, false)
        }
        rBtnNormal.setOnClickListener {
            viewPager.setCurrentItem(1, false)
        }
        rBtnRedPunch.setOnClickListener {
            viewPager.setCurrentItem(2, false)
        }
        rBtnInvalid.setOnClickListener {
            viewPager.setCurrentItem(3, false)
        }
    }

    private fun initViewPager() {
        // With this behaviour only the visible page reaches RESUMED; the others stay STARTED.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        // A limit of 4, the list size, keeps all pages attached, so none is torn down when the
        // user moves away.
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the radio buttons in step when the user swipes rather than taps.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> rBtnAll.isChecked = true
                    1 -> rBtnNormal.isChecked = true
                    2 -> rBtnRedPunch.isChecked = true
                    3 -> rBtnInvalid.isChecked = true
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * 添加普票
     */
    private fun goInvoiceCreatePage() {
        // An empty InvoiceDetailInfo opens the editor for a new normal invoice.
        GeneralInvoiceCreateOrEditActivity.start(this, InvoiceDetailInfo())
    }

    private fun goInvoiceSearchPage() {
        val intent = Intent(this, InvoiceSearchListActivity::class.java)
        intent.putExtra("CUSTOMER_ID", customerId)
        startActivity(intent)

    }

    /**
     * Delivered on the main thread whichever thread posted the event, so refreshUI can touch
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(refreshEvent: RefreshInvoiceListEvent) {
        // All four pages refresh, not only the visible one.
        fragmentList.forEach {
            it.refreshUI()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
