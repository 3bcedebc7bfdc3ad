/*
 * Shows CardDetail entries followed by an add-card tile, unless the list holds exactly six cards.
 * The layout ids serve as view types: getItemViewType picks a layout, and onCreateViewHolder
 * inflates it and wraps it in a CardViewHolder or an AddCardViewHolder. onBindViewHolder then
 * chooses its branch by holder class. The card whose choseFlag is 1 is marked as current, shown
 * selected and kept from deletion. Taps go out through the four nullable callbacks.
 */
package com.ixbebex.crm.ui.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CardDetail

class CardAdapter(val context: Context, val source: List<CardDetail>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onCardClick: ((Int) -> Unit)? = null
    var onAddCardClick: (() -> Unit)? = null
    var actionClick: ((position: Int) -> Unit)? = null
    var delClick: ((position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = if (viewType == R.layout.card_view_holder2) {
            LayoutInflater.from(context).inflate(R.layout.card_view_holder2, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.add_card_veid_holder, parent, false)
        }
        return if (viewType == R.layout.card_view_holder2) {
            CardViewHolder(itemView)
        } else {
            AddCardViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        // Six cards give a count of 6 with no add tile. Five cards give 6 with the add tile at
        // position 5. Any other size, including more than six, gets the add tile at the end.
        return if (source.size == 6) source.size else source.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The six-card check comes first, so with six cards no position maps to the add
            // layout.
            source.size == 6 -> R.layout.card_view_holder2
            position == source.size -> R.layout.add_card_veid_holder
            else -> R.layout.card_view_holder2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardViewHolder) {
            val data = source[position]
            Glide.with(context).asBitmap().load(data.avatar).placeholder(R.mipmap.icon_defult_avatar).circleCrop()
                .into(holder.imgHead)
            // A text longer than eight characters keeps its first seven plus "...". A
            // ten-character name shows seven characters and the dots, while an eight-character
            // name is shown whole.
            holder.tvName.text = if (data.realname.length > 8) "${data.realname.substring(0, 7)}..." else data.realname
            holder.tvDep.text = if (data.post.length > 8) "${data.post.substring(0, 7)}..." else data.post
            holder.tvCompany.text =
                if (data.companyName.length > 8) "${data.companyName.substring(0, 7)}..." else data.companyName
            // Only choseFlag 1 gets the tag label and the selected background. Any other value
            // hides the tag and shows the delete icon.
            if (data.choseFlag == 1) {
                holder.relativeCard.isSelected = true
                holder.tvTag.text = "当前名片"
                holder.tvTag.setBackgroundResource(R.drawable.shape_raduice_4)
                holder.tvTag.visibility = View.VISIBLE
                holder.tvDelete.visibility = View.GONE
            } else {
                holder.relativeCard.isSelected = false
                holder.tvTag.visibility = View.GONE
                holder.tvDelete.visibility = View.VISIBLE
                holder.tvTag.setBackgroundResource(R.drawable.shape_radius4_979797)
            }
            holder.itemView.setOnClickListener {
                onCardClick?.invoke(position)
            }
            holder.tvAction.setOnClickListener {
                actionClick?.invoke(position)
            }
            holder.tvDelete.setOnClickListener {
                // The delete icon is already hidden for the current card, and this check also
                // keeps delClick from firing for it.
                if (data.choseFlag != 1) {
                    delClick?.invoke(position)
                }

            }
        } else {
            holder.itemView.setOnClickListener {
                onAddCardClick?.invoke()
            }
        }
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHead = itemView.findViewById<ImageView>(R.id.imgHead)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvDep = itemView.findViewById<TextView>(R.id.tvDep)
        val tvCompany = itemView.findViewById<TextView>(R.id.tvCompany)
        val tvAction = itemView.findViewById<ImageView>(R.id.tvAction)
        val tvTag = itemView.findViewById<TextView>(R.id.tvCardTag)
        val tvDelete = itemView.findViewById<ImageView>(R.id.tvDelete)
        val relativeCard = itemView.findViewById<RelativeLayout>(R.id.relative_card)
    }

    class AddCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
