/*
 * Lists customers flagged as repeats by customer name, WeChat name or contact, depending on the
 * checkType extra. Results are fetched through AllCustomerViewModel in pages of 40. pageNo is
 * shared between getData and the LiveData observer. A refresh resets it to 1, and it only moves
 * forward after a full page arrives, which also turns load-more on. Tapping a row opens
 * CheckCustomerNameDetailActivity with a title and search value chosen by checkType.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.entity.CheckCustomerNameBean
import com.ixbebex.crm.ui.marketing.customer.adapter.CheckCustomerNameAdapter
import kotlinx.android.synthetic.main.activity_check_customer_name.*

class CheckCustomerNameActivity : BaseTitleActivity() {

    // Defaults to false when absent. It is sent with every request and passed on to the detail
    // screen.
    val fromSea: Boolean by lazy { intent?.getBooleanExtra("fromSea", false) ?: false }
    // Any value other than "WX" or "CONTACT", including the empty default, falls into the
    // customer-name branches throughout.
    val checkType: String by lazy { intent?.getStringExtra("checkType") ?: "" }

    // This is the next page to request. Refresh sets it to 1, and the observer increments it after
    // a page of 40 or more records.
    private var pageNo = 1

    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    private val mAdapter: CheckCustomerNameAdapter by lazy {
        CheckCustomerNameAdapter().apply {
            this.checkType = this@CheckCustomerNameActivity.checkType
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {
                    val listT = getListT(position)
                    // code is filled only for CONTACT rows, where it is sent as searchType. For
                    // other types it stays empty.
                    var code = ""
                    // For example, a CONTACT row with contactName A and contact 123 gives "A：123".
                    // Any missing field shows "--".
                    val title = when (this@CheckCustomerNameActivity.checkType) {
                        "WX" -> {
                            listT?.wxName ?: "--"
                        }
                        "CONTACT" -> {
                            code = listT?.code ?:""
                            "${listT?.contactName ?:"--"}：${listT?.contact ?: "--"}"
                        }
                        else -> listT?.customerName ?: "--"
                    }
                    // The search value differs from the title for CONTACT: it is only the contact,
                    // and it is empty rather than "--" when missing.
                    startActivity(
                        Intent(this@CheckCustomerNameActivity, CheckCustomerNameDetailActivity::class.java)
                            .putExtra("fromSea", fromSea)
                            .putExtra("repeatType", this@CheckCustomerNameActivity.checkType)
                            .putExtra("title", title)
                            .putExtra("searchType",code)
                            .putExtra("search",when(this@CheckCustomerNameActivity.checkType){
                                "WX" -> listT?.wxName ?: "--"
                                "CONTACT" -> listT?.contact ?: ""
                                else -> listT?.customerName ?: "--"
                            })
                    )
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_customer_name)
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        allCustomerViewModel.checkCustomerNameRepeatLiveData.observe(this, object : Observer<Resource<CheckCustomerNameBean>>{
            override fun onChanged(t: Resource<CheckCustomerNameBean>) {
                if (t.status == Status.SUCCESS){
                    t.data?.let { it ->
                        it.records?.let {
                            // pageNo is still the page that was just requested, since it only
                            // advances below. Page 1 goes through addList and later pages through
                            // addAllList.
                            if (pageNo == 1){
                                mAdapter.addList(it)
                            }else{
                                mAdapter.addAllList(it)
                            }

                            // A page of 40 records moves pageNo from 1 to 2 and enables load-more.
                            // A page of 39 disables load-more and leaves pageNo unchanged.
                            if (it.size >= 40){
                                ++pageNo
                                layout_refresh.setEnableLoadMore(true)
                            }else{
                                layout_refresh.setEnableLoadMore(false)
                            }
                        }

                        defaultPageDisplay()

                        // The toast appears only when page 1 comes back empty. A server message
                        // takes priority, so WX without one shows "无微信名重名客户！".
                        if (mAdapter.size() == 0 && pageNo == 1){
                            val title = when(checkType){
                                "WX" -> "微信名重名客户！"
                                "CONTACT" -> "重复联系方式客户！"
                                else -> "重名客户！"
                            }
                            CallBack.errorToask(t.message ?: "无$title")
                        }
                    }
                    // Runs on every success, even when data is null, so the refresh indicator
                    // never stays open. In that null case the empty-state views are not updated.
                    layout_refresh.closeHeaderOrFooter()
                }
                if (t.status == Status.ERROR){
                    layout_refresh.closeHeaderOrFooter()
                    defaultPageDisplay()
                }
            }
        })
    }

    private fun initView() {
        titleBarTitle.text = when(checkType){
            "WX" -> "微信名查重"
            "CONTACT" -> "联系方式查重"
            else -> "客户名查重"
        }

        // The extra contact-information column appears only for CONTACT checks.
        tv_contact_information.visibility = if (checkType == "CONTACT") View.VISIBLE else View.GONE

        tv_customer_name.text = when(checkType){
            "WX" -> "微信名"
            "CONTACT" -> "联系方式"
            else -> "客户名称"
        }

        RecycleViewManager.recycleVerticalLayout(rc_list, mAdapter)

        layout_refresh.setOnRefreshListener {
            getData()
        }.setOnLoadMoreListener {
            getData(false)
        }

        // Fires the refresh listener after 300 ms, which makes the first request with pageNo 1.
        layout_refresh.autoRefresh(300)
    }

    private fun getData(isRefresh: Boolean = true) {
        // Load-more reuses pageNo, which the observer already advanced after the previous full
        // page.
        pageNo = if (isRefresh) 1 else pageNo
        allCustomerViewModel.checkCustomerNameRepeat(fromSea, mapOf("type" to checkType,"pageNo" to pageNo.toString(),"pageSize" to "40"))
    }

    private fun defaultPageDisplay(){
        // Switches between the no-data text and the list based on the adapter size.
        tv_no_data.visibility = if( mAdapter.size() == 0) View.VISIBLE else View.GONE
        rc_list.visibility = if (mAdapter.size() == 0) View.GONE else View.VISIBLE
    }
}
