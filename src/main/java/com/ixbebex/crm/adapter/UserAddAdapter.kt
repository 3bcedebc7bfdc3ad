/*
 * Lists people to pick from in a RecyclerView: one row per UserData, then a single footer that
 * counts them. Each row shows the name, department, a circular Glide avatar and a selection icon
 * driven by clickEnable and isSelected. The letter helpers scan mDataList by each user's letter
 * field. onBindViewHolder uses the next-letter lookup to decide whether a row draws its divider.
 * Row taps go to the ItemClick set through setItemClickListener, which must be called before any
 * row can be tapped.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.model.UserData

/**
 *  选人adapter
 */
class UserAddAdapter(var context: Context, var mDataList: MutableList<UserData>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object{
        const val TYPE_RECYCLERVIEW_CONTENT = 9
        const val TYPE_RECYCLERVIEW_FOOTER = 10
    }
    /**
     * lateinit, so tapping a row before setItemClickListener has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemClick : ItemClick



    /**
     * Any viewType other than TYPE_RECYCLERVIEW_CONTENT inflates the footer layout, so only the
     * two codes from getItemViewType are expected here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val layoutInflater = LayoutInflater.from(context)
        if (viewType == TYPE_RECYCLERVIEW_CONTENT) {
            val itemview1: View = layoutInflater.inflate(R.layout.layout_item_user_info, parent, false)
            viewHolder = UserItemViewHolder(itemview1)
        } else {
            val itemview2: View = layoutInflater.inflate(R.layout.item_add_people_footer, parent, false)
            viewHolder = UserFooterViewHolder(itemview2)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        // The extra slot holds the footer, so an empty list still shows the footer alone.
        return mDataList.size + 1//+1是footer
    }

    /**
     * The footer sits at index mDataList.size; with 3 users, positions 0 to 2 are content and 3 is
     * the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position != mDataList.size) {
            TYPE_RECYCLERVIEW_CONTENT
        } else TYPE_RECYCLERVIEW_FOOTER

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserItemViewHolder) {
            holder.tvUserName.setText(mDataList[position].realname)
            holder.tvDepartment.setText(mDataList[position].departName)
            Glide.with(context)
                    .asBitmap()
                    .circleCrop()
                    .load(mDataList[position].avatar)
                    .placeholder(R.mipmap.icon_defult_avatar)
                    .into(holder.imgAvatar)

            // A true clickEnable disables the row and shows the unclicked icon whatever isSelected
            // holds; otherwise the row is enabled and the icon follows isSelected.
            if (mDataList[position].clickEnable) {
                holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unclicked)
                holder.llRootView.setEnabled(false)
            } else {
                holder.llRootView.setEnabled(true)
                if (mDataList[position].isSelected) {
                    holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_selected)
                } else {
                    holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unselected)
                }

            }

            //后面还有其他字母分组时显示分割线
            if (getNextSortLetterPosition(position) != -1) {
                holder.viewDivider.setVisibility(View.VISIBLE)
            } else {
                holder.viewDivider.setVisibility(View.GONE)
            }
            // The listener captures the position given at bind time and reads mDataList at that
            // index when the row is tapped.
            holder.llRootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemClick.onItemClick(position, mDataList[position])
                }

            })
        }



        if (holder is UserFooterViewHolder){
            // The count embeds mDataList.size, the number of user rows, not itemCount, which
            // includes the footer.
            holder.tvFooterNumber.setText("共"+mDataList.size+"位联系人")
        }


    }

    /**
     * Partial rebind: any non-empty payload list refreshes only the enabled state and selection
     * icon, leaving name, department and avatar alone so Glide does not reload. The payload
     * contents are never read. An empty payload list falls back to a full bind.
     */
    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (holder is UserItemViewHolder) {
                if (mDataList[position].clickEnable) {
                    holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unclicked)
                    holder.llRootView.setEnabled(false)
                } else {
                    holder.llRootView.setEnabled(true)
                    if (mDataList[position].isSelected) {
                        holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_selected)
                    } else {
                        holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unselected)
                    }

                }
            }


        }
    }

    /**
     * Returns mDataList itself, typed as read-only, so the caller sees later changes to it.
     */
    public fun getDataList() : List<UserData>{
        return mDataList
    }
    class UserItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llRootView: LinearLayout = itemView.findViewById(R.id.llRootView)
        val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
        val tvUserName : TextView = itemView.findViewById(R.id.tvUserName)
        val tvDepartment : TextView = itemView.findViewById(R.id.tvDepartment)
        val imgSelectStatus : ImageView = itemView.findViewById(R.id.imgSelectStatus)
        val viewDivider : View = itemView.findViewById(R.id.viewDivider)
    }
    class UserFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFooterNumber : TextView = itemView.findViewById(R.id.tvFooterNumber)
    }
    /**
     * Returns null for an empty list; otherwise position must be a valid user index, so passing
     * the footer position would throw.
     */
    public fun getSortLetters(position: Int): String? {
        return if (mDataList.isNullOrEmpty()) {
            null
        } else mDataList.get(position).letter
    }

    /**
     * Linear scan for the first user whose letter equals letters, or -1 when none match or the
     * list is empty. A null letters matches users whose letter is null.
     */
    fun getSortLettersFirstPosition(letters: String?): Int {
        if (mDataList.isNullOrEmpty()) {
            return -1
        }
        for (i in 0 until mDataList.size) {
            if (mDataList.get(i).letter == letters) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns the index of the first later user whose letter differs from the one at position, or
     * -1 if there is none. With letters A, A, B, position 0 yields 2 and position 2 yields -1.
     * onBindViewHolder therefore shows the divider on both A rows and hides it on the B row.
     */
    fun getNextSortLetterPosition(position: Int): Int {
        if (mDataList.isNullOrEmpty()) {
            return -1
        }
        if (mDataList.size > position + 1) {
            for (i in position + 1 until mDataList.size) {
                if (mDataList.get(position).letter != (mDataList.get(i)).letter) {
                    return i
                }
            }
        }

        return -1
    }

    /**
     * Callback for row taps; it receives the bound position and the UserData at that index.
     */
    interface ItemClick{
        fun onItemClick(position: Int,userData: UserData)
    }

    public fun setItemClickListener(itemClick: ItemClick){
        this.itemClick = itemClick
    }
}
