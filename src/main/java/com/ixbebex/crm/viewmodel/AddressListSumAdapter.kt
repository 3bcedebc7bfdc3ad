/*
 * Shows a contact list in a RecyclerView, with letter header rows, contact rows and one trailing
 * row that shows a contact count. getItemViewType picks the row type from the position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from userInfoList
 * at the same position. The count comes from the mutable sum field, not from the list size.
 * Tapping a contact row opens PersonalInformationActivity with that contact's id.
 */
package com.ixbebex.crm.viewmodel

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.ui.mine.PersonalInformationActivity

class AddressListSumAdapter(
    val userInfoList:List<UserInfo>,
    val context: Context
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val USER_INFO = 3
    private val CHAR_NAME = 4
    private val SUM_VIEW = 5

    /**
     * The trailing row shows this value rather than userInfoList.size, so the caller sets it; left
     * unset, the row reads 0.
     */
    var sum:Int = 0

    class UserViewHolder(val addressView: View):RecyclerView.ViewHolder(addressView){
        val headImage: ImageView = addressView.findViewById<ImageView>(R.id.img_head)
        val tvUserName: TextView = addressView.findViewById<TextView>(R.id.tv_user_name)
        val tvSub: TextView = addressView.findViewById<TextView>(R.id.tv_sub)
    }

    class CharLayoutViewHolder(val searView: View):RecyclerView.ViewHolder(searView){
        val fristChar = searView.findViewById<TextView>(R.id.tv_first_char)
    }

    class SumViewHolder(val sumView: View):RecyclerView.ViewHolder(sumView){
       val tvSum = sumView.findViewById<TextView>(R.id.tv_sum)
    }


    /**
     * Any view type other than CHAR_NAME or SUM_VIEW falls through to the contact row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == CHAR_NAME) {
            val view = LayoutInflater.from(context).inflate(R.layout.char_layout, parent, false)
            return CharLayoutViewHolder(view)
        }
        if (viewType == SUM_VIEW) {
            val view = LayoutInflater.from(context).inflate(R.layout.sum_view_holder, parent, false)
            return SumViewHolder(view)
        }
            val view = LayoutInflater.from(context).inflate(R.layout.user_view_holder, parent, false)
            return UserViewHolder(view)
    }

    // One extra row at the end for the contact count
    override fun getItemCount(): Int {
        return  userInfoList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {



        // The sum row is handled before any list lookup because its position equals
        // userInfoList.size, which is past the end of the list.
        if (holder is SumViewHolder){
            holder.tvSum.text = "${sum}位联系人"
        }
        else{
            val userInfo = userInfoList[position]


            if(holder is CharLayoutViewHolder){
               holder.fristChar.text = userInfo.firstPinyinLetter

            }else if(holder is UserViewHolder) {
                Glide.with(context)
                    .asBitmap()
                    .load(userInfo.avatar)
                    .placeholder(R.mipmap.icon_defult_avatar)
                    .circleCrop()
                    .into(holder.headImage)
                holder.tvUserName.text = userInfo.realname
                // An empty post leaves just the department; for example, department "Sales" with
                // post "Lead" gives "Sales-Lead".
                holder.tvSub.text = if(userInfo.post==""){
                    userInfo.departName
                }else{
                    userInfo.departName+"-"+userInfo.post
                }


                holder.itemView.setOnClickListener {
                    val intent = Intent()
                    intent.setClass(context, PersonalInformationActivity::class.java)
                    // The id is read by the position captured at bind time, so the tapped row
                    // opens the contact it was bound with.
                    intent.putExtra("USER_ID",userInfoList[position].id)
                    context.startActivity(intent)
                }
                }
            }

        }

    // Entries with an empty id are letter headers
    override fun getItemViewType(position: Int): Int {
        // With 3 entries, positions 0 to 2 map to entries and position 3 is the sum row; with an
        // empty list, position 0 is the sum row.
        return if (position == userInfoList.size || userInfoList.size == 0) SUM_VIEW
        else{
            if(userInfoList[position].id == ""){
                CHAR_NAME
            }else{
                USER_INFO
            }
        }
    }
}
