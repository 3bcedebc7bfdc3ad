/*
 * Shows UserInfoClick entries in a RecyclerView as letter header rows mixed with selectable user
 * rows. getItemViewType picks each row's kind from the entry's id, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. A tap on a user row reports the row's position
 * through onClick, and the adapter itself never changes the list.
 */
package com.ixbebex.crm.ui.mine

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
import com.ixbebex.crm.entity.UserInfoClick

class SelectUserAdapter(
    val userInfoList: List<UserInfoClick>,
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are view type codes that getItemViewType returns and onCreateViewHolder checks, so the
     * two values only need to differ.
     */
    private val USER_INFO = 3
    private val CHAR_NAME = 4
    /**
     * This must be assigned before any user row is tapped, or invoking the uninitialized lateinit
     * property throws.
     */
    lateinit var onClick: (Int) -> Unit

    class CharLayoutViewHolder(val searView: View) : RecyclerView.ViewHolder(searView) {
        val fristChar = searView.findViewById<TextView>(R.id.tv_first_char)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than CHAR_NAME gets a user row.
        return if (viewType == CHAR_NAME) {
            CharLayoutViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.char_layout,
                    parent, false
                )
            )
        } else {
            UserViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_item_user_info,
                    parent, false
                )
            )
        }

    }

    override fun getItemCount(): Int = userInfoList.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val userInfo = userInfoList[position]

        // The branch is chosen by holder class; headers always get a CharLayoutViewHolder because
        // both come from the same id test.
        if (holder is CharLayoutViewHolder) {
            holder.fristChar.text = userInfo.firstPinyinLetter
        } else if (holder is UserViewHolder) {
            Glide.with(context).asBitmap()
                .load(userInfo.avatar)
                .placeholder(R.mipmap.icon_defult_avatar)
                .circleCrop()
                .into(holder.imgAvatar)
            holder.tvUserName.text = userInfo.realname
            holder.tvDepartment.text = userInfo.departName
            // Each bind replaces the listener, so a recycled row reports its current position.
            holder.itemView.setOnClickListener {

                onClick.invoke(position)

            }
            // Both branches set the icon, since a recycled holder would otherwise keep the
            // previous row's state.
            if (userInfoList[position].click) {
                holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_selected)
            } else {
                holder.imgSelectStatus.setImageResource(R.mipmap.icon_add_people_unselected)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Entries with an empty id are letter headers
        val address = userInfoList[position].id
        if (address == "") {
            return CHAR_NAME
        }
        return USER_INFO
    }

    /**
     * The row's views are looked up once per inflation, so binding does no view searches.
     */
    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llRootView: LinearLayout = itemView.findViewById(R.id.llRootView)
        val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
        val tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        val tvDepartment: TextView = itemView.findViewById(R.id.tvDepartment)
        val imgSelectStatus: ImageView = itemView.findViewById(R.id.imgSelectStatus)
        val viewDivider: View = itemView.findViewById(R.id.viewDivider)
    }
}
