/*
 * Shows a paged list of customers found by a repeat check, using the title, search, searchType,
 * repeatType, fromSea and customerId extras from the launching intent. initView builds the title,
 * sets up the list and hooks the refresh layout's refresh and load-more callbacks to getData.
 * getData asks AllCustomerViewModel for a page of 40, and the observer registered in initViewModel
 * fills the adapter, toggles load-more and switches between the list and the empty view. pageNo is
 * shared state: getData resets it to 1 on refresh, and the observer advances it only after a full
 * page. Tapping a row opens CustomerDetailActivity for that record.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.control.TextSpannableUtil
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.RecycleViewManager
import com.ixbebex.crm.ui.marketing.customer.adapter.CheckCustomerNameDetailAdapter
import kotlinx.android.synthetic.main.activity_check_customer_name_detail.*

class CheckCustomerNameDetailActivity : BaseTitleActivity() {

    private val mAdapter :CheckCustomerNameDetailAdapter by lazy {
        CheckCustomerNameDetailAdapter()
            .apply {
                setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                    override fun onClick(position: Int) {
                        val listT = getListT(position)
                        val intent = Intent(this@CheckCustomerNameDetailActivity, CustomerDetailActivity::class.java)
                        intent.putExtra("USER_ID", listT?.id?.toString())
                        intent.putExtra("LEARD_ID", listT?.leaderId)
                        // FROM_SEA is true when the tapped record's leaderId is null or empty, so
                        // a record with no leader opens as a sea customer.
                        intent.putExtra("FROM_SEA", listT?.leaderId.isNullOrEmpty())
                        startActivity(intent)
                    }
                })
            }
    }

    private val titleText :String by lazy {
        intent?.getStringExtra("title").orEmpty()
    }

    private val searchType:String by lazy {
        intent?.getStringExtra("searchType").orEmpty()
    }

    private val repeatType:String by lazy {
        intent?.getStringExtra("repeatType").orEmpty()
    }

    private val search:String by lazy {
        intent?.getStringExtra("search").orEmpty()
    }

    private val fromSea :Boolean by lazy {
        // The nullable intent makes the call Boolean?, and comparing with true turns a missing
        // intent into false.
        intent?.getBooleanExtra("fromSea", false) == true
    }
    private val customerId by lazy { intent?.getStringExtra("customerId").orEmpty() }

    private var pageNo: Int = 1

    private val allCustomerViewModel by lazy {
        ViewModelProvider(this)[AllCustomerViewModel::class.java]
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_customer_name_detail)
        initView()
        initViewModel()
    }

    private fun initViewModel() {
       allCustomerViewModel.checkCustomerNameRepeatDetailLiveData.observe(this, Observer {
           if (it.status == Status.SUCCESS) {
               it.data?.let { data ->
                   data.records?.let {list ->
                       if (pageNo == 1){
                           mAdapter.addList(list)
                       }else{
                           mAdapter.addAllList(list)
                       }
                       // 40 matches the pageSize sent in getData, so a full page means more may
                       // follow: 40 records on page 1 set pageNo to 2 and enable load-more, while
                       // 12 records disable load-more and leave pageNo at 1.
                       if (list.size >= 40){
                           ++ pageNo
                           layout_refresh.setEnableLoadMore(true)
                       }else{
                           layout_refresh.setEnableLoadMore(false)
                       }
                   }
                   defaultPageDisplay()
                   // Only an empty first page raises the toast, using the server message when
                   // present and otherwise a fallback picked by repeatType.
                   if (mAdapter.size() == 0 && pageNo == 1) {
                       CallBack.errorToask("${it.message ?: "无" + when (repeatType) {
                           "WX" ->"重复微信名客户！"
                           "CONTACT"->"重复联系方式客户！"
                           else ->"客户重名！"
                       }}")
                   }
               }
               // Ends the running refresh or load-more animation on success as well as on error,
               // while statuses other than SUCCESS and ERROR change nothing.
               layout_refresh.closeHeaderOrFooter()
           }
           if (it.status == Status.ERROR) {
               layout_refresh.closeHeaderOrFooter()
               defaultPageDisplay()
           }

       })
    }

    private fun initView() {
        // 查重客户列表
        titleBarTitle.text = "查重客户列表"
        // the searched name is wrapped in markers so it can be colored afterwards
        var title = "以下是${
            when (repeatType) {
                "WX" -> "微信名为"
                "CONTACT" -> "联系方式为"
                else -> "客户名为"
            }
        }“!!@@234$titleText!!@@234”的${
            when (repeatType) {
                "CONTACT" -> "重复"
                else -> "重名"
            }
        }客户列表"
        tv_title.text = title
        // Colors the marked part of the title with black_22, matching on the same marker string
        // that wraps titleText in the text above.
        TextSpannableUtil.textRegexReplaceColor(tv_title, "!!@@234$titleText!!@@234", 0, R.color.black_22, "!!@@234")

        RecycleViewManager.recycleVerticalLayout(rc_list, mAdapter)

        layout_refresh.setOnRefreshListener {
            getData()
        }.setOnLoadMoreListener {
            getData(false)
        }
        // The first load goes through the refresh listener, so it always requests page 1.
        layout_refresh.autoRefresh(300)
    }


    private fun getData(isRefresh:Boolean = true){
        // Load-more keeps pageNo, which the observer already advanced after the last full page.
        pageNo = if (isRefresh) 1 else pageNo
        // fromSea is passed beside the query map, and every map value is a string, so missing
        // extras are sent as empty strings.
        allCustomerViewModel.checkCustomerNameRepeatDetail(fromSea, mapOf(
            "repeatType" to repeatType,
            "searchType" to searchType,
            "pageNo" to pageNo.toString(),
            "search" to search,
            "pageSize" to "40",
            "filterCustomerId" to customerId,
        ))
    }

    private fun defaultPageDisplay() {
        tv_no_data.visibility = if(mAdapter.size() == 0) View.VISIBLE else View.GONE
        rc_list.visibility = if(mAdapter.size() == 0) View.GONE else View.VISIBLE
    }
}
