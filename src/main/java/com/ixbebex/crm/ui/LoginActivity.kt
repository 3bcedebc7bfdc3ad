/*
 * Runs the login screen: the user ticks the agreement box, enters a phone number and password, and
 * gotoLogo sends them to CommonViewModel to fetch the tenants for that account. The
 * multiTenancyLiveData observer then either opens the tenant selection screen or logs straight in
 * with the only tenant's id through gotoLogin. The userLogin observer handles that second step: it
 * stores tokens and user data, opens the per-user database, records an authority snapshot,
 * connects IM and swaps the activity stack for MainActivity. phoneNumber and passWord are captured
 * in gotoLogo and read again by both observers, so they must be set before getMultiTenancy is
 * called.
 */
package com.ixbebex.crm.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.TransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ixbebex.commonlibrary.control.TextSpannableUtil
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.commonlibrary.network.ModuleAuth
import com.ixbebex.commonlibrary.network.OperateAuth
import com.ixbebex.commonlibrary.network.ProductAuth
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.network.Token
import com.ixbebex.commonlibrary.util.ActivityManager
import com.ixbebex.commonlibrary.util.Preference
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.Authority
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.entity.AuthorityInfoDataBase
import com.ixbebex.crm.entity.TenantBean
import com.ixbebex.crm.im.IMManager
import com.ixbebex.crm.model.UserResult
import com.ixbebex.crm.ui.home.EnterpriseSelectTabActivity
import com.ixbebex.crm.ui.home.TenantStopActivity
import com.ixbebex.crm.util.TenantUtil
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.viewmodel.CommonViewModel
import com.ixbebex.crm.widget.AsteriskPasswordTransformationMethod

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

import java.util.LinkedList

/**
 * 登录页面
 */
class LoginActivity : BaseActivity() {
    /**
     * Agreement checkbox state, flipped by the linearSelect click listener; starts false on every
     * new instance, so gotoLogo refuses to proceed until the box is ticked.
     */
    private var isSelect: Boolean = false
    /**
     * Password visibility flag; false means asterisks, matching the transformation that initView
     * installs, and each tap on flViewStatus1 flips it.
     */
    private var isViewPassWord: Boolean = false
    private lateinit var viewModel: CommonViewModel
    /**
     * Working copies of the credentials: seeded from the "password" and "phone" intent extras in
     * initView, overwritten by gotoLogo, and read by both observers and copied into TenantUtil.
     */
    private var passWord = ""
    private var phoneNumber = ""
    /**
     * Persisted through the Preference delegate under the keys shown, so assigning to these writes
     * storage; they are written only after a successful login, and the lowercase password is
     * distinct from the passWord field.
     */
    private var username by Preference("USER_NAME", "")
    private var password by Preference("PASS_WORD", "")
    /**
     * Tenant results from the last finished request; a LinkedList is Serializable, which lets it
     * travel as the "tenant_list" extra to the selection screen.
     */
    private val multiTenancyList: LinkedList<TenantBean> by lazy { LinkedList<TenantBean>() }

    companion object {
        const val FLAG_HOMEKEY_DISPATCHED = -2147483648 //需要自己定义标志
    }

