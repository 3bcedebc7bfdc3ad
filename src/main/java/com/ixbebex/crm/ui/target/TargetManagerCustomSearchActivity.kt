/*
 * Searches the objects of one rule and year by name. The extras read in initView set ruleId, year,
 * target, startMonth and isLockYear, and these feed the request map, the hint, the adapter and the
 * detail screen. search() asks TargetManagerViewModel for page 1 of matches. The
 * targetTypeListLiveData observer adds a yearly total to each record before showing it. A detail
 * screen opened with request code 100 that returns RESULT_OK triggers a new search with the
 * current text.
 */
package com.ixbebex.crm.ui.target

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.TargetManagerTypeCustomAdapter
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.viewmodel.TargetManagerViewModel
import com.ixbebex.crm.widget.list.BaseSearchActivity

/**
 * 搜索目标对象: the objects (customers, products) of a rule and year whose name holds the search
 * text; a row opens its monthly targets.
 */
class TargetManagerCustomSearchActivity : BaseSearchActivity<TargetManageTypeByCustomData>() {
    /**
     * These hold the intent's values after initView. A missing extra leaves -1, an empty string,
     * or false.
     */
    var ruleId: Int = -1
    var year: String = ""
    var target: String = ""
    var startMonth = ""
    var isLockYear = false

    private val targetManagerViewModel by lazy {
        ViewModelProvider(this)[TargetManagerViewModel::class.java]
    }

    /**
     * Built on first use with the target at that moment. initView reads the intent before it first
     * touches the adapter, so the adapter gets the intent's target.
     */
    private val targetManagerTypeAdapter by lazy {
        TargetManagerTypeCustomAdapter(this, target, dataList)
    }

    override fun generateRequestMap(): HashMap<String, Any> {
        // The map carries the rule, year and target, which are fixed for this screen, rather than
        // the typed text.
        return hashMapOf<String, Any>("year" to year, "ruleId" to ruleId, "target" to target)
    }

    override fun initView() {
        super.initView()
        intent?.run {
            ruleId = getIntExtra("ruleId", -1)
            year = getStringExtra("year") ?: ""
            target = getStringExtra("target") ?: ""
            startMonth = getStringExtra("startMonth") ?: ""
            isLockYear = getBooleanExtra("isLockYear", false)
        }
        // Only a target of "PRODUCT" gets the product-name hint. Any other target asks for a
        // customer name.
        findViewById<EditText>(R.id.etInput).hint = if (target == "PRODUCT") "请输入产品名称" else "请输入客户名称"
        targetManagerTypeAdapter.onClick = { position ->
            val intent = Intent(this, TargetManagerCustomDetailActivity::class.java)
            intent.putExtras(Bundle().also { bundle ->
                bundle.putInt("ruleId", ruleId)
                bundle.putString("year", year)
                bundle.putString("targetType", target)
                bundle.putString("startMonth", startMonth)
                bundle.putBoolean("isLockYear", isLockYear)
                // The tapped record goes to the detail screen as a Serializable, along with the
                // rule settings read from the intent.
                bundle.putSerializable("custom_data", dataList[position])
            })
            startActivityForResult(intent, 100)
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = targetManagerTypeAdapter
        findViewById<EditText>(R.id.etInput).addTextChangedListenerEx {
            // Emptying the box clears the old results.
            if (it.isNullOrEmpty()) {
                dataList.clear()
                showResult()
            }
        }
    }

    override fun initData() {
        super.initData()
        targetManagerViewModel.targetTypeListLiveData.observe(this) {
            if (it.status == Status.SUCCESS) {
                dataList.clear()
                // If data or records is null, the list stays empty and the no-data text shows.
                it.data?.records?.forEach { record ->
                    // The total is the sum of the twelve monthly targets with two decimals.
                    val total = record.januaryTarget + record.februaryTarget + record.marchTarget +
                            record.aprilTarget + record.mayTarget + record.juneTarget +
                            record.julyTarget + record.augustTarget + record.septemberTarget +
                            record.octoberTarget + record.novemberTarget + record.decemberTarget
                    // Rounded to two decimals, so twelve months of 1000 each give "12000.00", and
                    // 100.5 plus zeros gives "100.50".
                    record.targetTotal = String.format("%.2f", total)
                    dataList.add(record)
                }
                // Only SUCCESS redraws. Loading and error results leave the screen as it was.
                showResult()
            }
        }
    }

    /**
     * Redraws the adapter, then shows the list when dataList has rows and the no-data text when it
     * is empty.
     */
    private fun showResult() {
        targetManagerTypeAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recyclerView).isVisible = dataList.isNotEmpty()
        findViewById<TextView>(R.id.tvNoData).isVisible = dataList.isEmpty()
    }

    override fun search(searchContent: String) {
        super.search(searchContent)
        if (searchContent.isNotEmpty()) {
            // The page is always 1, so only the first page of matches is ever listed.
            targetManagerViewModel.requestTargetManagerTypeData(year, 1, searchContent, ruleId, target)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A saved target shows up by searching again with the text in the box.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // If the box was emptied meanwhile, search("") runs only the base search and sends no
            // request.
            search(findViewById<EditText>(R.id.etInput).text.toString())
        }
    }
}
