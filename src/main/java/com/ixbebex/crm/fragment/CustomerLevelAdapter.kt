/*
 * Binds one legend row per customer level. The row's dot takes the colour at the same index as the
 * pie slice, cycling when there are more levels than colours. The percent column divides the
 * level's count by the total set through setSumNum. A tap passes the row's position to the
 * callback given to setOnClick.
 */
package com.ixbebex.crm.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerStatisticsLevel
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The legend of the briefing's customer-level pie: per level a dot in the pie's colour (same
 * order), the name, the customer count and its share of sumNum. A tap reports the row.
 */
class CustomerLevelAdapter(
    val context: Context,
    val source: List<CustomerStatisticsLevel>,
    val colors: Array<String>
) : RecyclerView.Adapter<CustomerLevelAdapter.ViewHolder>() {

    /**
     * Stays 1 until setSumNum runs, so a row bound earlier shows count × 100 as its percent. A
     * zero total would make divide throw ArithmeticException.
     */
    private var sumNum: BigDecimal = BigDecimal(1)
    private var onClick: ((position: Int) -> Unit)? = null

    fun setSumNum(sumNum: BigDecimal) {
        this.sumNum = sumNum
    }

    fun setOnClick(onClick: (position: Int) -> Unit) {
        this.onClick = onClick
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dot: View = itemView.findViewById(R.id.viewLevelDot)
        val tvName: TextView = itemView.findViewById(R.id.tvLevelName)
        val tvCount: TextView = itemView.findViewById(R.id.tvLevelCount)
        val tvPercent: TextView = itemView.findViewById(R.id.tvLevelPercent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_briefing_customer_level, parent, false))

    override fun getItemCount(): Int = source.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = source[position]
        // With 5 colours, position 6 takes colors[1], the same colour as the pie slice at that
        // index.
        val dotColor = Color.parseColor(colors[position % colors.size])
        holder.dot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(dotColor)
        }
        holder.tvName.text = item.name
        holder.tvCount.text = item.customerCount
        // customerCount is text: it is shown as is, and anything that does not parse counts as 0,
        // which shows 0.00%.
        val count = item.customerCount.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Scaled to two places, rounding half up: a count of 3 out of a total of 8 gives 300 / 8 =
        // 37.50%.
        holder.tvPercent.text = "${count.multiply(BigDecimal(100)).divide(sumNum, 2, RoundingMode.HALF_UP)}%"
        holder.itemView.setOnClickListener { onClick?.invoke(position) }
    }
}
