/*
 * Collects feedback text of at most 200 characters under a title supplied by the caller. Submit
 * rejects empty input. Otherwise it shows a loading dialog, and 1200 ms later closes it, toasts
 * success and finishes the screen.
 */
package com.ixbebex.crm.im.acitivty

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.util.showShortToast

class ReportActivity : BaseTitleActivity() {
    /**
     * Read once, on first access. A missing intent or missing "title" extra leaves the title bar
     * empty.
     */
    private val reportTitle by lazy { intent?.getStringExtra("title") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        initView()
    }

    private fun initView() {
        getTitleBarTitle().text = reportTitle
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val et = findViewById<EditText>(R.id.et_report_content)
                if (et.text.isEmpty()) {
                    showShortToast(this@ReportActivity, "请输入反馈内容")
                    return
                }
                showLoadingDialog("请稍后...")
                // The Handler is bound to the main thread that runs this click. Its delayed
                // callback is the only place the loading dialog is dismissed.
                Handler().postDelayed({
                    dismissLoadingDialog()
                    showShortToast(this@ReportActivity, "反馈成功！")
                    this@ReportActivity.finish()
                }, 1200)
            }
        })
        findViewById<EditText>(R.id.et_report_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Elvis binds tighter than >, so a null Editable counts as length 0. Deleting
                // index 200 fires this watcher again. Pasting 203 characters is therefore trimmed
                // one character per pass until 200 remain, with a toast on each pass.
                if (s?.length ?: 0 > 200) {
                    s?.delete(200, 201)
                    showShortToast(this@ReportActivity, "最多输入200字！")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
