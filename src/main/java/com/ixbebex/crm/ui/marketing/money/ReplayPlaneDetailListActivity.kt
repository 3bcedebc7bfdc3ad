/*
 * Takes a list of PlanItem from the REPLAY_PLANE extra and shows it through
 * ReplayPlaneDetailAdapter. When the right title button is tapped, it puts the list back under the
 * same key in the launching intent, returns RESULT_OK and closes. The adapter writes inputPrice
 * into the same objects held in source, so the returned list carries the edited amounts.
 */
package com.ixbebex.crm.ui.marketing.money

import android.app.Activity
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.PlanItem
import com.ixbebex.crm.viewmodel.MoneyViewModel

import java.util.ArrayList

class ReplayPlaneDetailListActivity : BaseTitleActivity() {
    companion object {
        const val REPLAY_PLANE = "REPLAY_PLANE"
        const val IS_EDIT = "IS_EDIT"
    }

    private val moneyViewModel by lazy {
        ViewModelProvider(this)[MoneyViewModel::class.java]
    }
    val source: MutableList<PlanItem> = mutableListOf()
    /**
     * This is lazy, so the intent is read only on first use, after the activity exists. A missing
     * IS_EDIT means the amounts stay editable.
     */
    val replayPlaneDetailAdapter: ReplayPlaneDetailAdapter by lazy { ReplayPlaneDetailAdapter(this, source, intent.getBooleanExtra(IS_EDIT, false)) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycle_view)
        initView()
        // The items are added after initView has attached the adapter, so notifyDataSetChanged is
        // needed to show them. A missing extra leaves the list empty.
        val item = intent.getParcelableArrayListExtra<PlanItem>(REPLAY_PLANE)
        item?.let {
            source.addAll(it)
            replayPlaneDetailAdapter.notifyDataSetChanged()
        }
    }

    private fun initView() {
        titleBarTitle.text = "明细"
        titleBarRightTxt.text = "确定"
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this, R.color.select_text))
        titleBarRightTxt.setOnClickListener {
            // The list is copied into an ArrayList because the extra requires one. The PlanItem
            // objects inside are the same ones the adapter edited.
            intent.putParcelableArrayListExtra(REPLAY_PLANE, ArrayList(source))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = replayPlaneDetailAdapter
    }

    private fun initModel() {
    }
}
