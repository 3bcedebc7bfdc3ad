/*
 * Shows the users already picked, with a circular avatar, a shortened name and a shortened
 * department, plus a delete button on each row. Deleting only reports the row position through
 * listener, which is lateinit and must be set before a delete is tapped. With pageType
 * "PRINCIPAL", delete buttons are hidden while fewer than two users are present, so the last
 * remaining user cannot be removed. For other page types this adapter never changes the button's
 * visibility.
 */
package com.ixbebex.crm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.ixbebex.crm.R
import com.ixbebex.crm.model.UserData

class PeopleSelectedAdapter(
    var context: Context,
    private var layoutRes: Int,
    mData: MutableList<UserData>,
    private val pageType: String
) : BaseAdapter<UserData>(context, layoutRes, mData, true) {

    override fun convert(holder: BaseHolder, position: Int) {
        val userIcon = holder.getView(R.id.ivUserIcon) as ImageView
        val tvName = holder.getView(R.id.tvName) as TextView
        val tvDepartName = holder.getView(R.id.tvDepartName) as TextView
        val rlDeletePeople = holder.getView(R.id.rlDeletePeople) as RelativeLayout

        // With exactly one principal left, size is 1, which is under 2, so its delete button is
        // hidden.
        if (pageType == "PRINCIPAL") {
            if (mData.size < 2) {
                rlDeletePeople.visibility = View.GONE
            } else {
                rlDeletePeople.visibility = View.VISIBLE
            }
        }

        Glide.with(context)
            .asBitmap()
            .load(mData[position].avatar)
            .transform(CircleCrop())
            .placeholder(R.mipmap.icon_defult_avatar)
            .into(userIcon)

        // The elvis result is compared, so a null realname counts as length 0 and is shown as is.
        // Names over 4 characters keep 4 plus "...".
        tvName.text = if (mData[position].realname?.length ?: 0 > 4) {
            "${
                mData[position].realname?.substring(
                    0,
                    4
                )
            }..."
        } else mData[position].realname
        // Department names over 6 characters keep 6 plus "..."; null is treated as empty for the
        // length test.
        tvDepartName.text =
            if ((mData[position].departName ?: "").length > 6)
                "${mData[position].departName?.substring(0, 6)}..."
            else mData[position].departName

        rlDeletePeople.setOnClickListener {
            listener(position)
        }
    }

    lateinit var listener: (Int) -> Unit

    // Callers set the listener as setListener { }; the JVM name keeps clear of the property setter.
    @JvmName("setListenerBlock")
    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }
}
