/*
 * Lists payment plan items in a RecyclerView, one row each with the item's code and an editable
 * amount, and writes each change straight back into that item's inputPrice. The caller's list
 * therefore holds the entered amounts afterwards. Each bind detaches the holder's previous watcher
 * before setting the text, then attaches a new watcher tied to the current item.
 */
package com.ixbebex.crm.ui.marketing.money

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.tools.ToastUtils
import com.ixbebex.commonlibrary.control.halfUp2InputFilter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.PlanItem

import java.math.BigDecimal

class ReplayPlaneDetailAdapter(val context: Context, val source: MutableList<PlanItem>, val isEdit: Boolean = false) :
    RecyclerView.Adapter<ReplayPlaneDetailAdapter.ReplayPlaneDetailViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplayPlaneDetailViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.replay_plane_detail_view_holder, parent, false)
        return ReplayPlaneDetailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onBindViewHolder(holder: ReplayPlaneDetailViewHolder, position: Int) {
        val item = source[position]
        // The old watcher must be detached first, or the setText calls below would fire it and
        // write this row's text into the item the recycled holder showed before.
        holder.watcher?.let { holder.tvMoney.removeTextChangedListener(it) }
        holder.tvCode.text = "回款计划：${item.code}"
        // An amount entered earlier is kept across rebinds. Otherwise the field starts at
        // availablePrice.
        if (item.inputPrice != null) {
            holder.tvMoney.setText(item.inputPrice)
        } else {
            holder.tvMoney.setText(item.availablePrice)
        }
        if (isEdit) {
            // Editing is turned off when isEdit is true, so in that mode the amount is display
            // only.
            holder.tvMoney.isEnabled = false
        }
        holder.tvMoney.filters = arrayOf(halfUp2InputFilter)
        val watcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0.toString() != "") {
                    // The entered text is compared as BigDecimal with availablePrice. For example,
                    // with availablePrice "100.00", typing "120" shows the toast and resets the
                    // text to "100.00". That reset re-enters this watcher, which passes the check
                    // and stores "100.00".
                    if (BigDecimal(p0.toString()) > BigDecimal(item.availablePrice)) {
                        ToastUtils.s(context, "输入金额不能大于总额")
                        holder.tvMoney.setText(item.availablePrice)
                    }
                    item.inputPrice = holder.tvMoney.text.toString()
                } else {
                    // A cleared field is stored as "0.00", not left at its previous value.
                    item.inputPrice = "0.00"
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }
        holder.watcher = watcher
        holder.tvMoney.addTextChangedListener(watcher)
    }

    class ReplayPlaneDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCode: TextView = itemView.findViewById(R.id.tvCode)
        val tvMoney: EditText = itemView.findViewById(R.id.tvMoney)
        /**
         * Holds the watcher from the last bind so the next bind can remove it.
         */
        var watcher: TextWatcher? = null
    }
}
