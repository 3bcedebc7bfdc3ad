/*
 * Runs the forgot-password flow, which checks a phone number and SMS code and then opens the reset
 * screen. When tvNext is clicked, it stores the phone number and code and requests the tenants for
 * that number. The tenant observer then either verifies the code directly, sends the user to a
 * tenant picker, or shows an error. A successful code verification starts ResetPasswordActivity
 * with the phone, code, origin page and tenant id. tvCountdown requests the SMS code and locks
 * itself during its countdown, while CustomTextWatcher groups the phone digits and enables tvNext.
 */
package com.ixbebex.crm.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.XPopup
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.commonlibrary.util.checkPhoneNum
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.ui.home.EnterpriseSelectTabActivity
import com.ixbebex.crm.ui.mine.SettingActivity
import com.ixbebex.crm.util.TenantUtil
import com.ixbebex.crm.util.showLongCenterToast
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.viewmodel.CommonViewModel
import kotlinx.android.synthetic.main.activity_forget_password.*
import java.io.Serializable
import java.util.LinkedList

class ForgetPasswordActivity : BaseActivity() {

    /**
     * Obtained from the same ViewModelProvider owner and class as commonViewModel, so both fields
     * refer to one CommonViewModel instance.
     */
    private lateinit var viewModel: CommonViewModel
    /**
     * Null or empty selects the password-free tenant lookup; any other value selects the
     * password-based lookup and allows the 20001 restart path.
     */
    private var fromPage: String? = null
    lateinit var verificationCode: String
    lateinit var phoneNumber: String
    /**
     * Stays empty unless exactly one tenant is returned, and is then forwarded to
     * ResetPasswordActivity.
     */
    var tenantId = ""
    private val commonViewModel by lazy { ViewModelProvider(this).get(CommonViewModel::class.java) }
    /**
     * Lazy, so the stored password is first read on a tvNext click that takes the password-based
     * lookup.
     */
    private val loginPassword by lazy { TenantUtil.getPassword() }
    /**
     * LinkedList is Serializable, which lets the whole list be passed as an Intent extra to the
     * tenant picker.
     */
    private val multiTenancyList by lazy { LinkedList<TenantBean>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        fromPage = intent.getStringExtra("FROM_PAGE")
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)

        viewModel.verifyPhoneNumber.observe(this, androidx.lifecycle.Observer {
        })

