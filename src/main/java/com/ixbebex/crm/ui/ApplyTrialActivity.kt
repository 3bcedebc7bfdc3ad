/*
 * Collects a trial application (enterprise name, user name, phone number, SMS code and a gender
 * switch), checks it locally and submits it through CommonViewModel. Two LiveData streams drive
 * the screen: sendPhoneCode starts the resend countdown, and applyFreeUse shows a loading dialog
 * and, on success, opens ApplyTrialSuccessActivity and closes this screen. While the user types,
 * the phone field is regrouped into 3-4-4 digits. Because of those spaces, every read strips them,
 * and the submit button needs a phone text length of at least 13.
 */
package com.ixbebex.crm.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.checkPhoneNum
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.util.Util
import com.ixbebex.crm.util.finishActivity
import com.ixbebex.crm.util.showLongCenterToast
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.showShortToast
import com.ixbebex.crm.viewmodel.CommonViewModel
import com.ixbebex.crm.widget.CountdownTextView
import com.ixbebex.crm.widget.SlideSwitch

/**
 * 申请试用
 */
class ApplyTrialActivity : BaseActivity() {
    private lateinit var viewModel: CommonViewModel
    private var userName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_trial)

        // initView registers click listeners that use the lateinit viewModel. This works because
        // initViewModel assigns it in the same onCreate, before any click can be delivered.
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        // The ViewModel is scoped to this activity. The observers use the activity as lifecycle
        // owner, so results arrive only while it is started.
        viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        viewModel.apply {
            //申请试用
            applyFreeUse.observe(this@ApplyTrialActivity, Observer {
                // LOADING shows the dialog, and both SUCCESS and ERROR dismiss it. No other status
                // is handled.
                if (it.status == Status.LOADING) {
                    showLoadingDialog("")
                }
                if (it.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    // If data is null, both extras are put as null.
                    val username = it.data?.username
                    val password = it.data?.password
                    startActivity(
                        Intent(
                            this@ApplyTrialActivity,
                            ApplyTrialSuccessActivity::class.java
                        ).apply {
                            putExtra("phone", username)
                            putExtra("password", password)
                        })
                    // Finishing removes the form from the back stack, so Back from the success
                    // screen does not return to it.
                    finish()
                }
                if (it.status == Status.ERROR) {
                    dismissLoadingDialog()
                }
            })
            //获取验证码
            sendPhoneCode.observe(this@ApplyTrialActivity, Observer {
                // The countdown starts only after the send is reported successful. An error shows
                // the message carried by the result.
                if (it.status == Status.SUCCESS)
                    findViewById<CountdownTextView>(R.id.tvCountdown).start()
                if (it.status == Status.ERROR)
                    showLongCenterToast(this@ApplyTrialActivity, "${it.message}")
            })
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.imgBack).finishActivity()
        // The switch starts checked, which the submit handler maps to "MALE".
        findViewById<SlideSwitch>(R.id.switch_sex).setChecked(true)
        // Each of the four input fields gets the same focus handler, which swaps its underline
        // drawable between the selected and unselected versions.
        findViewById<AppCompatEditText>(R.id.aetEnterprise).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<AppCompatEditText>(R.id.aetEnterprise).background =
                    ContextCompat.getDrawable(this@ApplyTrialActivity, R.drawable.et_underline_selected)
            } else findViewById<AppCompatEditText>(R.id.aetEnterprise).background =
                ContextCompat.getDrawable(this@ApplyTrialActivity, R.drawable.et_underline_unselected)
        }

        findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<AppCompatEditText>(R.id.aetPhoneNumber).background =
                    ContextCompat.getDrawable(this@ApplyTrialActivity, R.drawable.et_underline_selected)
            } else findViewById<AppCompatEditText>(R.id.aetPhoneNumber).background =
                ContextCompat.getDrawable(this@ApplyTrialActivity, R.drawable.et_underline_unselected)
        }

        findViewById<AppCompatEditText>(R.id.aetVerificationCode).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<AppCompatEditText>(R.id.aetVerificationCode).background =
                    ContextCompat.getDrawable(
                        this@ApplyTrialActivity,
                        R.drawable.et_underline_selected
                    )
            } else findViewById<AppCompatEditText>(R.id.aetVerificationCode).background =
                ContextCompat.getDrawable(this@ApplyTrialActivity, R.drawable.et_underline_unselected)
        }
        findViewById<AppCompatEditText>(R.id.aetUserName).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<AppCompatEditText>(R.id.aetUserName).background =
                    ContextCompat.getDrawable(this@ApplyTrialActivity, R.drawable.et_underline_selected)
            } else findViewById<AppCompatEditText>(R.id.aetUserName).background =
                ContextCompat.getDrawable(this@ApplyTrialActivity, R.drawable.et_underline_unselected)
        }

        // Each field gets its own watcher. All four recompute the submit button's enabled state,
        // but onTextChanged uses the watcher's view to reformat only the enterprise and phone
        // fields.
        findViewById<AppCompatEditText>(R.id.aetEnterprise).addTextChangedListener(
            CustomTextWatcher(
                findViewById(R.id.aetEnterprise)
            )
        )
        findViewById<AppCompatEditText>(R.id.aetUserName).addTextChangedListener(
            CustomTextWatcher(
                findViewById(R.id.aetUserName)
            )
        )
        findViewById<AppCompatEditText>(R.id.aetPhoneNumber).addTextChangedListener(
            CustomTextWatcher(
                findViewById(R.id.aetPhoneNumber)
            )
        )
        findViewById<AppCompatEditText>(R.id.aetVerificationCode).addTextChangedListener(
            CustomTextWatcher(
                findViewById(R.id.aetVerificationCode)
            )
        )

        findViewById<CountdownTextView>(R.id.tvCountdown).apply {
            setOnClickListener {
                // Spaces added by the formatter are removed, so "123 4567 8901" becomes
                // "12345678901". Only emptiness is checked here; the format is not.
                val phone = this@ApplyTrialActivity.findViewById<AppCompatEditText>(R.id.aetPhoneNumber).text.toString().trim().replace(" ", "")
                if (phone.isEmpty()) {
                    showShortCenterToast(this@ApplyTrialActivity, "请输入手机号")
                    return@setOnClickListener
                }
                viewModel.sendPhoneCode(phone, "USER_APPLY")
            }

            setOnStartListener {
                // While the countdown runs, the button is disabled and greyed out. The finished
                // listener below re-enables it and restores the normal colour.
                findViewById<CountdownTextView>(R.id.tvCountdown).isEnabled = false
                findViewById<CountdownTextView>(R.id.tvCountdown).setTextColor(
                    ContextCompat.getColor(
                        this@ApplyTrialActivity, R.color.c_B2B2B2
                    )
                )
            }
            setonCancelListener {

            }

            setOnTickListener {

            }

            setOnFinishedListener {
                findViewById<CountdownTextView>(R.id.tvCountdown).isEnabled = true
                findViewById<CountdownTextView>(R.id.tvCountdown).setTextColor(
                    ContextCompat.getColor(
                        this@ApplyTrialActivity, R.color.c_5969FF
                    )
                )
            }
        }
        // Checks run in a fixed order, and the first failure shows a toast and returns, so only
        // one message appears per tap.
        findViewById<TextView>(R.id.tvSubmitApplication).setOnClickListener {
            val enterprise = findViewById<AppCompatEditText>(R.id.aetEnterprise).text.toString().trim()
            val phoneNumber = findViewById<AppCompatEditText>(R.id.aetPhoneNumber).text.toString().trim().replace(" ", "")
            val verificationCode = findViewById<AppCompatEditText>(R.id.aetVerificationCode).text.toString().trim()

            if (enterprise.isEmpty()) {
                showShortToast(this@ApplyTrialActivity, "请输入企业名称")
                return@setOnClickListener
            }
            // The user name is checked and submitted without trim, unlike the other fields.
            if (findViewById<AppCompatEditText>(R.id.aetUserName).text.toString().isEmpty()) {
                showShortToast(this@ApplyTrialActivity, "请输入您的姓名")
                return@setOnClickListener
            }
            if (phoneNumber.isEmpty()) {
                showShortToast(this@ApplyTrialActivity, "请输入手机号")
                return@setOnClickListener
            }
            // checkPhoneNum sees only the space-stripped digits.
            if (!checkPhoneNum(phoneNumber)) {
                showShortToast(this@ApplyTrialActivity, "手机号格式有误，请重新输入")
                return@setOnClickListener
            }
            if (verificationCode.isEmpty()) {
                showShortToast(this@ApplyTrialActivity, "请输入验证码")
                return@setOnClickListener
            }
            // Gender is read at submit time: checked sends "MALE", unchecked sends "FEMALE".
            viewModel.submitApplyFreeUse(enterprise, phoneNumber, verificationCode, findViewById<AppCompatEditText>(R.id.aetUserName).text.toString(),
                if (findViewById<SlideSwitch>(R.id.switch_sex).isChecked)  "MALE" else "FEMALE")
        }

        findViewById<TextView>(R.id.tv_copy_official_website).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The displayed download text is copied with its label prefix removed. Afterwards,
            // CallBack.errorToask is invoked with a message.
            clipboard!!.text = findViewById<TextView>(R.id.tv_download_path).text.toString().replace("客户端下载地址：", "")
            CallBack.errorToask.invoke("复制成功")
        }
    }


    /**
     * This is an inner class so it can call the activity's findViewById. view records which field
     * the instance is attached to.
     */
    inner class CustomTextWatcher(val view: View) : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(p0: Editable?) {
            // The button is enabled only when the enterprise and name fields are non-empty, the
            // phone text has at least 13 characters and the code has at least 4. The phone limit
            // counts formatter spaces: "123 4567 8901" is 11 digits plus 2 spaces, which is 13.
            findViewById<TextView>(R.id.tvSubmitApplication).isEnabled =
                !findViewById<AppCompatEditText>(R.id.aetEnterprise).text.isNullOrEmpty() && !findViewById<AppCompatEditText>(R.id.aetUserName).text.isNullOrEmpty()
                        && (findViewById<AppCompatEditText>(R.id.aetPhoneNumber).text?.length ?: 0) >= 13
                        && (findViewById<AppCompatEditText>(R.id.aetVerificationCode).text?.length ?: 0) >= 4
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            if (view == findViewById<AppCompatEditText>(R.id.aetEnterprise)) {
                // The text goes through Util.stringFilter1 with a callback that invokes
                // CallBack.errorToask, and a null result becomes an empty string.
                val temp: String = findViewById<AppCompatEditText>(R.id.aetEnterprise).text.toString()
                val tem = Util.stringFilter1(temp) {
                    CallBack.errorToask.invoke("企业名称只能是中文哦~")
                } ?: ""
                // setText is called only when filtering changed the text. It re-enters this
                // watcher, and that pass stops once the filtered text equals the input. The cursor
                // is then moved to the end.
                if (temp != tem) {
                    findViewById<AppCompatEditText>(R.id.aetEnterprise).setText(tem)
                    findViewById<AppCompatEditText>(R.id.aetEnterprise).setSelection(tem.length)
                }
            } else if (view == findViewById<AppCompatEditText>(R.id.aetPhoneNumber) && (p3 == 1 || p3 == 0)) {
                // 手机号按 3-4-4 分组显示
                val temp: String = p0.toString().replace(" ", "")
                // This branch runs only when p3 (the inserted count) is 0 or 1, meaning a deletion
                // or one typed character. The setText calls below replace the whole text, which
                // re-enters with p3 equal to the new length; that is 3 or more in every case here,
                // so the recursion stops. This first case handles deleting a digit after a
                // trailing space: "123 " becomes "123".
                if (temp.length <= 3 && p0.toString().length == 4) {
                    findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setText(temp)
                }
                // With 4 to 7 digits, one space follows the third digit, so "12345" becomes "123
                // 45". Text that is already formatted is set again, which is harmless.
                if (temp.length in 4..7) {
                    findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setText(
                        StringBuilder()
                            .append(temp.substring(0, 3))
                            .append(" ")
                            .append(temp.substring(3, temp.length))
                            .toString()
                    )
                }
                // With more than 7 digits, spaces follow the third and seventh digits, so
                // "12345678" becomes "123 4567 8". The length of the tail is not capped here.
                if (temp.length > 7) {
                    findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setText(
                        StringBuilder()
                            .append(temp.substring(0, 3))
                            .append(" ")
                            .append(temp.substring(3, 7))
                            .append(" ")
                            .append(temp.substring(7, temp.length))
                            .toString()
                    )
                }
                // The cursor always moves to the end, including after 1 to 3 digits when no
                // setText happened. An edit in the middle of the number therefore leaves the
                // cursor at the end.
                findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setSelection(
                    findViewById<AppCompatEditText>(R.id.aetPhoneNumber).text.toString().length
                )
            }
        }
    }
}
