/*
 * Shows a contact list in a RecyclerView where each entry is either a letter-section header or a
 * user row. getItemViewType chooses the row kind from the entry's id, onCreateViewHolder inflates
 * the matching layout for that kind, and onBindViewHolder fills whichever holder class it
 * receives. Tapping a user row opens PersonalInformationActivity with that user's id under the
 * "USER_ID" extra.
 */
package com.ixbebex.crm.adapter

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

class AddressListAdapter(val userInfoList: MutableList<UserInfo>,val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder; only their
     * difference matters.
     */
    private val USER_INFO = 3

    private val CHAR_NAME = 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than CHAR_NAME falls through to the user-row layout.
        return if(viewType == CHAR_NAME) {
            val view = LayoutInflater.from(context).inflate(R.layout.char_layout,parent,false)
            CharLayoutViewHolder(view)
        }
        else
        {
            val view = LayoutInflater.from(context).inflate(R.layout.user_view_holder,parent,false)
            UserViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return userInfoList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = userInfoList[position]

        if(holder is CharLayoutViewHolder){
            holder.fristChar.text = info.firstPinyinLetter
        }
        else if(holder is UserViewHolder){
            Glide.with(context).asBitmap().load(info.avatar).placeholder(R.mipmap.icon_defult_avatar).circleCrop().into(
                holder.headImage)
            holder.tvUserName.text = info.realname
            // An empty post shows only the department, e.g. "Sales"; otherwise the two are joined
            // with a dash, e.g. "Sales" and "Manager" give "Sales-Manager".
            holder.tvSub.text = if(info.post == "") info.departName else info.departName + "-" + info.post

            holder.itemView.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {

                    val intent = Intent()
                    intent.setClass(context, PersonalInformationActivity::class.java)
                    // The id is read from the list when the click happens, using the position
                    // captured at bind time, not from the `info` value bound above.
                    intent.putExtra("USER_ID",userInfoList[position].id)
                    context.startActivity(intent)
                }
            })
        }

    }

    override fun getItemViewType(position: Int): Int {
        // An entry with an empty id marks a header row that carries only firstPinyinLetter.
        if(userInfoList.get(position).id == "")
            return CHAR_NAME
        else
            return USER_INFO
    }

    class CharLayoutViewHolder(val searView: View):RecyclerView.ViewHolder(searView){

        val fristChar = searView.findViewById<TextView>(R.id.tv_first_char)
    }

    class UserViewHolder(val addressView :View):RecyclerView.ViewHolder(addressView)
    {
        val headImage: ImageView = addressView.findViewById(R.id.img_head)
        val tvUserName: TextView = addressView.findViewById(R.id.tv_user_name)
        val tvSub: TextView = addressView.findViewById(R.id.tv_sub)
    }
}
