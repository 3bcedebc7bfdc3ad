/*
 * Shows a three-column grid of people or linked records passed in through the intent, and opens a
 * detail screen when an item is tapped. The isNewUpcoming extra decides whether the list is read
 * as UserData, where a tap opens the personal information page, or as UpcomingDetailBean, where
 * the page type routes the tap to the customer, sales-chance or contract detail screen. Customer
 * taps go through the view model: the click stores the id in userId and requests the detail. The
 * observer set up in initView then opens the customer screen with that stored id, so initView must
 * run before any tap.
 */
package com.ixbebex.crm.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.TaskPeopleListAdapter
import com.ixbebex.crm.entity.UpcomingDetailBean
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.marketing.contract.ContractDetailActivity
import com.ixbebex.crm.ui.marketing.customer.AllCustomerViewModel
import com.ixbebex.crm.ui.marketing.customer.CustomerDetailActivity
import com.ixbebex.crm.ui.marketing.sale.SaleChangeDetailActivity
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.util.MyItemDecoration
import kotlinx.android.synthetic.main.activity_task_people_list.*

class TaskPeopleListActivity : BaseTitleActivity() {

    // Created lazily on first access, which is the observe call in initView.
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    private lateinit var taskPeopleListAdapter: TaskPeopleListAdapter
    // Only one of these two lists is filled, chosen by isNewUpcoming; the other stays null for the
    // whole life of the screen.
    private var taskUserList: ArrayList<UserData>? = null
    private var upcomingList: ArrayList<UpcomingDetailBean>? = null
    private var isNewUpcoming = false
    private var pageType: String = ""
    // Id of the last tapped customer; the detail observer reads it when the result arrives, so it
    // must be set before getCustomerDetail is called.
    private var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_people_list)
        // A missing extra becomes an empty string, which falls through to the else title below.
        pageType = intent.getStringExtra("PAGE_TYPE").orEmpty()
        isNewUpcoming = intent.getBooleanExtra("isNewUpcoming",false)
        // Both list types arrive under the same key, so the flag must match the type the sender
        // actually put in, or the read list will not match what the adapter shows.
        if (isNewUpcoming) {
            upcomingList =
                intent.getParcelableArrayListExtra<UpcomingDetailBean>("SELECTED_USER_LIST")
        } else {
            taskUserList =
                intent.getParcelableArrayListExtra<UserData>("SELECTED_USER_LIST")
        }

        // Any page type not listed here, including an empty one, gets the default title.
        when (pageType) {
            "Taster" -> {
                titleBarTitle.setText("审阅人")
            }
            "CC" -> {
                titleBarTitle.setText("抄送人")
            }
            "CONTRACT" ->{
                titleBarTitle.setText("关联合同订单")
            }
            "PRINCIPAL" -> {
                titleBarTitle.setText("负责人")
            }
            "CUSTOMER" -> {
                titleBarTitle.setText("关联客户")
            }
            "CHANCE" ->{
                titleBarTitle.setText("关联销售机会")
            }
            else -> {
                titleBarTitle.setText("关联参与人")
            }
        }
        initView()
        initAdapter()
    }

    private fun initView() {
        // The loading dialog is dismissed on every emission whatever its status, but only SUCCESS
        // opens the detail screen, and that happens after a 300 ms delay.
        allCustomerViewModel.customerDetailLiveData.observe(this) {
            dismissLoadingDialog()
            Handler().postDelayed({
                if (it.status == Status.SUCCESS) {
                    val intent = Intent(this, CustomerDetailActivity::class.java).apply {
                        putExtra("USER_ID", userId)
                        // True only when opened equals 1; null data gives false.
                        putExtra("FROM_SEA", it.data?.opened == 1)
                        putExtra(
                            "WECHAT_TYPE",
                            when {
                                !it.data?.weworkCustomerVO?.externalId.isNullOrEmpty() -> 1
                                !it.data?.wechatId.isNullOrEmpty() -> 2
                                else -> 0
                            }
                        )
                    }
                    startActivity(intent)
                }
            }, 300)
        }
    }

    private fun initAdapter() {
        taskPeopleListAdapter = if (isNewUpcoming) {
            // Both lists are widened to MutableList<Any> so one adapter constructor serves both
            // item types; a null list gives an empty grid.
            val tempList = upcomingList?.toMutableList<Any>() ?: mutableListOf()
            TaskPeopleListAdapter(
                this, R.layout.layout_item_task_people_list, tempList, pageType
            )
        } else {
            val tempList = taskUserList?.toMutableList<Any>() ?: mutableListOf()
            TaskPeopleListAdapter(
                this, R.layout.layout_item_task_people_list, tempList, pageType
            )
        }

        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.addItemDecoration(
            MyItemDecoration(
                20,
                R.color.c_f4f4f4
            )
        )
        recyclerView.adapter = taskPeopleListAdapter
        taskPeopleListAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The position indexes the source list directly, which works because the adapter's
                // copy keeps the same order.
                if (!isNewUpcoming) {
                    startActivity(Intent(this@TaskPeopleListActivity, PersonalInformationActivity::class.java).apply {
                        putExtra(
                            "USER_ID",
                            taskUserList?.get(position)?.userId.orEmpty()
                        )
                    })
                } else {
                    // Upcoming items with any other page type do nothing when tapped.
                    when (pageType) {
                        "CUSTOMER" -> {
                            // The dialog is closed by the customerDetailLiveData observer, not
                            // here.
                            showLoadingDialog()
                            userId = upcomingList?.get(position)?.id.orEmpty()
                            getCustomerDetail(userId)
                        }
                        "CHANCE" -> {
                            startActivity(
                                Intent(
                                    this@TaskPeopleListActivity,
                                    SaleChangeDetailActivity::class.java
                                ).apply {
                                    putExtra(
                                        "SALE_ID",
                                        upcomingList?.get(position)?.id.orEmpty()
                                    )
                                    putExtra("todo_task", true)
                                })
                        }
                        "CONTRACT" -> {
                            startActivity(
                                Intent(
                                    this@TaskPeopleListActivity,
                                    ContractDetailActivity::class.java
                                ).apply {
                                    putExtra(
                                        "CONTRACT_ID",
                                        upcomingList?.get(position)?.id.orEmpty()
                                    )
                                    putExtra("todo_task", true)
                                })
                        }
                    }

                }
            }
        })
    }

    // The result comes back asynchronously through customerDetailLiveData, not as a return value.
    private fun getCustomerDetail(userId: String) {
        allCustomerViewModel.getCustomerDetail(userId)
    }

}
