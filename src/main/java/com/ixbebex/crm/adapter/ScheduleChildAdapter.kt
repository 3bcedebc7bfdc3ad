package com.ixbebex.crm.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.ixbebex.commonlibrary.util.DateUtils
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.ToDoDetail
import com.ixbebex.crm.ui.work.ToDoDetailActivity
import com.ixbebex.commonlibrary.control.ExpandTextView

/**
 * @Description 日程子Adapter
 */
class ScheduleChildAdapter(
    val context: Context,
    layoutRes: Int, schedule: MutableList<ToDoDetail>, val date: String
) :
    BaseAdapter<ToDoDetail>(context, layoutRes, schedule, true) {

    private var mIsShowAll: Boolean = false

    override fun convert(holder: BaseHolder, position: Int) {
        val imgDot: View = holder.getView(R.id.imgDot)
        val tvTime = holder.getView(R.id.tvTime) as TextView
        val cardView = holder.getView(R.id.cardView) as CardView
        val llMore = holder.getView(R.id.llMore) as LinearLayout
        val imgExpansion = holder.getView(R.id.imgExpansion) as ImageView
        val imgPart = holder.getView(R.id.img_part) as ImageView
        val imgTip = holder.getView(R.id.img_tip) as ImageView

        // The converted backlog time is compared with the current time in milliseconds. Only a
        // time strictly later than now gets the first drawable, so a task due exactly now gets the
        // second.
        if (DateUtils.YYMMDD2Million(mData[position].backlogTime) > System.currentTimeMillis()) {
            imgDot.background =
                ContextCompat.getDrawable(context, R.drawable.shape_circile_3_4ac31d)
        } else {
            imgDot.background =
                ContextCompat.getDrawable(context, R.drawable.shape_circle_5_bg_b2b2b2)
        }

        // Only the exact value 1 shows the tip icon; any other value, including 0, hides it.
        if (mData[position].force == 1) {
            imgTip.visibility = View.VISIBLE
        } else {
            imgTip.visibility = View.GONE
        }

        if (mData[position].createUser == 1) {
            imgPart.visibility = View.VISIBLE
        } else {
            imgPart.visibility = View.GONE
        }

        // Keeps the part after the first space. For a value like "day 09:30" this gives "09:30". A
        // value with no space makes index 1 out of range and throws.
        tvTime.text = mData[position].backlogTime.split(" ")[1]
        val expandTextView = holder.getView(R.id.expandTextView) as ExpandTextView
        expandTextView.setText(
            mData[position].title,
            TextView.BufferType.NORMAL
        )
        // The listener is set on every bind, so its callbacks always act on this holder's llMore
        // and imgExpansion.
        expandTextView.setOnExpandStateChangeListener(object :
            ExpandTextView.OnExpandStateChangeListener {
            override fun onExpandStateChanged(textView: TextView?, isExpanded: Boolean) {
                // Any state change makes the more row visible. onLoss is the only callback that
                // hides it again.
                llMore.visibility = View.VISIBLE
                if (isExpanded) {
                    imgExpansion.setBackgroundResource(R.mipmap.icon_text_up)
                } else {
                    imgExpansion.setBackgroundResource(R.mipmap.icon_text_down)
                }
            }

            override fun onChangeStateStart(willExpand: Boolean) {
            }

            override fun onLoss() {
                llMore.visibility = View.GONE
            }
        })
        llMore.setOnClickListener {
            expandTextView.changeTextViewStatus()
        }
        cardView.setOnClickListener {
            val intent = Intent(context, ToDoDetailActivity::class.java)
            // position is captured at bind time. The id sent is that of whatever item sat at that
            // index when the row was last bound.
            intent.putExtra("DETAIL_ID", mData[position].id)
            context.startActivity(intent)
        }
    }
}
