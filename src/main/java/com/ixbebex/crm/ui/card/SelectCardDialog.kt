/*
 * A bottom popup that lists CardDetail entries through a CardAdapter and passes the adapter's
 * card, add, action and delete taps on to optional listeners. source is read once, in onCreate, to
 * build the adapter. Add, action and delete taps close the popup before calling their listener,
 * while a card tap keeps it open and redraws the list.
 */
package com.ixbebex.crm.ui.card

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CardDetail

class SelectCardDialog(context: Context, var source: List<CardDetail>) : BottomPopupView(
    context) {

    var selectCardListener: ((position: Int) -> Unit)? = null
    var delListener: ((position: Int) -> Unit)? = null
    var addCardListener: (() -> Unit)? = null
    var actionListener: ((position: Int) -> Unit)? = null
    var dismissCallBack: (() -> Unit)? = null
    var adapter: CardAdapter? = null
    override fun getImplLayoutId(): Int {
        return R.layout.select_card_dialog
    }

    /**
     * Runs after the popup's own dismissal, so closes from the tap handlers and from imgClose both
     * reach dismissCallBack.
     */
    override fun dismiss() {
        super.dismiss()
        if (dismissCallBack != null) {
            dismissCallBack!!.invoke()
        }
    }

    /**
     * Does nothing until onCreate has built the adapter.
     */
    fun refresh() {
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate() {
        super.onCreate()
        val recycleView = findViewById<RecyclerView>(R.id.recycleView)
        recycleView.layoutManager = LinearLayoutManager(context)
        adapter = CardAdapter(context, source)
        // Each wrapper reads its listener at tap time, so with no listener set the tap does
        // nothing, not even dismiss.
        adapter?.onAddCardClick = {
            if (addCardListener != null) {
                dismiss()
                addCardListener!!.invoke()
            }
        }
        adapter?.onCardClick = {
            if (selectCardListener != null) {
                selectCardListener!!.invoke(it)
                adapter?.notifyDataSetChanged()
            }
        }
        adapter?.actionClick = {
            if (actionListener != null) {
                dismiss()
                actionListener!!.invoke(it)
            }
            
        }
        adapter?.delClick = {
            if (delListener != null) {
                dismiss()
                delListener!!.invoke(it)
            }
            
        }
        recycleView.adapter = adapter

        val img = findViewById<ImageView>(R.id.imgClose)
        img.setOnClickListener {
            dismiss()
        }

    }
}
