/*
 * Shows the confirmation screen after an application is accepted, with a partly highlighted tip, a
 * back arrow that closes the screen and a confirm button that opens the login screen.
 */
package com.ixbebex.crm.ui

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R

/**
 * 申请通过
 * */
class ApplySuccessfulActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_successful)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        setForegroundColor()
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            startActivity(Intent(this,LoginActivity::class.java))
        }
    }


    /**
     * 设置字体颜色
     * */
    private fun setForegroundColor(){
        val string= SpannableString("咨询顾问将会在2个工作日内与您联系，\n请保持通话畅通")
        // Indexes 7 to 12, with the end excluded, cover "2个工作日", so only the two-working-days
        // phrase is recolored. The flag matters only if text is later inserted at the span's end.
        string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,R.color.c_5969FF)),
            7,12,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val view=findViewById<TextView>(R.id.tvSuccessfulTip)
        view.text=string
    }

}