        // This observer is reached through gotoNext, so it runs after a single-tenant lookup and
        // only then builds the reset Intent.
        viewModel.verifyPhoneCode.observe(this, androidx.lifecycle.Observer {
            if (it.status == Status.LOADING) {
                showLoadingDialog("")
            }
            // The isInitialized check guards the lateinit read, and verificationCode is set on the
            // same click right after phoneNumber.
            if (it.status == Status.SUCCESS && ::phoneNumber.isInitialized) {
                dismissLoadingDialog()
                val intent = Intent(this@ForgetPasswordActivity, ResetPasswordActivity::class.java)
                intent.putExtra("PHONE_NUMBER", phoneNumber)
                intent.putExtra("VERIFICATION_CODE", verificationCode)
                intent.putExtra("FROM_PAGE",fromPage)
                intent.putExtra("tenantId",tenantId)
                startActivity(intent)
            }
            if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                // For code 20005 a confirm popup is shown: its confirm action opens
                // ApplyTrialActivity and closes this screen, and its cancel action does nothing.
                // Other errors show the server message.
                if (it.code == 20005) {
                    val confirmPopup = XPopup.Builder(this@ForgetPasswordActivity)
                            .asConfirm("", "当前手机号不存在，您可尝试申请试用", "取消",
                                    "申请使用", {
                                startActivity(Intent(this@ForgetPasswordActivity, ApplyTrialActivity::class.java))
                                finish()
                            }, {

                            }, false)
                    confirmPopup.show()
                } else {
                    showLongCenterToast(this, "${it.message}")
                }
            }
        })

        // On success the countdown is started, and its start listener disables the send button
        // until the countdown finishes. Errors are handled the same way as for verifyPhoneCode.
        viewModel.sendPhoneCode.observe(this, androidx.lifecycle.Observer {
            if (it.status == Status.SUCCESS) {
                tvCountdown.start()
            }
            if (it.status == Status.ERROR) {
                if (it.code == 20005) {
                    val confirmPopup = XPopup.Builder(this@ForgetPasswordActivity)
                            .asConfirm("", "当前手机号不存在，您可尝试申请试用", "取消",
                                    "申请使用", {
                                startActivity(Intent(this@ForgetPasswordActivity, ApplyTrialActivity::class.java))
                                finish()
                            }, {

                            }, false)
                    confirmPopup.show()
                } else {
                    showLongCenterToast(this, "${it.message}")
                }
            }
        })

        commonViewModel.multiTenancyLiveData.observe(this,
                androidx.lifecycle.Observer {
                    // LOADING is skipped, so no result is taken from an unfinished request.
                    // Results delivered before a click has set the phone number are skipped too.
                    if (it.status == Status.LOADING || !::phoneNumber.isInitialized) {
                        return@Observer
                    }
                    // This check reads only the code, not the status. When fromPage is empty, a
                    // 20001 result falls through to the normal list handling.
                    if (it.code == 20001) {
                        if (!fromPage.isNullOrEmpty()) {
                            // Closes MainActivity and SettingActivity before GuideActivity is
                            // opened, so the new screen does not sit on top of them.
                            ActivityManager.finishActivity(MainActivity::class.java)
                            ActivityManager.finishActivity(SettingActivity::class.java)
                            startActivity(Intent(this@ForgetPasswordActivity, GuideActivity::class.java))
                            finish()
                            return@Observer
                        }
                    }
                    // The list is cleared on every result, so on ERROR the size checks below see
                    // an empty list.
                    multiTenancyList.clear()
                    if (it.status == Status.SUCCESS) {
                        it.data?.let { it1 -> multiTenancyList.addAll(it1) }
                    }
                    // For example, one tenant with id "t1" sets tenantId to "t1" and verifies the
                    // code here; a null id leaves tenantId empty.
                    if (multiTenancyList.size == 1) {
                        tenantId = multiTenancyList[0].id ?: ""
                        gotoNext()
                    } else if (multiTenancyList.size > 1) {
                        // With two or more tenants, the choice is handed to
                        // EnterpriseSelectTabActivity along with the phone, code and origin, and
                        // this screen stays open.
                        startActivity(Intent(this@ForgetPasswordActivity, EnterpriseSelectTabActivity::class.java)
                                .putExtra("isSwitch", true)
                                .putExtra("isResetPsw", true)
                                .putExtra("tenant_list", multiTenancyList as Serializable)
                                .putExtra("PHONE_NUMBER", phoneNumber)
                                .putExtra("VERIFICATION_CODE",verificationCode)
                                .putExtra("FROM_PAGE",fromPage))
                    } else {
                        // Reached with an empty list, which includes every ERROR result. The
                        // server message is preferred over the fixed fallback text.
                        CallBack.errorToask(it.message ?: "账号或者密码不存在")
                    }
                })
    }

    private fun initView() {

        imgBack.setOnClickListener {
            finish()
        }

        aetPhoneNumber.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                aetPhoneNumber.background = ContextCompat.getDrawable(this,
                    R.drawable.et_underline_selected
                )
            } else {
                aetPhoneNumber.background =
                    ContextCompat.getDrawable(this, R.drawable.et_underline_unselected)
            }
        }

        aetVerificationCode.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                aetVerificationCode.background =
                    ContextCompat.getDrawable(this, R.drawable.et_underline_selected)
            } else {
                aetVerificationCode.background =
                    ContextCompat.getDrawable(this, R.drawable.et_underline_unselected)
            }
        }

        // Validates the same way as tvNext but reads the field into a local variable, so sending a
        // code leaves the lateinit fields untouched.
        tvCountdown.setOnClickListener {
            val gettingPhoneNumber = aetPhoneNumber.text.toString().trim().replace(" ", "")
            if (gettingPhoneNumber.isEmpty()) {
                showShortCenterToast(this, "请输入手机号")
                return@setOnClickListener
            }
            if (!checkPhoneNum(gettingPhoneNumber)) {
                showShortCenterToast(this, "手机号格式有误，请重新输入")
                return@setOnClickListener
            }
            // The "FORGET_PWD" type is passed with the number when the SMS code is requested.
            viewModel.sendPhoneCode(gettingPhoneNumber, "FORGET_PWD")
        }

        // Fired by tvCountdown.start() after a successful send; the button stays disabled and grey
        // until the finish listener re-enables it.
        tvCountdown.setOnStartListener {
            tvCountdown.isEnabled = false
            tvCountdown.setTextColor(ContextCompat.getColor(this, R.color.c_B2B2B2))
        }

        tvCountdown.setonCancelListener {

        }

        tvCountdown.setOnTickListener {

        }

        tvCountdown.setOnFinishedListener {
            tvCountdown.isEnabled = true
            tvCountdown.setTextColor(ContextCompat.getColor(this, R.color.c_5969FF))
        }

        // One watcher class serves both fields; its view field selects the phone-formatting
        // branch.
        aetPhoneNumber.addTextChangedListener(CustomTextWatcher(aetPhoneNumber))
        aetVerificationCode.addTextChangedListener(CustomTextWatcher(aetVerificationCode))

        tvNext.setOnClickListener {
            // These lateinit fields are set only here. Observers that read them skip results
            // delivered before this click has set them.
            phoneNumber = aetPhoneNumber.text.toString().trim().replace(" ", "")
            verificationCode = aetVerificationCode.text.toString().trim()
            if (phoneNumber.isEmpty()) {
                showShortCenterToast(this, "请输入手机号")
                return@setOnClickListener
            }
            if (!checkPhoneNum(phoneNumber)) {
                showShortCenterToast(this, "手机号有误，请重新填写")
                return@setOnClickListener
            }
            if (verificationCode.isEmpty()) {
                showShortCenterToast(this, "请输入验证码")
                return@setOnClickListener
            }
            // The same empty/non-empty split on fromPage as in the tenant observer decides which
            // lookup is used.
            if (fromPage.isNullOrEmpty()) {
                commonViewModel.getMultiTenancyNoPassword(phoneNumber)
            } else {
                commonViewModel.getMultiTenancy(phoneNumber, loginPassword, null, true)
            }

        }
    }

    /**
     * Requires phoneNumber and verificationCode to be set, which holds because it is only called
     * from the tenant observer after its isInitialized check.
     */
    private fun gotoNext() {
        viewModel.verifyPhoneCode(phoneNumber,verificationCode)
    }

    private fun gotoVerifyPhone(phoneNumber: String) {
        viewModel.verifyPhoneNumber(phoneNumber)
    }


    /**
     * Inner class so it can read both input fields and tvNext from the activity.
     */
    inner class CustomTextWatcher(val view: View) : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // Spaces are ignored, so an 11-digit number enables the button whether or not the
            // watcher has grouped it, e.g. "138 1234 5678". Codes need at least 4 characters.
            tvNext.isEnabled =
                aetPhoneNumber.text.toString().replace(" ", "").length >= 11 && aetVerificationCode.text?.length!! >= 4
        }

        override fun beforeTextChanged(
                charSequence: CharSequence?, i: Int, i1: Int,
                i2: Int
        ) {

        }

        override fun onTextChanged(
                charSequence: CharSequence?, i: Int, i1: Int, i2: Int
        ) {
            // Groups the phone number as "xxx xxxx xxxx" while typing
            if (view == aetPhoneNumber) {
                // i2 is the count of characters just inserted, so 1 means a typed character and 0
                // means a deletion. The setText calls below replace the whole text, so the
                // re-entrant callback has i2 equal to the new length and normally skips
                // formatting.
                if (i2 == 1 || i2 == 0) {

                    val strEntered = charSequence.toString().replace(" ", "")
                    // This handles deletion back over a separator: "138 " has 3 digits and length
                    // 4, so it is reset to "138" without the trailing space.
                    if (strEntered.length <= 3 && charSequence.toString().length == 4) {
                        aetPhoneNumber.setText(strEntered)
                    }
                    val strEnteredSize = strEntered.length
                    // For example, typing the 4th digit gives "1381", which is rewritten as "138
                    // 1".
                    if (4 <= strEnteredSize && 7 >= strEnteredSize) {
                        aetPhoneNumber.setText(
                                strEntered.substring(0, 3) +
                                        " " + strEntered.substring(3, strEnteredSize)
                        )
                    }
                    // For example, 8 digits "13812345" become "138 1234 5"; the last group takes
                    // every digit after the 7th.
                    if (strEntered.length > 7) {
                        aetPhoneNumber.setText(
                                strEntered.substring(0, 3) +
                                        " " + strEntered.substring(
                                        3,
                                        7
                                ) + " " + strEntered.substring(7, strEntered.length)
                        )
                    }
                    // setText moves the caret to the start, so it is put back at the end to keep
                    // typing appending.
                    aetPhoneNumber.setSelection(aetPhoneNumber.text.toString().length)
                }
            }


        }
    }
}
