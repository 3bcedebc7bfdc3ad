/*
 * Searches departments by typed text and lists the matches, each of which opens
 * TargetManagerUserActivity. initView reads the launch extras and wires the input field and the
 * list, and initData observes the view model's search results. search() sends the query, and the
 * observer adds the results to the adapter and switches between the list and the no-data view by
 * adapter size. The extras read at start are passed on unchanged when an item is tapped.
 */
package com.ixbebex.crm.ui.target

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.TargetManagerUserAdapter
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.util.startActivityByKt
import com.ixbebex.crm.widget.list.BaseSearchActivity
import androidx.core.os.bundleOf

/**
 * 搜索员工
 */
class TargetManagerUserSearchActivity : BaseSearchActivity<TargetManageTypeByCustomData>() {
    var ruleId: Int = 0
    var map = HashMap<String, Any>()
    var year: String = ""
    var target: String = ""
    private var title : String = ""

    var lockYear = ""

    var startMonth = ""


    override fun generateRequestMap(): HashMap<String, Any> {
        return map
    }


    override fun initView() {
        super.initView()
        intent?.run {
            // A missing ruleId becomes -1 and missing strings become empty. These values are only
            // forwarded on item click.
            ruleId = getIntExtra("ruleId", -1)
            year = getStringExtra("year") ?: ""
            target = getStringExtra("target") ?: ""
            lockYear = getStringExtra("lockYear") ?: ""
            title = getStringExtra("title") ?: ""
            startMonth = getStringExtra("startMonth") ?: ""

        }

        findViewById<EditText>(R.id.etInput).hint = "请输入部门名称"
        findViewById<RecyclerView>(R.id.recyclerView).adapter = targetManagerTypeAdapter
        // Only emptied text is handled here: the list is cleared and tvNoData is shown. Non-empty
        // text sends no request from this listener.
        findViewById<EditText>(R.id.etInput).addTextChangedListenerEx {
            if(it.isNullOrEmpty()){
                targetManagerTypeAdapter.clear()
                findViewById<RecyclerView>(R.id.recyclerView).isVisible = targetManagerTypeAdapter.size() != 0
                findViewById<TextView>(R.id.tvNoData).isVisible = targetManagerTypeAdapter.size() == 0
            }
        }
    }

    override fun initData() {
        super.initData()
        // Statuses other than SUCCESS change nothing. Visibility is recomputed from adapter size,
        // so a null result with an empty list shows tvNoData.
        viewModel.searchTargetMangerUserLiveData.observe(this, androidx.lifecycle.Observer { resource ->
            if (resource.status == Status.SUCCESS) {
                resource.data?.apply {
                    targetManagerTypeAdapter.addList(this)
                }
                findViewById<RecyclerView>(R.id.recyclerView).isVisible = targetManagerTypeAdapter.size() != 0
                findViewById<TextView>(R.id.tvNoData).isVisible = targetManagerTypeAdapter.size() == 0
            }
        })
    }

    override fun search(searchContent: String) {
        super.search(searchContent)
        // Empty queries send no request. The request carries only searchValue, none of the extras.
        if (searchContent.isNotEmpty()) {
            viewModel.searchTargetMangerUser(mapOf("searchValue" to searchContent))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // An OK result for request code 100 reruns the query with the field's current
                // text.
                100 ->   search(findViewById<EditText>(R.id.etInput).text.toString())
            }
        }
    }

    /**
     * Created lazily on first use in initView. On click, the item's departName becomes the title
     * and its id becomes searchKey, each defaulting to "" when null. The other extras are read at
     * click time, and isSearch is always true.
     */
    private val targetManagerTypeAdapter: TargetManagerUserAdapter by lazy {
        TargetManagerUserAdapter().apply {
            setOnItemClickListener(object : BaseAdapter.OnClickListener() {
                override fun onClick(position: Int) {
                    startActivityByKt(
                        TargetManagerUserActivity::class.java,
                        bundleOf(
                            "title" to (getListT(position)?.departName ?: ""),
                            "year" to year,
                            "ruleId" to ruleId,
                            "lockYear" to lockYear,
                            "searchKey" to (getListT(position)?.id ?: ""),
                            "target" to target,
                            "startMonth" to startMonth,
                            "isSearch" to true
                        )
                    )
                }
            })
        }
    }

}
