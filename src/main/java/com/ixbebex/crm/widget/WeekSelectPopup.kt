/*
 * Shows a centered dialog listing seven weekday entries, where the user toggles any number of days
 * and then confirms. The indices in selected mark the days that start checked. On confirm, that
 * same list is cleared, refilled with the checked indices in ascending order and passed to
 * listener. Cancel closes the dialog without touching selected. listener must be assigned before
 * confirm is tapped.
 */
package com.ixbebex.crm.widget

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.CenterPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseAdapter
import com.ixbebex.crm.adapter.WeekAdapter
import com.ixbebex.crm.entity.WeekEntity
import kotlinx.android.synthetic.main.layout_popup_week_select.view.*

class WeekSelectPopup(context: Context, var selected: MutableList<Int>) :
    CenterPopupView(context) {
    // The position in this list is the day number exchanged with callers, so every value in
    // selected must lie in 0..6 or the indexing in onCreate throws.
    private var weekList =
        mutableListOf(
            WeekEntity("周日"),
            WeekEntity("周一"),
            WeekEntity("周二"),
            WeekEntity("周三"),
            WeekEntity("周四"),
            WeekEntity("周五"),
            WeekEntity("周六")
        )

    lateinit var listener: (List<Int>) -> Unit

    // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
    @JvmName("setListenerBlock")
    fun setListener(listener: (List<Int>) -> Unit) {
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()

        // Preselection runs on each onCreate, and duplicate indices just set the same flag again.
        selected.forEach {
            weekList[it].isSelect = true
        }

        val adapter = WeekAdapter(context, R.layout.layout_item_week, weekList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Toggling only flips the flag and redraws that row; selected stays unchanged
                // until confirm.
                weekList[position].isSelect = !weekList[position].isSelect
                adapter.notifyItemChanged(position)
            }

        })

        tvCancel.setOnClickListener { dismiss() }
        tvConfirm.setOnClickListener {
            dismiss()

            // selected is rewritten in place, so the caller's list object sees the result too;
            // checking rows 5 and then 1 yields [1, 5].
            selected.clear()
            weekList.forEachIndexed { index, weekEntity ->
                if (weekEntity.isSelect)
                    selected.add(index)
            }
            selected.sort()
            listener(selected)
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

    override fun getImplLayoutId(): Int {
        return R.layout.layout_popup_week_select
    }

    override fun getPopupHeight(): Int {
        return 0
    }

    override fun getPopupWidth(): Int {
        return 0
    }
}
