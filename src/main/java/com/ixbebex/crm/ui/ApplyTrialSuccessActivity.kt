/*
 * Shows the trial account's phone and password passed in by the previous screen and reports device
 * identifiers for channel promotion. Start-up runs initView and then initOAID. The OAID lookup is
 * asynchronous, and both its success and error callbacks continue into getPermissionPromote, which
 * decides whether IMEI and MAC may be read and then sends one request through CommonViewModel. The
 * phone, password and oaid fields are shared by these steps and by the navigation back to
 * LoginActivity.
 */
package com.ixbebex.crm.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.PhoneUtils
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.util.statusBarHeight
import com.ixbebex.crm.viewmodel.CommonViewModel

class ApplyTrialSuccessActivity :BaseActivity(), View.OnClickListener, IIdentifierListener{
    private lateinit var viewModel: CommonViewModel

    private var phone=""
    private var password=""
    private val TAG="OAID----->"
    private var oaid=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_trial_success)
        initViewModel()
        initView()
        initListener()
    }

    private fun initViewModel() {
        viewModel= ViewModelProvider(this).get(CommonViewModel::class.java)

        // The observer is empty, so the promotion response does not change this screen.
        viewModel.channelPromotionLiveData.observe(this){

        }
    }

    private fun initListener(){
        findViewById<Button>(R.id.btn_experience).setOnClickListener(this)
    }

    private fun initView(){
        val view=findViewById<View>(R.id.view_bar)
        view.statusBarHeight()
        // Missing extras become empty strings, so the labels then show only their prefixes.
        phone= intent?.getStringExtra("phone")?:""
        password= intent?.getStringExtra("password")?:""
        findViewById<TextView>(R.id.tv_account).apply {
            text="账号：$phone"
        }
        findViewById<TextView>(R.id.tv_password).apply {
            text="密码：$password"
        }
        initOAID()
    }


    private fun initOAID(){
        DeviceID.getOAID(this,object :IGetter{
            override fun onOAIDGetComplete(result: String?) {
                // A null result is stored as empty; the report is sent either way.
                oaid=result?:""
                getPermissionPromote()
            }

            override fun onOAIDGetError(error: Exception?) {
                oaid=""
                getPermissionPromote()
            }
        })
    }

    private fun getPermissionPromote(){
        // When all four are already granted, the identifiers are read immediately; otherwise only
        // READ_PHONE_STATE is requested.
        if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.INTERNET)){
            channelPromotion()
        }else{
            PermissionUtils.permission(Manifest.permission.READ_PHONE_STATE)
                .callback(object : PermissionUtils.SingleCallback{
                    override fun callback(
                        isAllGranted: Boolean,
                        granted: MutableList<String>,
                        deniedForever: MutableList<String>,
                        denied: MutableList<String>
                    ) {
                        Log.d("权限回调---->",granted.toString())
                        if (isAllGranted){
                            channelPromotion()
                        }else{
                            // If the request is refused, IMEI and MAC are sent as empty strings
                            // instead of being read.
                            channelPromotion("","")
                        }
                    }
                }).request()
        }
    }

    /**
     * Kotlin evaluates these defaults at call time, so IMEI and MAC are read only by calls that
     * omit the arguments, which happens only after the permission check passed.
     */
    private fun channelPromotion(imei:String =PhoneUtils.getIMEI(),
                                 mac:String=DeviceUtils.getMacAddress()){
        // Besides IMEI and MAC, the map carries the Android ID, the OAID gathered earlier, the
        // phone number as userName and a fixed os value of "0".
        viewModel.channelPromotion(mapOf(
            Pair("imei",imei),
            Pair("androidId",DeviceUtils.getAndroidID()),
            Pair("os","0"),
            Pair("oaid",oaid),
            Pair("userName",phone),
            Pair("mac",mac)
        ))

    }


    override fun onBackPressed() {
        // Back and the experience button both reopen LoginActivity with the same phone and
        // password extras; here super then performs the normal back handling.
        startActivity(Intent(this,LoginActivity::class.java)
            .putExtra("phone", phone)
            .putExtra("password",password))
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_experience->{
                startActivity(Intent(this,LoginActivity::class.java)
                    .putExtra("phone", phone)
                    .putExtra("password",password))
                finish()
            }
        }
    }

    override fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?) {
        // With no supplier, the stored oaid stays unchanged but the permission step still runs.
        // Both paths post to the UI thread before touching state.
        if (idSupplier==null){
            runOnUiThread {
                getPermissionPromote()
            }
            return
        }
        runOnUiThread {
            oaid= idSupplier.oaid
            getPermissionPromote()
        }
    }
}
