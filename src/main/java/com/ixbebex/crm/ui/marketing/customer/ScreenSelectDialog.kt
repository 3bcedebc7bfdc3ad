/*
 * Shows a filter popup, built on XPopup's PartShadowPopupView, for picking a gender, an import
 * status, two on/off flags and a user. The choices live in the mutable constructor properties:
 * onCreate paints the views from them and then wires click listeners that repaint through the
 * select helpers and update the properties. Confirming hands the current values to onClickEnsure.
 * Picking a user is left to the host through onCLickSelectUser, and the host then passes the
 * result back through refreshUserInfo. All three callbacks must be assigned before the matching
 * taps or a dismiss, because lateinit throws if it is read while unset.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Context

import androidx.core.content.ContextCompat

import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.PartShadowPopupView
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UserInfoClick

import kotlinx.android.synthetic.main.screen_select_dialog.view.*

class ScreenSelectDialog(

    var sexSelect: String = "",

    var importStatus: String = "",

    var phone: Boolean = true,

    var alien: Boolean = true,

    var userInfoClick: UserInfoClick?,

    context: Context,

    var isEnterpriseWeChat: Boolean = false

) : PartShadowPopupView(context) {

    // Runs on every dismiss, so closing by cancel, by confirm or by tapping the content frame all
    // reach the host through this callback.
    lateinit var dimssCallBack: () -> Unit
    lateinit var onCLickSelectUser: () -> Unit
    // The arguments are, in order, gender, import status, the phone flag, the alien flag and the
    // selected user, which may be null.
    lateinit var onClickEnsure: (String, String, Boolean, Boolean, UserInfoClick?) -> Unit
    override fun onCreate() {
        super.onCreate()
        // The initial constructor values are painted first, so a popup reopened with earlier
        // choices shows them already highlighted.
        selectSex(sexSelect)
        selectImport(importStatus)
        selectPhone(phone)
        selectAlien(alien)

        // When userInfoClick is null, the selector keeps the text and colour from the layout.
        if (userInfoClick != null) {
            tvSelectUser.text = userInfoClick!!.realname
            tvSelectUser.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.c_222222
                )
            )
        }

        frameAll.setOnClickListener {
            selectSex("")
            sexSelect = ""
        }
        frameMale.setOnClickListener {
            selectSex("MALE")
            sexSelect = "MALE"
        }

        frameFmale.setOnClickListener {
            selectSex("FEMALE")
            sexSelect = "FEMALE"
        }

        frameStatueAll.setOnClickListener {
            selectImport("")
            importStatus = ""
        }

        frameImport.setOnClickListener {
            selectImport("1")
            importStatus = "1"
        }

        frameUnImport.setOnClickListener {
            selectImport("0")
            importStatus = "0"
        }

        relativePhone.setOnClickListener {
            // The flag is flipped before repainting, so the icon shows the new value; true shows
            // check_on_icon.
            phone = !phone
            selectPhone(phone)
        }

        relativeAlien.setOnClickListener {
            alien = !alien
            selectAlien(alien)
        }


        linearCancle.setOnClickListener {
            dismiss()
        }

        linearEnsure.setOnClickListener {
            // Dismissing first means dimssCallBack runs before onClickEnsure receives the values.
            dismiss()
            onClickEnsure.invoke(sexSelect, importStatus, phone, alien, userInfoClick)
        }

        selectUser.setOnClickListener {
            // The popup stays open here, and the host is expected to report the chosen user back
            // through refreshUserInfo.
            onCLickSelectUser.invoke()
        }

        // Tapping outside the content area closes the popup
        frameContent.setOnClickListener {
            dismiss()
        }
    }

    // Stores the user for the next confirm. A null argument clears the stored user but leaves the
    // previously shown name on screen.
    fun refreshUserInfo(userInfoClick: UserInfoClick?) {
        this.userInfoClick = userInfoClick

        if (userInfoClick != null) {
            tvSelectUser.text = userInfoClick.realname
            tvSelectUser.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.c_222222
                )
            )
        }
    }


    // Resets all three gender options to the plain style and then highlights the one that matches.
    // Any string other than "", "MALE" or "FEMALE" leaves none of them highlighted.
    private fun selectSex(gender: String) {
        frameAll.setBackgroundResource(R.drawable.customer_source_dialog_bg)
        tvFrameAll.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        frameMale.setBackgroundResource(R.drawable.customer_source_dialog_bg)
        tvFrameMale.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        frameFmale.setBackgroundResource(R.drawable.customer_source_dialog_bg)
        tvFrameFmale.setTextColor(ContextCompat.getColor(context, R.color.c_222222))

        // An empty string stands for "all", so for example selectSex("") highlights frameAll.
        when (gender) {
            "" -> {
                frameAll.setBackgroundResource(R.drawable.customer_source_dialog_select_bg)
                tvFrameAll.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            }
            "MALE" -> {
                frameMale.setBackgroundResource(R.drawable.customer_source_dialog_select_bg)
                tvFrameMale.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            }
            "FEMALE" -> {
                frameFmale.setBackgroundResource(R.drawable.customer_source_dialog_select_bg)
                tvFrameFmale.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            }
        }
    }

    // Works like selectSex for import status, where "" is all, "1" is the first option and "0" is
    // the second. It also resets the two option labels to the enterprise or non-enterprise wording
    // on every call.
    private fun selectImport(nowImportStatus: String) {
        frameStatueAll.setBackgroundResource(R.drawable.customer_source_dialog_bg)
        tvFrameStatueAll.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        frameImport.setBackgroundResource(R.drawable.customer_source_dialog_bg)
        tvFrameImport.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        // The label text depends only on isEnterpriseWeChat, so changing that property takes
        // effect on the next selectImport call.
        tvFrameImport.text = if (isEnterpriseWeChat) "已绑定" else "已导入"
        frameUnImport.setBackgroundResource(R.drawable.customer_source_dialog_bg)
        tvFrameUnImport.setTextColor(ContextCompat.getColor(context, R.color.c_222222))
        tvFrameUnImport.text = if (isEnterpriseWeChat) "未绑定" else "未导入"

        when (nowImportStatus) {
            "" -> {
                frameStatueAll.setBackgroundResource(R.drawable.customer_source_dialog_select_bg)
                tvFrameStatueAll.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            }
            "1" -> {
                frameImport.setBackgroundResource(R.drawable.customer_source_dialog_select_bg)
                tvFrameImport.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            }
            "0" -> {
                frameUnImport.setBackgroundResource(R.drawable.customer_source_dialog_select_bg)
                tvFrameUnImport.setTextColor(ContextCompat.getColor(context, R.color.select_text))
            }
        }
    }

    // The parameter shadows the property of the same name, so this reads only the value passed in.
    private fun selectPhone(phone: Boolean) {
        if (phone) {
            imgPhoneCheck.setImageResource(R.mipmap.check_on_icon)
        } else {
            imgPhoneCheck.setImageResource(R.mipmap.check_icon)
        }
    }

    private fun selectAlien(alien: Boolean) {
        if (alien) {
            imgAlienCheck.setImageResource(R.mipmap.check_on_icon)
        } else {
            imgAlienCheck.setImageResource(R.mipmap.check_icon)
        }
    }

    override fun dismiss() {
        super.dismiss()
        dimssCallBack.invoke()
    }

    override fun getPopupAnimator(): PopupAnimator {
        // The slide direction follows isShowUp from the base class: the popup enters from the
        // bottom when shown above the anchor and from the top otherwise.
        return CustomerTranslateAnimator(
            popupImplView,
            if (isShowUp) PopupAnimation.TranslateFromBottom else PopupAnimation.TranslateFromTop
        )
    }

    override fun getImplLayoutId(): Int {
        return R.layout.screen_select_dialog
    }
}