    /**
     * setContentView must run before setForegroundColor, initView and the listener setup because
     * they all look views up by id; the shared Token values are reset first so an earlier
     * session's tokens are dropped before a new login starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG)
        }
        setContentView(R.layout.activity_login)
        Token.accessToken = ""
        Token.authVer = "0"
        Token.refreshToken = ""

        setForegroundColor()
        initView()
        initViewModel()

        // Ticking the row swaps the check image to match the new isSelect value; the image is the
        // only visible sign of the state gotoLogo checks.
        val linearSelect = findViewById<LinearLayout>(R.id.linearSelect)
        linearSelect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                isSelect = !isSelect
                if (isSelect) {
                    findViewById<ImageView>(R.id.imgSelectCheck).setImageResource(R.mipmap.checked_zc)
                } else {
                    findViewById<ImageView>(R.id.imgSelectCheck).setImageResource(R.mipmap.check_zc)
                }
            }

        })

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })

        findViewById<TextView>(R.id.tvLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                gotoLogo()
            }
        })

        findViewById<TextView>(R.id.tvForgetPassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@LoginActivity, ForgetPasswordActivity::class.java))
            }
        })
        Token.refreshToken = ""
        intent.getBooleanExtra("cancelable", true)
        getPhoneStystem()
    }

    /**
     * 初始化VieModel容器
     */
    private fun initViewModel() {
        // The view model is scoped to this activity, and both observers are tied to its lifecycle,
        // so results stop arriving once it is destroyed.
        viewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        viewModel.multiTenancyLiveData.observe(this, object : Observer<Resource<MutableList<TenantBean>>> {
            override fun onChanged(t: Resource<MutableList<TenantBean>>) {
                // Loading results are ignored here so the list is only cleared and refilled when a
                // request has finished, successfully or not.
                if (Status.LOADING == t.status) {
                    return
                }
                multiTenancyList.clear()
                if (Status.SUCCESS == t.status) {
                    val data = t.data
                    if (data != null) {
                        multiTenancyList.addAll(data)
                    }
                    TenantUtil.phone = phoneNumber
                    TenantUtil.password = passWord

                    // With a null list the comparison is null != 1, which is true, so a null list
                    // and an empty list both go to the selection screen; for example 3 tenants go
                    // to selection, while exactly 1 goes straight to gotoLogin with that tenant's
                    // id.
                    if (data?.size != 1) {
                        startActivity(
                            Intent(this@LoginActivity, EnterpriseSelectTabActivity::class.java)
                                .putExtra("tenant_list", multiTenancyList)
                                .putExtra("jump_source", "Login")
                        )
                    } else {
                        // Falls back to an empty id if the first entry or its id is missing, so
                        // gotoLogin is still called.
                        val id = t.data?.get(0)?.id ?: ""
                        viewModel.gotoLogin(phoneNumber, passWord, getIMEI(), id)
                    }
                }
                // The error text picks the path: a message containing the specific substring opens
                // the trial dialog, any other message is shown through CallBack.errorToask, and a
                // null message uses the built-in fallback text.
                if (Status.ERROR == t.status) {
                    if (t.message?.contains("\u624b\u673a\u53f7\u4e0d\u5b58\u5728") == true) {
                        showTipDialog()
                    } else {
                        CallBack.errorToask.invoke(t.message ?: "\u8d26\u53f7\u6216\u8005\u5bc6\u7801\u4e0d\u5b58\u5728")
                    }
                }
            }
        })

        // Second login step, reached either from the single-tenant branch above or from the tenant
        // selection screen sharing this view model's request.
        viewModel.userLogin.observe(this, object : Observer<Resource<UserResult>> {
            override fun onChanged(t: Resource<UserResult>) {
                // Only this step shows the loading dialog; the tenant lookup runs without one.
                if (t.status == Status.LOADING) {
                    showLoadingDialog("")
                }
                if (t.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    // The input fields are cleared, and the credentials typed in gotoLogo are then
                    // saved through the Preference delegates.
                    findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setText("")
                    findViewById<AppCompatEditText>(R.id.aetPassword).setText("")

                    username = phoneNumber
                    password = passWord
                    // Everything in this block is skipped when data is null, yet the stack swap
                    // below still runs; userCode, refreshToken and accessToken must be non-null
                    // here, or the !! operators throw.
                    t.data?.apply {
                        UserCacheUtil.userData = userVO
                        UserCacheUtil.userId = userVO.id
                        UserCacheUtil.userCode = userVO.userCode!!
                        Token.refreshToken =
                            (refreshToken!!)
                        Token.accessToken = (accessToken!!)
                        UserCacheUtil.userDataCode = userVO.id
                        UserCacheUtil.rongCode = userVO.imToken
                        CrmApp.LOGIN_TIME = systemTime

                        // The per-user database is opened with the user id before authorityDao is
                        // fetched from the same manager further down.
                        DBmannger.getInstance(this@LoginActivity).openDataBase(userVO.id)
                        // IM is connected only when the server returned a non-empty IM token.
                        if (userVO.imToken != "") {
                            IMManager.getInstance().connectIM(userVO.imToken) //开始链接登录融云
                        }
                        getUserInfo(
                            userVO.id, userVO.tenantId
                        )
                        // When no dao is available, the authority snapshot is not written;
                        // otherwise each missing part from Authority is replaced by an empty list,
                        // and the version by "0", so insertUser never receives null.
                        val authorityDao = DBmannger.getInstance(this@LoginActivity).authorityDao
                        if (authorityDao != null) {
                            val operate = Authority.getInstance(this@LoginActivity).operateAuth
                                ?: arrayListOf<OperateAuth>()//操作按钮权限
                            val product = Authority.getInstance(this@LoginActivity).productAuth
                                ?: arrayListOf<ProductAuth>()//产品权限
                            val module = Authority.getInstance(this@LoginActivity).moduleAuth
                                ?: arrayListOf<ModuleAuth>()//模块权限
                            val authVer =
                                Authority.getInstance(this@LoginActivity).authVer ?: "0"//权限版本
                            val role =
                                Authority.getInstance(this@LoginActivity).roleAuth ?: arrayListOf()//角色权限
                            val menu =
                                Authority.getInstance(this@LoginActivity).menuAuth ?: arrayListOf()//菜单权限
                            authorityDao.insertUser(
                                AuthorityInfoDataBase(
                                    0, operate, product, module, role, authVer, menu
                                )
                            )
                        }
                        // Pushes the logged-in user's id, real name and avatar into the IM user
                        // cache so IM screens show current details.
                        RongIM.getInstance().refreshUserInfoCache(
                            UserInfo(
                                userVO.id,
                                userVO.realname,
                                Uri.parse((userVO.avatar))
                            )
                        )
                    }
                    // Order matters: the stop and selection screens are closed, then every
                    // activity except this one, then MainActivity starts and this activity
                    // finishes, leaving MainActivity as the only screen.
                    ActivityManager.finishActivity(TenantStopActivity::class.java)
                    ActivityManager.finishActivity(EnterpriseSelectTabActivity::class.java)
                    ActivityManager.finishExceptActivity(LoginActivity::class.java)
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    finish()
                }
                // Here only the substring case gets a dialog; any other error just removes the
                // loading dialog.
                if (t.status == Status.ERROR) {
                    dismissLoadingDialog()
                    if (t.message?.contains("\u624b\u673a\u53f7\u4e0d\u5b58\u5728") == true) {
                        showTipDialog()
                    }
                }
            }
        })
    }

