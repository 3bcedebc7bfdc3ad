/*
 * Editor for a to-do's detailed description that returns its text to the caller. It prefills the
 * text from the DETAIL extra and keeps the title-bar done button enabled only while the text is
 * non-empty. It also shows a live character count that switches to a warning color above 5000.
 * Tapping done puts the current text under DETAIL with RESULT_OK and finishes. Leaving any other
 * way sets no result here.
 */
package com.ixbebex.crm.ui.work

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R

class ToDoDetailEditActivity : BaseTitleActivity() {

    companion object {
        /**
         * One key used for both the incoming text and the returned text.
         */
        const val DETAIL = "DETAIL"
        /**
         * Not read inside this class.
         */
        const val REQUEST_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.to_do_detail_edit_activity)
        initView()
    }

    private fun initView() {
        titleBarRightTxt.text = "完成"
        titleBarTitle.text = "详细描述"
        // Starts disabled and uses the color for the disabled state; the watcher below enables it
        // once text exists.
        titleBarRightLayout.isEnabled = false
        titleBarRightTxt.setTextColor(ContextCompat.getColor(this,
                R.color.c_CDD2FF))
        // Text longer than 5000 characters is returned as is; the limit only changes the counter
        // color.
        titleBarRightTxt.setOnClickListener {
            val intent = Intent()
            intent.putExtra(DETAIL, findViewById<AppCompatEditText>(R.id.aetContent).text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<AppCompatEditText>(R.id.aetContent).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                //输入框内容不为空时点亮
                if (p0.isNotEmpty()) {
                    titleBarRightLayout.isEnabled = true
                    titleBarRightTxt.setTextColor(ContextCompat.getColor(this@ToDoDetailEditActivity,
                            R.color.c_5969FF))
                } else {
                    titleBarRightLayout.isEnabled = false
                    titleBarRightTxt.setTextColor(ContextCompat.getColor(this@ToDoDetailEditActivity,
                            R.color.c_CDD2FF))
                }

                //极限字数
                if (p0.length > 5000) {
                    // Only lengths above 5000 get the warning color; exactly 5000 keeps the normal
                    // color.
                    findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(
                            ContextCompat.getColor(this@ToDoDetailEditActivity,
                                    R.color.c_F0346E)
                    )
                } else {
                    findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(
                            ContextCompat.getColor(this@ToDoDetailEditActivity,
                                    R.color.c_666)
                    )
                }
                // Length counts UTF-16 chars, so one emoji can add 2.
                findViewById<AppCompatTextView>(R.id.atvNumber).text = "${p0.length}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        //显示之前填写过的内容
        val detail = intent.getStringExtra(DETAIL)
        // This runs after the watcher is attached, so setting the text fires afterTextChanged.
        // Non-empty prefilled text therefore enables done and fills the count at once.
        detail?.let {
            findViewById<AppCompatEditText>(R.id.aetContent).setText(detail)
        }
    }
}
