/*
 * A drop-down filter popup where the user picks a customer phase, a customer star level, a
 * has-remark toggle and tags, then gets the choices back through callbacks. onCreate wires two
 * collapsible TagFlowLayouts fed by MyTagAdapter, a RecyclerView driven by TagFilterAdapter, and
 * the remark check image. Choices are kept in phasePosition, levelPosition, selectedTagIdList and
 * hasRemark until confirm or reset reads them. The three lateinit callbacks must be assigned
 * before the user can close the popup, because confirm, reset and the dismiss override all call
 * them. MyTagAdapter writes the check flag straight into the CustomerLevel lists it is given, so
 * the caller's lists hold selection state too.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerLevel
import com.ixbebex.crm.entity.TagGroupInfo
import com.ixbebex.crm.ui.marketing.customer.adapter.TagFilterAdapter
import com.ixbebex.crm.util.DensityUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.customer_all_filter_dialog.view.*

/**
 * 更多筛选
 */
@SuppressLint("ViewConstructor")
class CustomerAllFilterDialog(
    context: Context,
    private val customerPhaseList: MutableList<CustomerLevel>,/*客户阶段*/
    private val customerLevelList: MutableList<CustomerLevel>,/*客户星级*/
    private var hasRemark: Int?,
    private val tagList: MutableList<TagGroupInfo>,
    private val tagIdList: MutableList<Int>,
) : PartShadowPopupView(context) {

    // Called on confirm before the popup closes; both positions stay -1 when the matching flow
    // layout was not tapped while this popup was open.
    lateinit var ensureCallBack: (hasRemark: Int?,  //0没有 1有
                                  phasePosition: Int,   //选中客户阶段下标
                                  levelPositon: Int,    //选中客户星级下表
                                  selectTag: MutableList<Int>,  //选中标签数组
                                  ) -> Unit

    // Called from the dismiss override, so it runs on every way of closing the popup: confirm,
    // reset and a tap outside.
    lateinit var dimssCallBack: () -> Unit

    // Called on reset after the popup has closed, with the current remark flag.
    lateinit var cancleCallBack: (hasRemark: Int?) -> Unit

    // Starts at -1 and is not rebuilt from the lists' check flags, so an item that was already
    // checked reports -1 unless it is tapped again.
    private var phasePosition = -1/*选中客户阶段下标*/
    private var levelPosition = -1/*选中客户星级下标*/
    // Starts empty and is filled only by adapter clicks; tagIdList goes to the adapter, not here.
    private var selectedTagIdList = mutableListOf<Int>()
    private lateinit var mTagFilterAdapter: TagFilterAdapter

    override fun onCreate() {
        super.onCreate()


        /*客户阶段收起展开*/
        phaseLinearLayout.setOnClickListener {
            // The layout's selected state doubles as the expanded flag; the arrow icon and the
            // flow layout's visibility both follow it.
            phaseLinearLayout.isSelected = !phaseLinearLayout.isSelected
            if (phaseLinearLayout.isSelected) {
                phaseImageView.setImageResource(R.mipmap.pull_up_icon)/*收起*/
                phaseTagFlowLayout.visibility = View.VISIBLE

            } else {
                phaseImageView.setImageResource(R.mipmap.pull_down_icon)/*展开*/
                phaseTagFlowLayout.visibility = View.GONE
            }
        }/*客户阶段*/
        // isHasLevel = true gives drawable-resource chips; the tapped position is stored whether
        // the tap checked or unchecked the chip.
        initFlowLayout(context, customerPhaseList, phaseTagFlowLayout, { position, _ ->
            phasePosition = position
        }, true)

        /*客户星级收起展开*/
        levelLinearLayout.setOnClickListener {
            levelLinearLayout.isSelected = !levelLinearLayout.isSelected
            if (levelLinearLayout.isSelected) {
                levelImageView.setImageResource(R.mipmap.pull_up_icon)/*收起*/
                levelTagFlowLayout.visibility = View.VISIBLE
            } else {
                levelImageView.setImageResource(R.mipmap.pull_down_icon)/*展开*/
                levelTagFlowLayout.visibility = View.GONE
            }
        }/*客户星级*/
        initFlowLayout(context, customerLevelList, levelTagFlowLayout, { position, _ ->
            levelPosition = position
        }, true)


        //设置recycle样式
        rvSelectTag.layoutManager = LinearLayoutManager(context)
        // tagIdList is handed only to the adapter.
        mTagFilterAdapter = TagFilterAdapter(context, tagList, tagIdList)
        rvSelectTag.adapter = mTagFilterAdapter

        // Toggle: a value delivered twice cancels itself out, so the list never holds duplicates.
        mTagFilterAdapter.onClick = { position, _ ->
            if (selectedTagIdList.contains(position)) {
                selectedTagIdList.remove(position)
            } else {
                selectedTagIdList.add(position)
            }
        }

        /*有无备注*/
        if (hasRemark != 1) {
            // Both null and 0 show the unchecked icon; only 1 counts as checked.
            imgRemarkCheck.setImageResource(R.mipmap.check_icon)
        } else {
            imgRemarkCheck.setImageResource(R.mipmap.check_on_icon)
        }

        /*点击有无备注*/
        relativeRemark.setOnClickListener {
            // A null flag becomes 1 on the first tap, and after that alternates between 0 and 1,
            // never going back to null.
            hasRemark = if (hasRemark != 1) 1 else 0
            if (hasRemark != 1) {
                imgRemarkCheck.setImageResource(R.mipmap.check_icon)
            } else {
                imgRemarkCheck.setImageResource(R.mipmap.check_on_icon)
            }
        }
        /*重置*/
        linearCancle.setOnClickListener {
            // Dismissing first means dimssCallBack runs before cancleCallBack; the positions and
            // tag list are not cleared here.
            dismiss()
            cancleCallBack(hasRemark)
        }

        /*确定*/
        linearEnsure.setOnClickListener {
            // The live selectedTagIdList is passed, not a copy, and the callback runs before
            // dismiss triggers dimssCallBack.
            ensureCallBack(hasRemark, phasePosition, levelPosition, selectedTagIdList)
            dismiss()
        }

        /*点击弹窗之外的*/
        frameContent.setOnClickListener {
            // Closing through the backdrop never calls ensureCallBack, so choices made here are
            // not reported.
            dismiss()
        }

    }


    // The adapter keeps its defaults of singleChoice and hasCheckEffect set to true.
    private fun initFlowLayout(
        context: Context,
        list: MutableList<CustomerLevel>,
        flLayout: TagFlowLayout,
        onClick: (position: Int, select: Boolean) -> Unit,
        isHasLevel: Boolean = false,
    ) {
        val mTagAdapter2 = MyTagAdapter(context, list, useDefaultBgStyle = isHasLevel, onClick = onClick)
        flLayout.adapter = mTagAdapter2
    }

    // Draws CustomerLevel items as chips in one of two styles: drawable resources and fixed text
    // colours when useDefaultBgStyle is set, or otherwise a GradientDrawable tinted from
    // item.color.
    open class MyTagAdapter(
        val context: Context,
        val list: MutableList<CustomerLevel>,
        private val singleChoice: Boolean = true,
        private val hasCheckEffect: Boolean = true,/*是否检查选中*/
        private val useDefaultBgStyle: Boolean = false,
        private val lastItemHasDifferentBg: Boolean = false,
        private val onClick: ((position: Int, select: Boolean) -> Unit)? = null,
    ) : TagAdapter<CustomerLevel>(list) {
        override fun getView(parent: FlowLayout?, position: Int, item: CustomerLevel): View {
            val rootView = LayoutInflater.from(context).inflate(R.layout.common_item_tag, parent, false)
            // Only the title TextView is styled and returned.
            val v2: TextView = rootView.findViewById(io.rong.imkit.R.id.tv_title)
            v2.let {
                // Fallback colour when the item has no colour string.
                var value = "#5969FF"
                if (!TextUtils.isEmpty(item.color)) {
                    value = item.color
                }
                it.text = item.name
                var gd = GradientDrawable()
                // "transparent" is not a parseable hex value, so it is swapped for grey text and
                // given a light grey stroke.
                val isTransParent = value == "transparent"//透明
                if (isTransParent) {
                    value = "#999999"
                }
                val checkedColor = Color.parseColor(value)
                // Inserts alpha 0x1A after the hash: for #5969FF the fill becomes #1A5969FF, the
                // same hue at 26/255 opacity; this assumes a six-digit #RRGGBB value.
                var defaultColor: Int = Color.parseColor(value.replace("#", "#1A"))
                val strokeColor: Int = if (isTransParent) {
                    Color.parseColor("#E5E5E5")
                } else {
                    checkedColor
                }
                gd.cornerRadius = DensityUtil.dp2px(2).toFloat()
                var strokeSize: Int = DensityUtil.dp2px(1)
                var bgResId = 0
                var defaultTextColor = 0
                // Checked chips keep the stroke; in the gradient style a transparent item gets a
                // solid light grey fill.
                if (item.check) {
                    if (useDefaultBgStyle) {
                        bgResId = R.drawable.customer_source_dialog_select_bg
                        defaultTextColor = ContextCompat.getColor(context, R.color.select_text)
                    } else defaultTextColor = 0
                    if (isTransParent) {
                        defaultColor = Color.parseColor("#E9E9E9")
                    }
                } else {
                    if (useDefaultBgStyle) {
                        bgResId = R.drawable.customer_source_dialog_bg
                        defaultTextColor = ContextCompat.getColor(context, R.color.c_222222)
                    } else if (isTransParent) {
                        // An unchecked transparent item gets a fully clear fill but keeps its grey
                        // stroke.
                        defaultColor = 0
                    } else {
                        // An unchecked coloured item shows only the tinted fill, with no border.
                        strokeSize = 0
                    }
                }
                gd.setStroke(strokeSize, strokeColor)
                gd.setColor(defaultColor)
                var topRes = bgResId
                // The last item can get its own background: a separate drawable in the resource
                // style, or a blank GradientDrawable with no fill or stroke.
                if (lastItemHasDifferentBg && position == list.size - 1) {
                    if (useDefaultBgStyle) {
                        topRes = R.drawable.shape_circle_edit_tag_last_item
                    } else {
                        gd = GradientDrawable()
                    }
                }
                // The cast requires common_item_tag to give the title view margin-capable layout
                // params.
                val marginLayoutParams =
                    it.layoutParams as ViewGroup.MarginLayoutParams

                if (useDefaultBgStyle) {
                    marginLayoutParams.rightMargin = DensityUtil.dp2px(7)
                    marginLayoutParams.bottomMargin = DensityUtil.dp2px(7)
                } else {
                    marginLayoutParams.rightMargin = DensityUtil.dp2px(10)
                    marginLayoutParams.bottomMargin = DensityUtil.dp2px(5)
                }
                it.layoutParams = marginLayoutParams

                if (useDefaultBgStyle) {
                    it.setBackgroundResource(topRes)
                    it.setTextColor(defaultTextColor)
                } else {
                    it.setBackgroundDrawable(gd)
                    it.setTextColor(checkedColor)
                }
            }
            return v2
        }

        override fun onSelected(position: Int, view: View?) {
            super.onSelected(position, view)
            if (hasCheckEffect) {
                // Single choice checks only the tapped index and clears the others; multi choice
                // flips only the tapped item. notifyDataChanged then redraws every chip from the
                // flags.
                list.forEachIndexed { index, item ->
                    if (singleChoice) item.check =
                        index == position else if (index == position) item.check = !item.check
                }
                notifyDataChanged()
            }
            // Reports the item's check flag after the update above.
            onClick?.invoke(position, list[position].check)
        }

        override fun unSelected(position: Int, view: View?) {
            super.unSelected(position, view)
            if (hasCheckEffect) {
                // Same logic as onSelected, so in single-choice mode tapping a checked chip again
                // leaves it checked.
                list.forEachIndexed { index, item ->
                    if (singleChoice) item.check =
                        index == position else if (index == position) item.check = !item.check
                }
                notifyDataChanged()
            }
            onClick?.invoke(position, list[position].check)
        }

        /**
         * Clears every check flag and redraws the chips, without calling onClick.
         */
        fun cancelSelectAllItem() {
            list.forEach {
                it.check = false
            }
            notifyDataChanged()
        }
    }

    // Every close runs through here, so dimssCallBack must be assigned before the popup can be
    // dismissed.
    override fun dismiss() {
        super.dismiss()
        dimssCallBack()
    }

    // A popup shown above its anchor slides in from the bottom; otherwise it slides in from the
    // top.
    override fun getPopupAnimator(): PopupAnimator {
        return CustomerTranslateAnimator(
            popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
    }

    // The synthetic view references used in onCreate resolve against this layout.
    override fun getImplLayoutId() = R.layout.customer_all_filter_dialog

}
