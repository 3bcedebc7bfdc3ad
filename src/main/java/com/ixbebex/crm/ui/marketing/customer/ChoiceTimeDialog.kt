/*
 * Shows a drop-down popup that lists the time fields a list can be sorted by, marks the current
 * sort, and reports the user's choice. The constructor's sortColumn and sortRule drive onCreate.
 * It picks which rows appear from isSea and isCustomer, highlights the active field's label, shows
 * only that field's arrow pair, and lights its up or down arrow. Each row click runs the matching
 * caller-supplied lambda and then dismiss. The overridden dismiss runs dimssCallBack after the
 * base class closes, so the caller hears the choice first and the close second.
 */
package com.ixbebex.crm.ui.marketing.customer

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

/**
 * sortColumn is null when no sort is active; otherwise it is matched against "createTime",
 * "updateTime", "followUpTime" and "backTime". sortRule is only ever compared with "ASC". isSea
 * defaults to false and isCustomer to true, and together they decide which rows onCreate makes
 * visible.
 */
class ChoiceTimeDialog(
    context: Context,
    val sortColumn: String?,
    val sortRule: String?,
    val isSea: Boolean = false,
    val isCustomer: Boolean = true
) : PartShadowPopupView(context) {
    /**
     * These lambdas are read inside the click listeners set up in onCreate. Reading a lateinit
     * property before it is assigned throws UninitializedPropertyAccessException, so the caller
     * must set each one before its row can be tapped.
     */
    lateinit var onFollowTimeClick: () -> Unit
    lateinit var onUpdateTimeClick: () -> Unit
    lateinit var onCreateTimeClick: () -> Unit
    lateinit var lastReviewTimeClick: () -> Unit
    /**
     * This is invoked by every dismiss, including a tap on frameContent and the dismiss that
     * follows each row's callback. It must be assigned before the popup can close at all.
     */
    lateinit var dimssCallBack: () -> Unit
    lateinit var onBackTimeCallBack: () -> Unit

    /**
     * The base class inflates this layout into popupImplView. Every findViewById in onCreate
     * expects an id defined in it, and a missing id would fail at that lookup.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.choice_time_dialog
    }

    override fun onCreate() {
        super.onCreate()
        // The sea case shows the update-time row, the back-time row and both divider views.
        // Outside the sea case, back_time and viewLine are not touched and keep whatever
        // visibility the layout gives them.
        if (isSea) {
            findViewById<RelativeLayout>(R.id.update_time).visibility = View.VISIBLE
            findViewById<View>(R.id.update_time_line).visibility =
                View.VISIBLE
            findViewById<RelativeLayout>(R.id.back_time).visibility = View.VISIBLE
            findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
        } else {
            // Only update_time and its divider depend on isCustomer here. For example, isSea=false
            // and isCustomer=false hides the update-time row entirely, so onUpdateTimeClick can
            // never fire.
            if (isCustomer) {
                findViewById<RelativeLayout>(R.id.update_time).visibility = View.VISIBLE
                findViewById<View>(R.id.update_time_line).visibility =
                    View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.update_time).visibility = View.GONE
                findViewById<View>(R.id.update_time_line).visibility =
                    View.GONE
            }
        }

        // With no active sort, all four labels get the plain c_222222 colour and all four arrow
        // containers are hidden, so nothing looks selected.
        if (sortColumn == null) {
            findViewById<TextView>(R.id.tv_create_time).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.c_222222
                )
            )
            findViewById<TextView>(R.id.tv_update_time).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.c_222222
                )
            )
            findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.c_222222
                )
            )
            findViewById<TextView>(R.id.tv_back_time).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.c_222222
                )
            )
            findViewById<LinearLayout>(R.id.linear_create_rlue).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linear_update_rlue).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linear_follow_rlue).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linear_back_rlue).visibility = View.GONE
        } else {
            // This when has no else branch. A non-null sortColumn outside the four listed strings
            // restyles nothing, and the labels and arrow containers keep their layout defaults.
            when (sortColumn) {
                "createTime" -> {
                    findViewById<TextView>(R.id.tv_create_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.select_text
                        )
                    )
                    findViewById<TextView>(R.id.tv_update_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_back_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_create_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.select_text
                        )
                    )
                    findViewById<LinearLayout>(R.id.linear_create_rlue).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linear_follow_rlue).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_update_rlue).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_back_rlue).visibility = View.GONE

                    // Any sortRule other than exactly "ASC", including null or "asc", falls into
                    // the else branch and lights the down arrow instead.
                    if (sortRule == "ASC") {
                        findViewById<ImageView>(R.id.img_create_time_up).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.img_create_time_down).setImageResource(R.mipmap.pull_down_icon)
                    } else {
                        findViewById<ImageView>(R.id.img_create_time_up).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.img_create_time_down).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }

                "updateTime" -> {
                    // For example, sortColumn="updateTime" with sortRule="DESC" gives
                    // tv_update_time the select_text colour and the other three labels c_222222.
                    // It also shows only linear_update_rlue and sets img_update_time_down to
                    // pull_down_on_icon.
                    findViewById<TextView>(R.id.tv_update_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.select_text
                        )
                    )
                    findViewById<TextView>(R.id.tv_create_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_back_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_update_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.select_text
                        )
                    )
                    findViewById<LinearLayout>(R.id.linear_update_rlue).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linear_create_rlue).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_follow_rlue).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_back_rlue).visibility = View.GONE
                    if (sortRule == "ASC") {
                        findViewById<ImageView>(R.id.img_update_time_up).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.img_update_time_down).setImageResource(R.mipmap.pull_down_icon)
                    } else {
                        findViewById<ImageView>(R.id.img_update_time_up).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.img_update_time_down).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }

                "followUpTime" -> {
                    // Every branch follows the same pattern: the active field's label gets
                    // select_text and the other labels get c_222222. Exactly one arrow container
                    // is made VISIBLE and the other three GONE, so at most one field ever shows
                    // arrows.
                    findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.select_text
                        )
                    )
                    findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.select_text
                        )
                    )
                    findViewById<TextView>(R.id.tv_create_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_update_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_back_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<LinearLayout>(R.id.linear_follow_rlue).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linear_create_rlue).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_update_rlue).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_back_rlue).visibility = View.GONE
                    if (sortRule == "ASC") {
                        findViewById<ImageView>(R.id.img_follow_time_up).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.img_follow_time_down).setImageResource(R.mipmap.pull_down_icon)
                    } else {
                        findViewById<ImageView>(R.id.img_follow_time_up).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.img_follow_time_down).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }

                "backTime" -> {
                    // In this branch only tv_back_time is given select_text. The back_time row
                    // itself is made visible above only when isSea is true.
                    findViewById<TextView>(R.id.tv_create_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_update_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_follow_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_222222
                        )
                    )
                    findViewById<TextView>(R.id.tv_back_time).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.select_text
                        )
                    )
                    findViewById<LinearLayout>(R.id.linear_back_rlue).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linear_create_rlue).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_update_rlue).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_follow_rlue).visibility = View.GONE
                    if (sortRule == "ASC") {
                        findViewById<ImageView>(R.id.img_back_time_up).setImageResource(R.mipmap.pull_up_on_icon)
                        findViewById<ImageView>(R.id.img_back_time_down).setImageResource(R.mipmap.pull_down_icon)
                    } else {
                        findViewById<ImageView>(R.id.img_back_time_up).setImageResource(R.mipmap.pull_up_icon)
                        findViewById<ImageView>(R.id.img_back_time_down).setImageResource(R.mipmap.pull_down_on_icon)
                    }
                }
            }
        }

        // Each row listener invokes its callback before calling dismiss. Because the overridden
        // dismiss then runs dimssCallBack, the order is always: the chosen item's callback, the
        // base close, then dimssCallBack.
        findViewById<RelativeLayout>(R.id.create_time).setOnClickListener {
            onCreateTimeClick.invoke()
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.update_time).setOnClickListener {
            onUpdateTimeClick.invoke()
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.follow_time).setOnClickListener {
            onFollowTimeClick.invoke()
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.follow_time).setOnClickListener {
            onFollowTimeClick.invoke()
            dismiss()
        }

        // onBackTimeCallBack is read only when back_time is clicked. A caller that shows no
        // back-time row never triggers it, though the lateinit property still has no default.
        findViewById<RelativeLayout>(R.id.back_time).setOnClickListener {
            onBackTimeCallBack.invoke()
            dismiss()
        }

        // A tap on frameContent closes the popup without calling any item callback, but
        // dimssCallBack still runs through the overridden dismiss.
        findViewById<FrameLayout>(R.id.frameContent).setOnClickListener { dismiss() }

    }

    /**
     * Which way the popup slides in follows isShowUp, which comes from the base popup class. When
     * it is true the animation passed is TranslateFromBottom, otherwise TranslateFromTop, and it
     * always targets popupImplView.
     */
    override fun getPopupAnimator(): PopupAnimator? {
        return CustomerTranslateAnimator(
            popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
    }

    /**
     * super.dismiss runs first so the base class starts closing before the caller is notified.
     * Every close path in this class routes through here, so dimssCallBack runs once per dismiss
     * call.
     */
    override fun dismiss() {
        super.dismiss()
        dimssCallBack.invoke()
    }
}
