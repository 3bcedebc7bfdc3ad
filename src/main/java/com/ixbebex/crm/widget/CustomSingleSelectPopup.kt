/*
 * Shows a centred single-choice dialog over mData, pre-ticking entries whose type equals
 * selected.type. Tapping a row moves the tick to that row alone; tvConfirm dismisses and passes
 * each ticked entry to listener, and tvCancel just dismisses. The isSelect flags are written on
 * the caller's own SingleSelectData objects.
 */
package com.ixbebex.crm.widget

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.CenterPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.SingleSelectPopupAdapter
import com.ixbebex.crm.entity.SingleSelectData

class CustomSingleSelectPopup(
    context: Context,
    var mData: MutableList<SingleSelectData>,
    var selected: SingleSelectData,
    val mTitle: String,
) : CenterPopupView(context) {


    lateinit var listener: (SingleSelectData) -> Unit

    override fun getImplLayoutId(): Int {
        return R.layout.layout_popup_week_select
    }

    override fun onCreate() {
        super.onCreate()
        // If no entry shares selected.type, nothing starts ticked, and confirming without a tap
        // then calls listener zero times.
        mData.forEach {
            it.isSelect = it.type == selected.type
        }
        findViewById<TextView>(R.id.tvTitle).text = mTitle

        val adapter = SingleSelectPopupAdapter(context, R.layout.layout_item_week, mData)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        //点击
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Clearing every flag except the tapped index keeps at most one entry ticked; for
                // example, tapping position 2 of 4 leaves only index 2 true.
                repeat(mData.size) {
                    mData[it].isSelect = position == it
                }
                // Redrawing all rows makes the old tick disappear while the new one shows.
                adapter.notifyDataSetChanged()
            }
        })
        //取消
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        //确认
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            mData.forEach {
                if (it.isSelect) {
                    listener(it)
                }
            }
        }
    }


    override fun getMaxWidth(): Int {
        return super.getMaxWidth()
    }

    override fun getMaxHeight(): Int {
        return super.getMaxHeight()
    }

    override fun getPopupAnimator(): PopupAnimator {
        return super.getPopupAnimator()
    }

    override fun getPopupHeight(): Int {
        return 0
    }

    override fun getPopupWidth(): Int {
        return 0
    }
}
