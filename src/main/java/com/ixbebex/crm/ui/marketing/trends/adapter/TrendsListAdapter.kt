/*
 * Binds TrendsInfo.Record entries to rows showing the creation time, the content text and two tag
 * flows, one for added and one for removed tags. The content view and the url/parameter callback
 * go to Util together. Each tag flow gets a new TrendsTagVarietyAdapter and a width budget taken
 * from the screen width. The flow layouts report line numbers through callbacks, which store them
 * on the record and stop a collapsed record at three lines. The record's isOpen and openText
 * fields keep the expand state across rebinds, and tapping the toggle flips them and rebinds that
 * row.
 */
package com.ixbebex.crm.ui.marketing.trends.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yalantis.ucrop.util.ScreenUtils
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.adapter.BaseHolder
import com.ixbebex.crm.entity.TrendsInfo
import com.ixbebex.crm.ui.marketing.customer.adapter.TrendsTagVarietyAdapter
import com.ixbebex.crm.util.Util
import com.zhy.view.flowlayout.SizeUtils
import com.zhy.view.flowlayout.TagFlowLayout

/**
 *
 * 动态
 */
class TrendsListAdapter(context: Context, val source: MutableList<TrendsInfo.Record>,
                        callBack: ((url: String, parameter: String) -> Unit) = { _: String, _: String -> }) : NoMoreBaseAdapter<BaseHolder>(context) {

    // Replaced on every bind that has added tags, so it only holds the adapter for the last row
    // bound.
    private var addTagAdapter: TrendsTagVarietyAdapter? = null

    private var removeTagAdapter: TrendsTagVarietyAdapter? = null


    // Recomputed before each tag flow is bound, so no value carries over between rows.
    private var remainingWidth: Int = 0//剩余的宽度


    private val mCallBack = callBack
    // Worked out once on first use: screen width minus 50.5dp in pixels.
    private val totalWidth: Int by lazy {
        (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 50.5F))
    }

    override fun getBodyItemCount(): Int {
        return source.size
    }

    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_item_trends, parent, false)
        return BaseHolder(root)
    }

    // Rows whose holder is not a BaseHolder are left untouched.
    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseHolder) {
            source[position]?.let { trendsInfo ->
                val createTime = "${trendsInfo.createTime}"
                holder.containerView.findViewById<TextView>(R.id.tvCreateTime).text = createTime
                Util.getTrendsContentDealWith(holder.containerView.findViewById<TextView>(R.id.tvContent), trendsInfo.content, callBack = mCallBack)

                // Only records with no added and no removed tags are passed to Util.showClipPopup
                // with their content view.
                if (!trendsInfo.addTrendsRefVOS.isNullOrEmpty() || !trendsInfo.removeTrendsRefVOS.isNullOrEmpty())
                else
                    Util.showClipPopup(context, holder.containerView.findViewById<TextView>(R.id.tvContent))

                holder.containerView.findViewById<LinearLayout>(R.id.layout_add_tag).visibility = if (trendsInfo.addTrendsRefVOS.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.containerView.findViewById<LinearLayout>(R.id.layout_remove_tag).visibility = if (trendsInfo.removeTrendsRefVOS.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (!trendsInfo.addTrendsRefVOS.isNullOrEmpty()) {
                    addTagAdapter = TrendsTagVarietyAdapter(trendsInfo.addTrendsRefVOS!!)
                    // Leaves room for the tv_tag_1 label, e.g. totalWidth 928 and a 120px label
                    // give 808.
                    remainingWidth = totalWidth - SizeUtils.getMeasuredWidth(holder.containerView.findViewById<TextView>(R.id.tv_tag_1))
                    Log.d("宽度------->", remainingWidth.toString())
                    holder.containerView.findViewById<TagFlowLayout>(R.id.tl_add_tag).setAdapter(addTagAdapter
                            , remainingWidth,
                            TagFlowLayout.OnFlowLayoutLineCallBack { i ->
                                trendsInfo.itemAddLine = i
                                // Stores i as itemAddLine and returns true when the record is open
                                // or i is below 3, so a collapsed record answers false from i = 3
                                // on.
                                trendsInfo.isOpen || i < 3
                            })
                }

                if (!trendsInfo.removeTrendsRefVOS.isNullOrEmpty()) {
                    removeTagAdapter = TrendsTagVarietyAdapter(trendsInfo.removeTrendsRefVOS!!)
                    remainingWidth = totalWidth - SizeUtils.getMeasuredWidth(holder.containerView.findViewById<TextView>(R.id.tv_tag_1))
                    Log.d("宽度------->", remainingWidth.toString())
                    holder.containerView.findViewById<TagFlowLayout>(R.id.tl_remove_tag).setAdapter(removeTagAdapter
                            , remainingWidth,
                            TagFlowLayout.OnFlowLayoutLineCallBack { i ->
                                trendsInfo.itemRemoveLine = i
                                // Same rule as the added-tag flow, stored as itemRemoveLine.
                                trendsInfo.isOpen || i < 3
                            })
                }
                //tv_all_tag 当两个绑定行和解绑行行数都小于等于2时，隐藏展开标签
                holder.containerView.findViewById<TextView>(R.id.tv_all_tag).text = if (trendsInfo.openText.isNullOrEmpty()) "全部" else trendsInfo.openText!!
                // Elvis binds tighter than <=, so each missing count is read as 0. For example, 3
                // add lines and 1 remove line keep the toggle visible.
                var isVisibility = trendsInfo.itemAddLine ?: 0 <= 2 && trendsInfo.itemRemoveLine ?: 0 <= 2
                holder.containerView.findViewById<TextView>(R.id.tv_all_tag).visibility = if (isVisibility) View.GONE else View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.tv_all_tag).setOnClickListener {
                    // notifyItemChanged rebinds this row, so the flow callbacks run again with the
                    // new isOpen value.
                    trendsInfo.isOpen = !(trendsInfo.isOpen)
                    trendsInfo.openText = if (trendsInfo.isOpen) "收起" else "全部"
                    notifyItemChanged(position)
                }

            }
        }
    }

}
