package com.ixbebex.crm.ui.marketing.customer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixbebex.commonlibrary.base.NoMoreBaseAdapter
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerInfo
import com.ixbebex.crm.entity.CustomerLevel
import com.ixbebex.crm.ui.work.ToDoListActivity
import com.ixbebex.crm.util.Util
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * source is read by adapter position and never copied; fromSea switches the charge column to a
 * transfer count, and isUpcoming gates the to-do icon.
 */
class AllCustomerAdapter(context: Context, val source: List<CustomerInfo>, val fromSea: Boolean = false, var isUpcoming: Boolean = false) :
    NoMoreBaseAdapter<AllCustomerAdapter.AllCustomerViewHolder>(context) {

    /**onVCell = View position
     * */
    lateinit var onClick: (onVCell: Int, functionCode: Int) -> Unit

    /**
     * Read only during binding, where it shortens names and shows the bind button, so a change
     * affects rows bound after it is set.
     */
    private var weChatLayoutVisible: Boolean = false
    /**
     * Gets the row position when the bind button is tapped; the returned value is ignored, and the
     * default callback does nothing.
     */
    var onWeCharBindResult: ((Int) -> Any?)? = { null }

    /**
     * Passing parent with attachToRoot false lets the row use the parent's layout params while
     * RecyclerView attaches it itself.
     */
    override fun onBodyCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.all_customer_view_holder, parent, false)
        return AllCustomerViewHolder(view)
    }

    override fun onBodyBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val customerInfo = source[position]
        if (holder is AllCustomerViewHolder) {
            holder.tvJoin.text = customerInfo.partakeUser
            Glide.with(context).load(customerInfo.avatar).apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        8
                    )
                )
            ).into(
                holder.ivAvatar
            )
            // Genders other than the two matched keep 0, and setImageResource(0) clears the icon
            // left by a recycled row.
            var imgSex = 0
            when (customerInfo.gender) {
                "MALE" -> imgSex = R.mipmap.man_icon_1
                "FEMALE" -> imgSex = R.mipmap.women_icon_1
            }
            holder.imgSex.setImageResource(imgSex)
            // The name limit is 7 characters, or 4 when the bind button takes space.
            var size = 7
            if (weChatLayoutVisible) {
                size = 4
            }
            // A name longer than the limit keeps its first size characters plus an ellipsis; for
            // example, a 9-character name with size 7 shows 7 characters and "...". A null name
            // gives a null length that is not in the range, so only "..." is shown.
            val str = if (customerInfo.name?.length in 0..size) {
                customerInfo.name ?: ""
            } else {
                "${customerInfo.name?.substring(0, size) ?: ""}..."
            }
            holder.customerName.text = str
            Util.setTextWithPlaceholder(holder.tvCustomerLevel, customerInfo.level, "无级别")
            Util.setTextWithPlaceholder(holder.tvCustomerPhase, customerInfo.phaseName)
            Util.setTextWithPlaceholder(holder.tvFollowRecord, Util.getTrendsContent(customerInfo.trends, false).toString())

            // This writes into the shared CustomerInfo, so the default stays for later binds of
            // the same item.
            if (TextUtils.isEmpty(customerInfo.searchTimeType)) {
                //如果搜索列表没有选择时间维度，则默认显示更新时间
                customerInfo.searchTimeType = "updateTime"
            }
            when {
                customerInfo.searchTimeType == "createTime" -> holder.tvCreateTime.text =
                    "创建时间：${customerInfo.createTime}"
                customerInfo.searchTimeType == "updateTime" -> holder.tvCreateTime.text =
                    "更新时间：${customerInfo.updateTime}"
                // Branch order matters: a non-empty followUpTime takes this branch for any type
                // other than createTime or updateTime, so the backTime branch is reached only when
                // followUpTime is null or empty.
                customerInfo.searchTimeType == "followUpTime" || !customerInfo.followUpTime.isNullOrEmpty() -> {
                    // With no trend text, a placeholder is shown even if followUpTime is set.
                    if (TextUtils.isEmpty(customerInfo.trends)) {
                        holder.tvCreateTime.text = "跟进时间：--"
                    } else {
                        holder.tvCreateTime.text = "跟进时间：${customerInfo.followUpTime}"
                    }
                }
                customerInfo.searchTimeType == "backTime" -> holder.tvCreateTime.text =
                    "退收回时间：${customerInfo.backTime}"
            }

            if (fromSea) {
                holder.tvChangeTitle.text = "转手次数："
                // A zero transfer count shows "--" instead of 0.
                if (customerInfo.transCount == 0) holder.tvCharge.text = "--"
                else holder.tvCharge.text = customerInfo.transCount.toString()
            } else {
                holder.tvCharge.text = customerInfo.leaderName
            }

            // Tags get their list index as id and start unselected, in the shape MyTagAdapter
            // takes.
            val tagList = mutableListOf<CustomerLevel>()
            customerInfo.tagVOList.forEachIndexed { index, newTagVOList ->
                tagList.add(CustomerLevel(index, newTagVOList.name, 0, false, newTagVOList.color))
            }
            // Tapping a tag does the same as tapping the row and sends the same type code.
            holder.tflTag.adapter = CustomerAllFilterDialog.MyTagAdapter(context, tagList, false) { mPosition, isSelect ->
                val type = when {
                    !customerInfo.externalId.isNullOrEmpty() -> {
                        holder.tvWechatbindType.visibility = View.VISIBLE
                        1
                    }
                    !customerInfo.wechatId.isNullOrEmpty() -> {
                        holder.tvWechatbindType.visibility = View.VISIBLE
                        2
                    }
                    else -> {
                        0
                    }
                }
                onClick(position, type)
            }
            holder.tflTag.setMaxLine(2)
            holder.itemView.setOnClickListener {
                // The type code is 1 when externalId is present, 2 when only wechatId is present,
                // and 0 otherwise, so externalId wins when both are set.
                val type = when {
                    !customerInfo.externalId.isNullOrEmpty() -> {
                        holder.tvWechatbindType.visibility = View.VISIBLE
                        1
                    }
                    !customerInfo.wechatId.isNullOrEmpty() -> {
                        holder.tvWechatbindType.visibility = View.VISIBLE
                        2
                    }
                    else -> {
                        0
                    }
                }
                onClick(position, type)
            }
            // The bind button is shown as selected when externalId is present or isBindWeChat is
            // non-empty.
            holder.tvWechatbind.isSelected = !customerInfo.externalId.isNullOrEmpty()
            if (!customerInfo.isBindWeChat.isNullOrEmpty()) {
                holder.tvWechatbind.isSelected = true
            }
            holder.tvWechatbind.setOnClickListener {
                onWeCharBindResult?.invoke(position)
            }
            // The badge is hidden first so a recycled row does not keep the badge of another
            // customer. The remark then comes from externalRemark when externalId is set,
            // otherwise from wxRemark, and is blank when that field is empty.
            holder.tvWechatbindType.visibility = View.GONE
            if (!customerInfo.externalId.isNullOrEmpty()) {
                holder.tvWechatbindType.visibility = View.VISIBLE
                holder.tvWechatbindType.text = "企微"
                if (customerInfo.externalRemark.isNullOrEmpty()) {
                    holder.tvRemark.text = ""
                } else {
                    holder.tvRemark.text = "备注名：${customerInfo.externalRemark}"
                }
            } else {
                if (!customerInfo.wechatId.isNullOrEmpty()) {
                    holder.tvWechatbindType.visibility = View.VISIBLE
                    holder.tvWechatbindType.text = "微信"
                }
                if (customerInfo.wxRemark.isNullOrEmpty()) {
                    holder.tvRemark.text = ""
                } else {
                    holder.tvRemark.text = "备注名：${customerInfo.wxRemark}"
                }
            }

            // The to-do icon needs both pending backlog items and isUpcoming. Otherwise the image
            // is cleared and the icon hidden.
            if (!customerInfo.backlogVOS.isNullOrEmpty() && isUpcoming) {
                holder.imgUpcoming.setImageResource(R.mipmap.daib_icon)
                holder.imgUpcoming.visibility = View.VISIBLE
                holder.imgUpcoming.setOnClickListener {
                    val intent = Intent(context, ToDoListActivity::class.java)
                    intent.putExtra("businessId", customerInfo.id.toString())
                    intent.putExtra("businessType", "customer")
                    context.startActivity(intent)
                }
            } else {
                holder.imgUpcoming.setImageResource(0)
                holder.imgUpcoming.visibility = View.GONE
            }
            // Unlike the icon, tapping the remark opens the to-do list whenever backlog items
            // exist, whether or not isUpcoming is set.
            holder.tvRemark.setOnClickListener {
                if (!customerInfo.backlogVOS.isNullOrEmpty()) {
                    val intent = Intent(context, ToDoListActivity::class.java)
                    intent.putExtra("businessId", customerInfo.id.toString())
                    intent.putExtra("businessType", "customer")
                    context.startActivity(intent)
                }
            }
            holder.tvWechatbind.visibility = if (weChatLayoutVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * The body count is the size of source only.
     */
    override fun getBodyItemCount(): Int {
        return source.size
    }

    /**
     * Nothing is redrawn here, so the caller must refresh the list for bound rows to pick up the
     * new name limit and button visibility.
     */
    fun setBindWeChatVisible(isVisible: Boolean) {
        weChatLayoutVisible = isVisible
    }

    /**
     * Looks each view up once per inflated row so binding does no further findViewById calls.
     */
    class AllCustomerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val customerName: TextView = itemView.findViewById(R.id.tv_customer)
        val tvCreateTime: TextView = itemView.findViewById(R.id.tvCreateTime)
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvRemark: TextView = itemView.findViewById(R.id.tv_remark) // 微信备注
        val tvCustomerLevel: TextView = itemView.findViewById(R.id.tv_customer_level)
        val tvCustomerPhase: TextView = itemView.findViewById(R.id.tv_customer_phase)
        val tvFollowRecord: TextView = itemView.findViewById(R.id.tv_follow_record)
        val tvCharge: TextView = itemView.findViewById(R.id.tvCharge)

        val tvJoin: TextView = itemView.findViewById(R.id.tvJoin)
        val tvChangeTitle: TextView = itemView.findViewById(R.id.tv_change_title)

        val tflTag: TagFlowLayout = itemView.findViewById(R.id.tfl_tag)
        val tvWechatbind: TextView = itemView.findViewById(R.id.tv_wechat_bind)
        val tvWechatbindType: TextView = itemView.findViewById(R.id.tv_wechat_bindType)

        val imgSex: ImageView = itemView.findViewById(R.id.imgSex)
        val imgUpcoming: ImageView = itemView.findViewById(R.id.imgUpcoming)
    }
}