    /**
     * Confirm opens ApplyTrialActivity and cancel does nothing; the final false argument is passed
     * straight to XPopup's asConfirm.
     */
    private fun showTipDialog() {
        //弹窗提示
        @Suppress("DEPRECATION") val builder = XPopup.Builder(this).asConfirm("",
            "\u5f53\u524d\u624b\u673a\u53f7\u4e0d\u5b58\u5728\uff0c\u60a8\u53ef\u5c1d\u8bd5\u7533\u8bf7\u8bd5\u7528\u3002",
            "\u53d6\u6d88",
            "\u7533\u8bf7\u8bd5\u7528",
            object : OnConfirmListener {
                override fun onConfirm() {
                    startActivity(Intent(this@LoginActivity, ApplyTrialActivity::class.java))
                }
            },
            object : OnCancelListener {
                override fun onCancel() {

                }
            },
            false)
        builder.show()
    }

    /**
     * Checks run in a fixed order: agreement, then phone, then password, and the first failure
     * shows a toast and stops. All spaces are removed from the phone number, for example "138 0000
     * 0000" becomes "13800000000", while the password is only trimmed at its ends.
     */
    private fun gotoLogo() {
        if (!isSelect) {
            showShortCenterToast(this@LoginActivity, "\u8bf7\u5148\u52fe\u9009\u540c\u610f\u7528\u6237\u534f\u8bae")
        } else {
            val aetPhoneNumber = findViewById<AppCompatEditText>(R.id.aetPhoneNumber)
            phoneNumber = aetPhoneNumber.text.toString().trim().replace(" ", "")
            val aetPassword = findViewById<AppCompatEditText>(R.id.aetPassword)
            passWord = aetPassword.text.toString().trim()
            if (phoneNumber.isEmpty()) {
                showShortCenterToast(this@LoginActivity, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7")
                return
            }
            if (passWord.isEmpty()) {
                showShortCenterToast(this@LoginActivity, "\u8bf7\u8f93\u5165\u5bc6\u7801")
                return
            }
            viewModel.getMultiTenancy(phoneNumber, passWord, getIMEI())
        }
    }

    /**
     * Prefills both fields from the intent extras with the cursor at the end; the login button
     * starts enabled only when both values are non-empty, but the watchers later apply the
     * stricter length rule.
     */
    private fun initView() {
        passWord = intent?.getStringExtra("password") ?: ""
        phoneNumber = intent?.getStringExtra("phone") ?: ""
        findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setText(phoneNumber)
        findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setSelection(phoneNumber.length)
        findViewById<AppCompatEditText>(R.id.aetPassword).setText(passWord)
        findViewById<AppCompatEditText>(R.id.aetPassword).setSelection(passWord.length)
        findViewById<TextView>(R.id.tvLogin).isEnabled =
            passWord.isNotEmpty() && phoneNumber.isNotEmpty()

        val aetPhoneNumber = findViewById<AppCompatEditText>(R.id.aetPhoneNumber)
        aetPhoneNumber.addTextChangedListener(CustomTextWatcher(aetPhoneNumber))

        val aetPassword = findViewById<AppCompatEditText>(R.id.aetPassword)
        aetPassword.addTextChangedListener(CustomTextWatcher(aetPassword))
        // Asterisks are the starting display, consistent with isViewPassWord being false.
        aetPassword.transformationMethod = AsteriskPasswordTransformationMethod();

        // Both fields swap to the selected underline drawable while focused and back to the
        // unselected one when focus leaves.
        findViewById<AppCompatEditText>(R.id.aetPhoneNumber).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    findViewById<AppCompatEditText>(R.id.aetPhoneNumber).background =
                        ContextCompat.getDrawable(this@LoginActivity,
                            R.drawable.et_underline_selected)
                } else {
                    findViewById<AppCompatEditText>(R.id.aetPhoneNumber).background =
                        ContextCompat.getDrawable(this@LoginActivity,
                            R.drawable.et_underline_unselected)
                }
            }

        })

        findViewById<AppCompatEditText>(R.id.aetPassword).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    findViewById<AppCompatEditText>(R.id.aetPassword).background =
                        ContextCompat.getDrawable(this@LoginActivity,
                            R.drawable.et_underline_selected)
                } else {
                    findViewById<AppCompatEditText>(R.id.aetPassword).background =
                        ContextCompat.getDrawable(this@LoginActivity,
                            R.drawable.et_underline_unselected)
                }
            }

        })


        // Switching between the plain-text and asterisk transformations also swaps the eye icon,
        // and the cursor is then put back at the end of the text after each swap.
        findViewById<FrameLayout>(R.id.flViewStatus1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                isViewPassWord = !isViewPassWord
                if (isViewPassWord) {
                    //如果选中，显示密码          HideReturnsTransformationMethod：编辑框的内容以文本格式显示，看到的就是“1，2，3，4，5，6…”。
                    findViewById<AppCompatEditText>(R.id.aetPassword).transformationMethod =
                        HideReturnsTransformationMethod
                            .getInstance() as TransformationMethod
                    findViewById<AppCompatImageView>(R.id.aImgViewStatus1).setImageResource(R.mipmap.icon_password_view);
                    //光标在最后
                    findViewById<AppCompatEditText>(R.id.aetPassword).setSelection(
                        findViewById<AppCompatEditText>(
                            R.id.aetPassword
                        ).getText()!!.length
                    )
                } else {
                    //如果不选中，不显示密码，编辑框的内容以星号显示
                    findViewById<AppCompatEditText>(R.id.aetPassword).transformationMethod =
                        AsteriskPasswordTransformationMethod();
                    findViewById<AppCompatImageView>(R.id.aImgViewStatus1).setImageResource(R.mipmap.icon_password_close)
                    //光标在最后
                    findViewById<AppCompatEditText>(R.id.aetPassword).setSelection(
                        findViewById<AppCompatEditText>(
                            R.id.aetPassword
                        ).getText()!!.length
                    )
                }
            }

        })
    }


    /**
     * The agreement sentence is set first, then TextSpannableUtil makes the two "|"-separated
     * segments clickable in the given color; the callback receives the tapped segment, and the
     * when matches it against the same two strings to open WebViewActivity with a title and a page
     * address.
     */
    private fun setForegroundColor() {
        val tvAgreementSuggests = findViewById<TextView>(R.id.tvAgreementSuggests)
        tvAgreementSuggests.setText("\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u4e0e\u300a\u9690\u79c1\u653f\u7b56\u300b")
        TextSpannableUtil.addTextClick(
            findViewById<TextView>(R.id.tvAgreementSuggests), "\u300a\u7528\u6237\u534f\u8bae\u300b|\u300a\u9690\u79c1\u653f\u7b56\u300b", R.color.blue_5969ff
        ) {
            when (it) {
                "\u300a\u7528\u6237\u534f\u8bae\u300b" -> {
                    val intent = Intent(this@LoginActivity, WebViewActivity::class.java)
                    intent.putExtra("PARAMS_TITLE", "\u7528\u6237\u534f\u8bae")
                    intent.putExtra("PARAMS_URL", "https://crm.example/#/policy/service")
                    startActivity(intent)
                }

                "\u300a\u9690\u79c1\u653f\u7b56\u300b" -> {
                    val intent = Intent(this@LoginActivity, WebViewActivity::class.java)
                    intent.putExtra("PARAMS_TITLE", "\u9690\u79c1\u534f\u8bae")
                    intent.putExtra("PARAMS_URL", "https://crm.example/#/policy/privacy")
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * One instance is attached to each input field; after any edit in either field, the login
     * button is re-evaluated from both fields' current lengths.
     */
    inner class CustomTextWatcher(val view: View) : TextWatcher {

        var isDelete = false
        var lastContentLength = 0

        override fun beforeTextChanged(p0: CharSequence, start: Int, count: Int, after: Int) {
            view == findViewById<AppCompatEditText>(R.id.aetPhoneNumber)

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        /**
         * Enabled only when the phone field has at least 11 characters and the password at least
         * 6; for example, an 11-digit phone with a 5-character password keeps the button disabled.
         */
        override fun afterTextChanged(editable: Editable?) {
            findViewById<TextView>(R.id.tvLogin).isEnabled =
                findViewById<AppCompatEditText>(R.id.aetPhoneNumber).getText()!!.length >= 11 && findViewById<AppCompatEditText>(
                    R.id.aetPassword
                ).getText()!!.length >= 6
        }

    }

    /**
     * The Home key is consumed by returning true, and every other key goes to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {    //捕获Home键盘事件
        if (keyCode == KeyEvent.KEYCODE_HOME) return true
        return super.onKeyDown(keyCode, event)
    }

    private fun getUserInfo(id: String, tenantId: String) {

    }

    private fun getIMEI(): String? {
        return null
    }

    override fun onAttachedToWindow() {
    }

    private fun getPhoneStystem() {

    }
}
