/*
 * Shows conversations as rows with avatar and name for choosing where to forward. When showSelect
 * is set, each row also gets a selection icon that follows the item's isSelect flag. A row tap
 * passes its position to the onClick callback. The adapter never changes isSelect itself.
 */
package com.ixbebex.crm.im.acitivty.forward

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.util.MoHuGlide

 class ForwardConversationAdapter( val context: Context,  val groupInfo: List<ConversationInfo>, val showSelect: Boolean) : RecyclerView.Adapter<ForwardConversationAdapter.GroupViewHolder>() {

    /**
     * Must be assigned before any row is tapped; reading an unassigned lateinit throws on the
     * first click.
     */
    lateinit var onClick:(Int)->Unit
     class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupImg = itemView.findViewById<ImageView>(R.id.groupImg)
        val groupName = itemView.findViewById<TextView>(R.id.group_name)
        val imgSelect = itemView.findViewById<ImageView>(R.id.imgSelect)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.group_item_view_holder, parent, false)
        return GroupViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return groupInfo.size
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // With showSelect false the icon is GONE and isSelect is ignored. With it true, the icon
        // shows isSelect as it stands at each bind, so a changed flag appears only after the row
        // is bound again.
        if (showSelect) {
            holder.imgSelect.visibility = View.VISIBLE
            if (groupInfo[position].isSelect) {
                holder.imgSelect.setImageResource(R.mipmap.icon_add_people_selected)
            } else {
                holder.imgSelect.setImageResource(R.mipmap.icon_add_people_unselected)
            }
        } else {
            holder.imgSelect.visibility = View.GONE
        }
        MoHuGlide.getInstance().glideImgNoDefault(context, groupInfo[position].portraitUri, holder.groupImg)
        holder.groupName.text = groupInfo[position].name
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Reports the position captured when this row was last bound.
                onClick.invoke(position)
            }

        })
    }

}
