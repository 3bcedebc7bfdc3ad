/*
 * Builds a drop-down sort menu for a repayment plan list. It takes the current sort column and
 * direction, and on creation it highlights the matching row label and shows which of that row's up
 * or down arrows is active. The caller constructs the popup with sortColumn and sortRule and must
 * assign all six lambda properties before the popup is shown. After that, XPopup supplies the
 * layout through getImplLayoutId and runs onCreate. Tapping any row invokes that row's lambda and
 * then dismiss, which in turn invokes dismissCallBack. The popup never changes sortColumn or
 * sortRule itself; it only reports which row was tapped, and the caller decides the new sort.
 */
package com.ixbebex.crm.ui.marketing.repayment_plan.dialog

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.customer.CustomerTranslateAnimator

/**
 * sortColumn is matched exactly and case-sensitively against five keys in onCreate, and null or
 * empty means no column is selected. sortRule only counts as ascending when it equals "ASC"; any
 * other value, including null or "asc", is drawn as descending.
 */
class ConditionScreeningPopup(
    context: Context,
    val sortColumn: String?,
    val sortRule: String?,
) : PartShadowPopupView(context) {
    /**
     * The layout must contain every id that onCreate looks up: five labels, five arrow rows, ten
     * arrow images, five clickable rows and frameContent. A missing id would give a null view, and
     * calling a setter on it throws when the popup is created.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.layout_repayment_plan_popup
    }

    /**
     * Every branch below sets all five label colors and all five arrow-row visibilities
     * explicitly, so the selected state does not depend on layout defaults. Only the selected
     * column's two arrow icons are replaced; the other arrow images keep whatever the layout gives
     * them.
     */
    override fun onCreate() {
        super.onCreate()
        // With no sort column, every label uses the plain c_222222 color and every arrow row is
        // hidden, so no arrows show at all.
        if (sortColumn.isNullOrEmpty()) {
            // 无排序列：全部未选中
            findViewById<TextView>(R.id.tvReceivableAmount).setTextColor(
                ContextCompat.getColor(
                    context, R.color.c_222222
                )
            )
            findViewById<TextView>(R.id.tvCollection).setTextColor(ContextCompat.getColor(context, R.color.c_222222))
            findViewById<TextView>(R.id.tvNoCollection).setTextColor(ContextCompat.getColor(context, R.color.c_222222))
            findViewById<TextView>(R.id.tvBadDebt).setTextColor(ContextCompat.getColor(context, R.color.c_222222))
            findViewById<TextView>(R.id.tvReceivableDate).setTextColor(
                ContextCompat.getColor(
                    context, R.color.c_222222
                )
            )
            findViewById<LinearLayout>(R.id.llReceivableAmount).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llCollection).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llNoCollection).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBadDebt).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llReceivableDate).visibility = View.GONE
        } else {
            // The keys map to rows as follows: "unRepayPrice" to the receivable amount row,
            // "repay_price" to collection, "price" to no collection, "badDebtPrice" to bad debt
            // and "planDate" to receivable date. There is no else branch, so an unrecognised
            // non-empty column such as "amount" leaves colors and visibility exactly as the layout
            // defines them. The click listeners are still attached below in that case.
            when (sortColumn) {
                "unRepayPrice" -> {
                    //待收金额
                    findViewById<TextView>(R.id.tvReceivableAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.select_text
                        )
                    )
                    findViewById<TextView>(R.id.tvCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvNoCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvBadDebt).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvReceivableDate).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    // Only the selected row's arrow pair becomes visible, so the user sees a
                    // single indicator next to the highlighted label.
                    findViewById<LinearLayout>(R.id.llReceivableAmount).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llCollection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llNoCollection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llBadDebt).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llReceivableDate).visibility = View.GONE
                    // The "on" icon marks the active direction. For example, sortColumn
                    // "unRepayPrice" with sortRule "DESC" fails this check, so the up arrow gets
                    // the plain pull_up_icon and the down arrow gets the highlighted
                    // pull_down_on_icon.
                    if (sortRule == "ASC") {
                        //金额升序
                        findViewById<ImageView>(R.id.imgReceivableAmountUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgReceivableAmountDown).setImageResource(R.mipmap.pull_down_icon)
                    } else {
                        //金额降序
                        findViewById<ImageView>(R.id.imgReceivableAmountUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgReceivableAmountDown).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }
                "repay_price" -> {
                    //回款金额
                    findViewById<TextView>(R.id.tvReceivableAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    // In this branch only the collection label receives select_text; the other
                    // four are reset to c_222222.
                    findViewById<TextView>(R.id.tvCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.select_text
                        )
                    )
                    findViewById<TextView>(R.id.tvNoCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvBadDebt).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvReceivableDate).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<LinearLayout>(R.id.llReceivableAmount).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llCollection).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llNoCollection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llBadDebt).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llReceivableDate).visibility = View.GONE
                    // This branch uses the same exact "ASC" comparison, applied to the
                    // imgCollectionUp and imgCollectionDown pair.
                    if (sortRule == "ASC") {
                        //回款升序
                        findViewById<ImageView>(R.id.imgCollectionUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgCollectionDown).setImageResource(R.mipmap.pull_down_icon)
                    } else {
                        //回款降序
                        findViewById<ImageView>(R.id.imgCollectionUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgCollectionDown).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }
                "price" -> {
                    //未到账金额
                    findViewById<TextView>(R.id.tvReceivableAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    // The "price" key highlights the no-collection row, not the receivable amount
                    // row.
                    findViewById<TextView>(R.id.tvNoCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.select_text
                        )
                    )
                    findViewById<TextView>(R.id.tvBadDebt).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvReceivableDate).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<LinearLayout>(R.id.llReceivableAmount).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.llCollection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llNoCollection).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(R.id.llBadDebt).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llReceivableDate).visibility = View.GONE
                    // This branch uses the same direction rule as the other branches, applied to
                    // the no-collection arrow pair.
                    if (sortRule == "ASC") {
                        //未到账升序
                        findViewById<ImageView>(R.id.imgNoCollectionUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgNoCollectionDown).setImageResource(R.mipmap.pull_down_icon)
                    } else {
                        //未到账降序
                        findViewById<ImageView>(R.id.imgNoCollectionUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgNoCollectionDown).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }
                "badDebtPrice" -> {
                    //坏账金额
                    findViewById<TextView>(R.id.tvReceivableAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvNoCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    // The "badDebtPrice" key highlights only the bad debt label.
                    findViewById<TextView>(R.id.tvBadDebt).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.select_text
                        )
                    )
                    findViewById<TextView>(R.id.tvReceivableDate).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<LinearLayout>(R.id.llReceivableAmount).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.llCollection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llNoCollection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llBadDebt).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llReceivableDate).visibility = View.GONE
                    // A null sortRule with "badDebtPrice" falls into the else branch and shows the
                    // descending arrow highlighted.
                    if (sortRule == "ASC") {
                        //坏账升序
                        findViewById<ImageView>(R.id.imgBadDebtUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgBadDebtDown).setImageResource(R.mipmap.pull_down_icon)
                    } else {
                        //坏账降序
                        findViewById<ImageView>(R.id.imgBadDebtUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgBadDebtDown).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }
                "planDate" -> {
                    //回款日期
                    findViewById<TextView>(R.id.tvReceivableAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvNoCollection).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tvBadDebt).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    // The "planDate" key is the only date-based column; the other four keys refer
                    // to amounts.
                    findViewById<TextView>(R.id.tvReceivableDate).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.select_text
                        )
                    )
                    findViewById<LinearLayout>(R.id.llReceivableAmount).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llCollection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llNoCollection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llBadDebt).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llReceivableDate).visibility =
                        View.VISIBLE
                    // The comparison is the same as in the amount branches; only the target images
                    // differ.
                    if (sortRule == "ASC") {
                        //回款日期升序
                        findViewById<ImageView>(R.id.imgReceivableDateUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgReceivableDateDown).setImageResource(
                            R.mipmap.pull_down_icon
                        )
                    } else {
                        //回款日期降序
                        findViewById<ImageView>(R.id.imgReceivableDateUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgReceivableDateDown).setImageResource(
                            R.mipmap.pull_down_on_icon
                        )
                    }
                }
            }

        }
        // These listeners are registered whatever sortColumn is, so every row stays tappable even
        // when nothing is highlighted. The row lambda runs before dismiss, so the caller handles
        // the selection first and only afterwards receives dismissCallBack.
        findViewById<RelativeLayout>(R.id.rlReceivableAmount).setOnClickListener {
            onReceivableAmountClick.invoke()
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.rlCollection).setOnClickListener {
            // This row is the one highlighted for the "repay_price" key.
            onCollectionClick.invoke()
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.rlNoCollection).setOnClickListener {
            // This row is the one highlighted for the "price" key; its lambda property is declared
            // after onBadDebtClick, but each lambda is looked up by name, so declaration order has
            // no effect.
            onNoCollectionClick.invoke()
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.rlBadDebt).setOnClickListener {
            // If onBadDebtClick was never assigned, tapping this row throws
            // UninitializedPropertyAccessException before dismiss is reached.
            onBadDebtClick.invoke()
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.rlReceivableDate).setOnClickListener {
            // This row is the one highlighted for the "planDate" key.
            onReceivableDateClick.invoke()
            dismiss()
        }
        // Tapping the surrounding frame closes the menu without invoking any row lambda.
        // dismissCallBack still runs because dismiss is overridden below.
        findViewById<FrameLayout>(R.id.frameContent).setOnClickListener {
            dismiss()
        }
    }

    /**
     * isShowUp comes from PartShadowPopupView. When the menu opens above its anchor it slides in
     * from the bottom; otherwise it slides in from the top.
     */
    override fun getPopupAnimator(): PopupAnimator? {
        return CustomerTranslateAnimator(
            popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
    }

    /**
     * The callback runs after super.dismiss on every call, whether the popup is closed by a row
     * tap, a frame tap or any other caller of dismiss. If dismiss is called twice, the callback
     * also runs twice.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallBack.invoke()
    }

    /**
     * This must be assigned before the popup can be dismissed by any path; reading a lateinit
     * property before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var dismissCallBack: () -> Unit

    /**
     * Each of these five must be assigned before its row is tapped. They carry no arguments, so
     * the receiver must already know both the column and the current sortRule in order to choose
     * the next sort.
     */
    lateinit var onReceivableAmountClick: () -> Unit
    lateinit var onCollectionClick: () -> Unit
    lateinit var onBadDebtClick: () -> Unit
    lateinit var onNoCollectionClick: () -> Unit
    lateinit var onReceivableDateClick: () -> Unit
}
