/*
 * Screen for quick import of WeChat customers: it sets the title bar, puts a search header at the
 * top of an indexable list and observes two LiveData streams from its own AllCustomerViewModel.
 * Each stream shows a loading dialog while pending and dismisses it on success or error. A
 * successful import posts RefreshCustomerList on the default EventBus and closes the screen, so
 * subscribers can reload their customer lists. onCreate sets the layout first because the later
 * init steps use synthetic view references from it.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.RefreshCustomerList

import kotlinx.android.synthetic.main.activity_customer_import.*

import me.yokeyword.indexablerv.IndexableHeaderAdapter

import org.greenrobot.eventbus.EventBus

class CustomerImportActivity : BaseTitleActivity() {
    /**
     * 已选择人数
     */
    private var selectedNumber: Int = 0
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        // Scoped to this activity, so this screen has its own view model instance, not one shared
        // with other screens.
        ViewModelProvider(this).get(AllCustomerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_import)
        initView()
        initAdapter()
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        // The selected count goes back to zero each time the screen returns to the foreground.
        selectedNumber = 0 //已选择人数
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        indexAbleLayout.setLayoutManager(LinearLayoutManager(this)) // 设置布局管理器
        indexAbleLayout.setOverlayStyle_Center() // 设置居中的索引提示
        // A single empty-string item makes the header produce exactly one row, the search entry,
        // under the "↑" index with no index title.
        val menuHeaderAdapter = MenuHeaderAdapter(this, "↑", null, mutableListOf(""))
        indexAbleLayout.addHeaderAdapter(menuHeaderAdapter)
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        // The three status checks are independent; LOADING opens the dialog and both SUCCESS and
        // ERROR close it.
        allCustomerViewModel.allWeChatData.observe(this, Observer {
            // The whole result, status included, is logged as JSON through Gson.
            Log.i("devuser", "获取微信用户：" + Gson().toJson(it))
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                it.data?.size
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
        allCustomerViewModel.importWeChatCustomerData.observe(this, Observer {
            Log.i("devuser", "导入微信客户：" + Gson().toJson(it))
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // The event is posted before finish so listeners reload the customer list while
                // this screen closes.
                EventBus.getDefault().post(RefreshCustomerList())
                finish()
            }
            if (it.status == Status.ERROR) {
                // On a failed import the dialog closes and the screen stays open, so the user can
                // try again.
                dismissLoadingDialog()
            }
        })
    }

    /**
     * 初始化view
     */
    private fun initView() {
        titleBarTitle.text = "快速导入"
        titleBarRightTxt.text = "全选"
        titleBarRightLayout.setOnClickListener {
            tvFastImportCustomer.setOnClickListener {

            }
        }
    }

    companion object

    /**
     * 微信搜索
     */
    class MenuHeaderAdapter(val context: Context, index: String, indexTitle: String?, datas: List<String>) :
        IndexableHeaderAdapter<String>(index, indexTitle, datas) {

        companion object {
            /**
             * The view type this header reports to the indexable layout through getItemViewType.
             */
            private const val TYPE = 1
        }

        override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_itme_menu_header, parent, false)
            return VH(view)
        }

        override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, item: String?) {
            // The item string is not used; binding only wires the tap on the search area.
            if (holder is VH) {

                holder.llSearch.setOnClickListener {
                    // The context passed in is the activity, so the search screen is started in
                    // the same task without extra flags.
                    val intent = Intent(context, CustomerWechatSearchActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }

        override fun getItemViewType() = TYPE

        private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val llSearch: LinearLayout = itemView.findViewById(R.id.llSearch)
        }
    }


}
