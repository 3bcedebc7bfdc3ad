/*
 * Lets a user set a new password after verification. It reads a phone number, verification code
 * and tenant id from the launching intent, checks two password fields locally, then asks
 * CommonViewModel to reset the password. The view model's resetPassword live data drives a loading
 * dialog and, on success, closes several screens through ActivityManager and opens LoginActivity.
 * onCreate runs initView and then initViewModel, so viewModel exists before any click reaches
 * resetPassword. Both fields share one TextWatcher, the activity itself, and one visibility flag
 * that masks or reveals them together.
 */
package com.ixbebex.crm.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.home.EnterpriseSelectTabActivity
import com.ixbebex.crm.ui.home.TenantStopActivity
import com.ixbebex.crm.ui.mine.SettingActivity
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.CommonViewModel
import com.ixbebex.crm.widget.AsteriskPasswordTransformationMethod

class ResetPasswordActivity : BaseActivity(), TextWatcher {

    private var fromPage: String? = null
    /**
     * Replaced in onCreate by the intent extra, so it is null when the launcher did not supply
     * one; it is passed to the view model as is.
     */
    private var phoneNumber: String? = ""
    private var verificationCode: String? = ""
    /**
     * True while both fields show plain text; starts false because initView masks both fields, and
     * only changePasswordStatus flips it.
     */
    private var isViewPassWord: Boolean = false
    private lateinit var viewModel: CommonViewModel
    /**
     * A null extra is sent as an empty string when the reset request is made.
     */
    private var tenantId: String?=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        fromPage = intent.getStringExtra("FROM_PAGE")
        phoneNumber = intent.getStringExtra("PHONE_NUMBER")
        verificationCode = intent.getStringExtra("VERIFICATION_CODE")
        tenantId=intent.getStringExtra("tenantId")
        initView()
        initViewModel()
    }
    /**
     * viewModel监听
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        // Each emitted resource is handled by its status: LOADING shows the dialog, SUCCESS and
        // ERROR dismiss it, and only SUCCESS leaves this screen.
        viewModel.resetPassword.observe(this, Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                showShortCenterToast(this, "密码设置成功，请登录")
                // Finishes the settings, main, forgot-password, tenant-stop and enterprise-select
                // screens by class, so that the login screen started below is the way back into
                // the app.
                ActivityManager.finishActivity(SettingActivity::class.java)//关闭设置界面
                ActivityManager.finishActivity(MainActivity::class.java)

                ActivityManager.finishActivity(SettingActivity::class.java)
                ActivityManager.finishActivity(ForgetPasswordActivity::class.java)


                ActivityManager.finishActivity(MainActivity::class.java)
                ActivityManager.finishActivity(TenantStopActivity::class.java)
                ActivityManager.finishActivity(EnterpriseSelectTabActivity::class.java)
                startActivity(Intent(this, LoginActivity::class.java))
                // Finishing this screen as well leaves LoginActivity on top.
                finish()
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
    }


    private fun initView() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        // Swaps the underline drawable to show which password field has focus; the confirm field
        // below gets the same handling.
        findViewById<AppCompatEditText>(R.id.aetNewPassword).onFocusChangeListener =
            View.OnFocusChangeListener { _, focus ->
                if (focus) {
                    findViewById<AppCompatEditText>(R.id.aetNewPassword).background = ContextCompat.getDrawable(this, R.drawable.et_underline_selected)
                } else {
                    findViewById<AppCompatEditText>(R.id.aetNewPassword).background = ContextCompat.getDrawable(this, R.drawable.et_underline_unselected)
                }
            }
        findViewById<AppCompatEditText>(R.id.aetConfirmPassword).onFocusChangeListener =
            View.OnFocusChangeListener { _, focus ->
                if (focus) {
                    findViewById<AppCompatEditText>(R.id.aetConfirmPassword).background = ContextCompat.getDrawable(this, R.drawable.et_underline_selected)
                } else {
                    findViewById<AppCompatEditText>(R.id.aetConfirmPassword).background = ContextCompat.getDrawable(this, R.drawable.et_underline_unselected)
                }
            }

        // Both fields start masked, which matches isViewPassWord starting false.
        findViewById<AppCompatEditText>(R.id.aetNewPassword).transformationMethod = AsteriskPasswordTransformationMethod()
        findViewById<AppCompatEditText>(R.id.aetConfirmPassword).transformationMethod = AsteriskPasswordTransformationMethod()
        // The activity listens to both fields, so afterTextChanged re-checks the button after
        // every edit in either one.
        findViewById<AppCompatEditText>(R.id.aetNewPassword).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.aetConfirmPassword).addTextChangedListener(this)
        findViewById<FrameLayout>(R.id.flViewStatus1).setOnClickListener {
            changePasswordStatus()
        }
        findViewById<FrameLayout>(R.id.flViewStatus2).setOnClickListener {
            changePasswordStatus()
        }
        findViewById<TextView>(R.id.tvReset).setOnClickListener {
            resetPassword()
        }
    }

    /**
     * 重置密码
     */
    private fun resetPassword() {
        // Both values are trimmed before any check, so " abc123 " counts as six characters and is
        // sent without the spaces.
        val newPassword = findViewById<AppCompatEditText>(R.id.aetNewPassword).text.toString().trim()
        val confirmPassword = findViewById<AppCompatEditText>(R.id.aetConfirmPassword).text.toString().trim()
        // Checks run in order of length, then format as judged by Util.validationFormat, then
        // equality. The first failure shows a toast and returns without a request, so "abc12"
        // stops here whatever the other field holds.
        if (newPassword.length < 6 || confirmPassword.length < 6) {
            showShortCenterToast(this, "密码长度不能小于6位，请重新设置")
            return
        }
        if (Util.validationFormat(newPassword) == false || Util.validationFormat(confirmPassword) == false) {
            showShortCenterToast(this, "密码不能纯数字、纯字母，可以有特殊字符")
            return
        } else {
            if (newPassword != confirmPassword) {
                showShortCenterToast(this, "两次密码不一致，请重新输入")
                return
            } else {
                // Both equal values are sent. The outcome comes back through the resetPassword
                // observer set up in initViewModel.
                viewModel.resetPassword(phoneNumber, verificationCode, newPassword, confirmPassword,tenantId?:"")
            }
        }
    }

    /**
     * One flag drives both fields and both eye icons, so they always switch between masked and
     * plain together.
     */
    private fun changePasswordStatus() {
        isViewPassWord = !isViewPassWord
        if (isViewPassWord) {
            findViewById<AppCompatEditText>(R.id.aetNewPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
            findViewById<AppCompatEditText>(R.id.aetConfirmPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
            findViewById<AppCompatImageView>(R.id.aImgViewStatus1).setImageResource(R.mipmap.icon_password_view)
            findViewById<AppCompatImageView>(R.id.aImgViewStatus2).setImageResource(R.mipmap.icon_password_view)
            // After the transformation method is swapped, the caret is put after the last
            // character of each field.
            findViewById<AppCompatEditText>(R.id.aetNewPassword).setSelection(findViewById<AppCompatEditText>(R.id.aetNewPassword).text?.length!!)
            findViewById<AppCompatEditText>(R.id.aetConfirmPassword).setSelection(findViewById<AppCompatEditText>(R.id.aetConfirmPassword).text?.length!!)
        } else {
            findViewById<AppCompatEditText>(R.id.aetNewPassword).transformationMethod = AsteriskPasswordTransformationMethod()
            findViewById<AppCompatEditText>(R.id.aetConfirmPassword).transformationMethod = AsteriskPasswordTransformationMethod()
            findViewById<AppCompatImageView>(R.id.aImgViewStatus1).setImageResource(R.mipmap.icon_password_close)
            findViewById<AppCompatImageView>(R.id.aImgViewStatus2).setImageResource(R.mipmap.icon_password_close)
            findViewById<AppCompatEditText>(R.id.aetNewPassword).setSelection(findViewById<AppCompatEditText>(R.id.aetNewPassword).text?.length!!)
            findViewById<AppCompatEditText>(R.id.aetConfirmPassword).setSelection(findViewById<AppCompatEditText>(R.id.aetConfirmPassword).text?.length!!)
        }

    }


    //edittext文本变化监听
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Lengths are taken before trimming, so six spaces in each field enable the button, but
     * resetPassword then trims them to zero and rejects them as too short.
     */
    override fun afterTextChanged(s: Editable?) {
        if (findViewById<AppCompatEditText>(R.id.aetNewPassword).text?.length!! < 6
            || findViewById<AppCompatEditText>(R.id.aetConfirmPassword).text?.length!! < 6) {
            findViewById<TextView>(R.id.tvReset).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tvReset).isEnabled = true
        }
    }
}
