/*
 * Lays out time options as equal-width cells, four across, where title cells are grey on white and
 * other cells show their select flag through text color and selected state. Taps on any cell
 * outside the first column go to the optional onItemClickListener.
 */
package com.ixbebex.crm.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.luck.picture.lib.tools.ScreenUtils
import com.ixbebex.crm.BaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TargetTimeBean
import com.ixbebex.crm.util.DensityUtil

class TargetTimeAdapter : BaseAdapter<TargetTimeBean, BaseAdapter.MyViewHolder>() {

    /**
     * The incoming params are ignored, so each item starts as wrap-content in both directions
     * until bind sets a width.
     */
    override fun setLayoutParams(l: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? {
        return super.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onBaseBindViewHolder(position: Int, bean: TargetTimeBean, viewHolder: MyViewHolder) {
        viewHolder.itemView.run {
            // The width is the screen width minus 51dp, truncated to an int, then divided by four:
            // on a 1080px screen where 51dp is 153px, each cell is 927 / 4 = 231px.
            val mWidth = (ScreenUtils.getScreenWidth(context) - DensityUtil.dp2px((25.5f * 2f))).toInt() / 4
           val params = findViewById<TextView>(R.id.tv_content).layoutParams
            params.width = mWidth
            findViewById<TextView>(R.id.tv_content).layoutParams = params
            findViewById<TextView>(R.id.tv_content).text = bean?.key

            // The drawable is reset on every bind because title cells replace it with plain white
            // and holders are reused.
            findViewById<TextView>(R.id.tv_content).setBackgroundResource(R.drawable.shape_select_time_bg)
            if(bean.isTitle){
                findViewById<TextView>(R.id.tv_content).setBackgroundColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.tv_content).setTextColor(resources.getColor(R.color.gray_99))
            }else{
                findViewById<TextView>(R.id.tv_content).setTextColor(resources.getColor(if(bean.select) R.color.blue_5969ff else R.color.black_22))
                findViewById<TextView>(R.id.tv_content).isSelected = bean.select
            }
            this.setOnClickListener {
                // Positions 0, 4, 8 and so on are ignored.
                if((position)%4 == 0)return@setOnClickListener//每行第一项不响应点击
                onItemClickListener?.onClick(position)
            }
        }
    }

    override fun initContentView(viewType: Int): Int {
        return R.layout.item_target_time
    }

}
