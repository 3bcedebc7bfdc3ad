/*
 * Shows a list of UserInfo entries in which entries with an empty id become letter-header rows and
 * the rest become user rows with avatar, name, department line and a selection icon.
 * getItemViewType decides the row kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it in; taps on user rows are reported by adapter position through
 * onClick.
 */
package com.ixbebex.crm.im.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UserInfo

class ImSelectUserAdapter(val userInfoList:List<UserInfo>,val context:Context, val showSelect:Boolean): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val USER_INFO = 3
    private val CHAR_NAME = 4
    /**
     * Must be assigned before any user row is tapped, because reading it while unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick:(Int) ->Unit
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == CHAR_NAME) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.char_layout, parent, false)
            return CharLayoutViewHolder(view)
        }else {
            val view = LayoutInflater.from(context).inflate(R.layout.select_user_view_holder, parent, false)
            return UserViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return userInfoList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info=userInfoList[position]
        if(holder is  CharLayoutViewHolder){
            holder.fristChar.text=info.firstPinyinLetter
        } else  if(holder is UserViewHolder){
            if(!showSelect){
                holder.selectImg.visibility= View.GONE
            }
            // isSelected is checked before isSelect, so an entry with both set to true shows the
            // unclicked icon.
            if(info.isSelected){//不能选||已被选中
                holder.selectImg.setImageResource(R.mipmap.icon_add_people_unclicked)
            }else if(info.isSelect){
                holder.selectImg.setImageResource(R.mipmap.icon_add_people_selected)
            }
            else{//可选
                holder.selectImg.setImageResource(R.mipmap.icon_add_people_unselected)
            }
            Glide.with(context).asBitmap().load(info.avatar).placeholder(R.mipmap.icon_defult_avatar).circleCrop().into(holder.headImage);
            // Below the name, the sub line is departName alone when post is empty, and otherwise
            // both joined by a hyphen; for example "Sales" and "Lead" give "Sales-Lead".
            holder.tvUserName.setText(info.realname)
            //职位
            holder.tvSub.setText( if(info.post=="") info.departName else( info.departName+"-"+info.post) )
            // The listener captures the position at bind time and passes it to onClick.
            holder.itemView.setOnClickListener(View.OnClickListener {
                onClick(position)
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An empty id marks a header row that shows only firstPinyinLetter; every other entry is a
        // user row.
        if(userInfoList[position].id==""){
            return CHAR_NAME
        }else{
            return USER_INFO
        }
    }


    class UserViewHolder(val addressView: View) : RecyclerView.ViewHolder(addressView) {
        val headImage = addressView.findViewById<ImageView>(R.id.img_head)
        val tvUserName = addressView.findViewById<TextView>(R.id.tv_user_name)
        val tvSub = addressView.findViewById<TextView>(R.id.tv_sub)
        val selectImg = addressView.findViewById<ImageView>(R.id.imgSelect)
    }
    class CharLayoutViewHolder(val searView: View) : RecyclerView.ViewHolder(searView) {
        val fristChar = searView.findViewById<TextView>(R.id.tv_first_char)
    }
}
