/*
 * Lists user search results with a circular avatar, a name and a department. Tapping a row hands
 * that user back to the screen that opened this one and closes the current screen.
 */
package com.ixbebex.crm.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixbebex.crm.R
import com.ixbebex.crm.model.UserData

class PeopleSearchAdapter(
    var context: Context,
    var layoutRes: Int,
    mData: MutableList<UserData>
) : BaseAdapter<UserData>(context, layoutRes, mData, true) {

    override fun convert(holder: BaseHolder, position: Int) {
        val llRootView = holder.getView(R.id.llRootView) as LinearLayout
        val tvName = holder.getView(R.id.tvName) as TextView
        val tvDepartName = holder.getView(R.id.tvDepartName) as TextView
        val userIcon = holder.getView(R.id.ivUserIcon) as ImageView
        val imgSelectStatus = holder.getView(R.id.imgSelectStatus) as ImageView
        val viewLine = holder.getView<View>(R.id.view_line)

        Glide.with(context)
            .asBitmap()
            .load(mData[position].avatar)
            .circleCrop()
            .placeholder(R.mipmap.icon_defult_avatar)
            .into(userIcon)
        tvName.text = mData[position].realname
        tvDepartName.text = mData[position].departName

        // Search results never show the selection indicator.
        imgSelectStatus.visibility = View.GONE

        // The divider is hidden only under the final row.
        if (mData.size - 1 == position) {
            viewLine.visibility = View.GONE
        } else {
            viewLine.visibility = View.VISIBLE
        }
        // The chosen UserData goes into the result intent under "SEARCH_USER_DATA" with RESULT_OK.
        // context must be an Activity, or the cast throws.
        llRootView.setOnClickListener {
            val intent = Intent();
            intent.putExtra("SEARCH_USER_DATA", mData[position])
            (context as Activity).setResult(Activity.RESULT_OK, intent);
            (context as Activity).finish();
        }
    }
}
