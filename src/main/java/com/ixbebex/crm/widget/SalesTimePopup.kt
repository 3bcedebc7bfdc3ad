/*
 * Builds a sort-menu popup with four choices and reports which one the user taps. The
 * constructor's sortColumn and sortRule are read once in onCreate to paint the current sort. The
 * matching label turns c_5969FF and the other labels c_222222. Only that column's rule row is
 * shown, and sortRule lights its up or down arrow. Tapping any of the four rows closes the popup
 * and then fires that row's own lateinit callback, while tapping frameContent only closes it;
 * every dismiss through the override also runs dismissCallBack, so all five callbacks must be
 * assigned before the popup is shown and tapped.
 */
package com.ixbebex.crm.widget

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
 * Extends XPopup's PartShadowPopupView; sortColumn and sortRule are vals read only in onCreate, so
 * showing a different current sort means building a new popup.
 */
class SalesTimePopup(
    context: Context,
    val sortColumn: String?,
    val sortRule: String?
) :
    PartShadowPopupView(context) {

    /**
     * Runs after the rlFollowTime row closes the popup; being lateinit, a tap before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var onFollowTimeClick: () -> Unit

    /**
     * Fired by the rlCreateTime row after dismiss, under the same assign-before-tap rule.
     */
    lateinit var onCreateTimeClick: () -> Unit

    /**
     * Fired by the rlEndTime row, whose views the code pairs with the "statementTime" sort column.
     */
    lateinit var onEndTimeCallBack: () -> Unit

    /**
     * Fired by the rlSalesAmount row, whose views the code pairs with the "chanceMoney" sort
     * column.
     */
    lateinit var onSalesAmountCallBack: () -> Unit

    /**
     * Invoked by the dismiss override on every call, including the one each row click makes first,
     * so it always runs before that row's own callback.
     */
    lateinit var dismissCallBack: () -> Unit

    /**
     * Colours, rule rows and arrows are set only here, once per onCreate, from the constructor
     * values; the click handlers registered at the end do not repaint the menu.
     */
    override fun onCreate() {
        super.onCreate()
        // No active sort: every label goes to c_222222 and all four rule rows are hidden, so no
        // arrow is visible.
        if (sortColumn == null) {
            findViewById<TextView>(R.id.tvFollowTime).setTextColor(
                ContextCompat.getColor(
                    context, R.color.c_222222
                )
            )

            findViewById<TextView>(R.id.tvCreateTime).setTextColor(
                ContextCompat.getColor(
                    context, R.color.c_222222
                )
            )

            findViewById<TextView>(R.id.tvEndTime).setTextColor(
                ContextCompat.getColor(
                    context, R.color.c_222222
                )
            )

            findViewById<TextView>(R.id.tvSalesAmount).setTextColor(
                ContextCompat.getColor(
                    context, R.color.c_222222
                )
            )
            findViewById<LinearLayout>(R.id.llFollowTimeRule).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llCreateTimeRule).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llEndTimeRule).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llSalesAmountRule).visibility = View.GONE
        } else {
            // A non-null sortColumn other than these four keys matches no branch, so labels and
            // rule rows keep whatever the layout declares.
            when (sortColumn) {
                "followUpTime" -> {
                    findViewById<TextView>(R.id.tvFollowTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_5969FF
                        )
                    )

                    findViewById<TextView>(R.id.tvCreateTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    findViewById<TextView>(R.id.tvEndTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    findViewById<TextView>(R.id.tvSalesAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    // Only the selected column's rule row becomes visible; arrows of the hidden
                    // rows are not touched and keep their layout images.
                    findViewById<LinearLayout>(R.id.llFollowTimeRule).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llCreateTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llEndTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llSalesAmountRule).visibility = View.GONE
                    // An exact match on "ASC" lights the up arrow, and any other value, null
                    // included, lights the down arrow; e.g. sortColumn "followUpTime" with
                    // sortRule "DESC" gives tvFollowTime in c_5969FF, llFollowTimeRule visible,
                    // imgFollowTimeUp pull_up_icon and imgFollowTimeDown pull_down_on_icon.
                    if (sortRule == "ASC") {
                        findViewById<ImageView>(R.id.imgFollowTimeUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgFollowTimeDown).setImageResource(R.mipmap.pull_down_icon)

                    } else {
                        findViewById<ImageView>(R.id.imgFollowTimeUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgFollowTimeDown).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }

                "createTime" -> {
                    findViewById<TextView>(R.id.tvFollowTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    findViewById<TextView>(R.id.tvCreateTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_5969FF
                        )
                    )

                    findViewById<TextView>(R.id.tvEndTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    findViewById<TextView>(R.id.tvSalesAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    // Same pattern as followUpTime, with the create-time label and rule row as the
                    // highlighted column.
                    findViewById<LinearLayout>(R.id.llFollowTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llCreateTimeRule).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llEndTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llSalesAmountRule).visibility = View.GONE
                    if (sortRule == "ASC") {
                        findViewById<ImageView>(R.id.imgCreateTimeUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgCreateTimeDown).setImageResource(R.mipmap.pull_down_icon)

                    } else {
                        findViewById<ImageView>(R.id.imgCreateTimeUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgCreateTimeDown).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }

                "statementTime" -> {
                    findViewById<TextView>(R.id.tvFollowTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    findViewById<TextView>(R.id.tvCreateTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    // The "statementTime" key drives the views named EndTime, so key and view
                    // names differ in this branch.
                    findViewById<TextView>(R.id.tvEndTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_5969FF
                        )
                    )

                    findViewById<TextView>(R.id.tvSalesAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )
                    findViewById<LinearLayout>(R.id.llFollowTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llCreateTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llEndTimeRule).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llSalesAmountRule).visibility = View.GONE
                    if (sortRule == "ASC") {
                        findViewById<ImageView>(R.id.imgEndTimeUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgEndTimeDown).setImageResource(R.mipmap.pull_down_icon)

                    } else {
                        findViewById<ImageView>(R.id.imgEndTimeUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgEndTimeDown).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }

                "chanceMoney" -> {
                    findViewById<TextView>(R.id.tvFollowTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    findViewById<TextView>(R.id.tvCreateTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    findViewById<TextView>(R.id.tvEndTime).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_222222
                        )
                    )

                    // "chanceMoney" highlights the sales-amount label and, below, shows only
                    // llSalesAmountRule.
                    findViewById<TextView>(R.id.tvSalesAmount).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.c_5969FF
                        )
                    )
                    findViewById<LinearLayout>(R.id.llFollowTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llCreateTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llEndTimeRule).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llSalesAmountRule).visibility = View.VISIBLE
                    if (sortRule == "ASC") {
                        findViewById<ImageView>(R.id.imgSalesAmountUp).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.imgSalesAmountDown).setImageResource(R.mipmap.pull_down_icon)

                    } else {
                        findViewById<ImageView>(R.id.imgSalesAmountUp).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.imgSalesAmountDown).setImageResource(R.mipmap.pull_down_on_icon)
                    }

                }
            }
        }
        // Each row dismisses first, which runs dismissCallBack, then calls its own callback; a tap
        // on rlFollowTime yields dismissCallBack followed by onFollowTimeClick.
        findViewById<RelativeLayout>(R.id.rlFollowTime).setOnClickListener {
            dismiss()
            onFollowTimeClick.invoke()
        }
        findViewById<RelativeLayout>(R.id.rlCreateTime).setOnClickListener {
            dismiss()
            onCreateTimeClick.invoke()
        }
        findViewById<RelativeLayout>(R.id.rlEndTime).setOnClickListener {
            dismiss()
            onEndTimeCallBack.invoke()
        }
        findViewById<RelativeLayout>(R.id.rlSalesAmount).setOnClickListener {
            dismiss()
            onSalesAmountCallBack.invoke()
        }
        // Tapping frameContent closes without a sort choice, so of the callbacks only
        // dismissCallBack runs.
        findViewById<FrameLayout>(R.id.frameContent).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The layout must hold every id looked up in onCreate; a missing id makes findViewById return
     * null and the first call on it throws.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.layout_popup_sales_time_and_money

    }

    /**
     * Slide direction follows isShowUp from PartShadowPopupView: true gives TranslateFromBottom,
     * false gives TranslateFromTop, both applied to popupImplView through
     * CustomerTranslateAnimator.
     */
    override fun getPopupAnimator(): PopupAnimator {
        return CustomerTranslateAnimator(
            popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
    }

    /**
     * super.dismiss() is asked to close the popup before dismissCallBack runs, and the callback
     * fires on each call to this method, repeated calls included.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallBack.invoke()
    }
}
