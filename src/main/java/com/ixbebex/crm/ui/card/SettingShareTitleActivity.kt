/*
 * Lets the user choose a share title from two fixed preset texts or a custom text, and returns the
 * choice to the caller. The incoming extras set isCustomer and content, and initView then selects
 * the matching option. The click1, click2 and click3 helpers each set both fields, update the
 * preview and move the selected icon. While the custom option is active, a text watcher keeps
 * content and a length counter in step with the editor. The save button sends both fields back
 * with RESULT_OK.
 */
package com.ixbebex.crm.ui.card

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R

class SettingShareTitleActivity : BaseTitleActivity() {
    /**
     * 0 means a preset text is selected and 1 means the custom editor text; this value is returned
     * to the caller under IS_CUSTOMER.
     */
    var isCustomer = 0
    /**
     * Holds the title that will be returned; it starts empty and is replaced by one of the click
     * helpers during initView.
     */
    var content = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_share_title_activity)
        isCustomer = intent.getIntExtra(IS_CUSTOMER, 0)
        intent.getStringExtra(REQUEST_DATA)?.let {
            content = it
        }
        initView()
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.titleBarTitle).text = "设置分享标题"
        findViewById<LinearLayout>(R.id.linearCheck0).setOnClickListener {
            click1()
        }
        findViewById<LinearLayout>(R.id.linearCheck1).setOnClickListener {
            click2()
        }
        findViewById<LinearLayout>(R.id.linearCheck2).setOnClickListener {
            click3()
        }
        isCustomer = intent.getIntExtra(IS_CUSTOMER, 0)
        intent.getStringExtra(REQUEST_DATA)?.let {
            content = it
        }
        // With isCustomer 0, only an exact match with the first preset selects option 0; any other
        // text, including an empty one, falls through to the second preset.
        if(isCustomer==0){
            //预设标题
            if(content=="你好，这是我的电子名片，请笑纳！"){
                click1()
            }else{
                click2()
            }
        }else{
            //客户自定义
            findViewById<EditText>(R.id.editContent).setText(content)
            // click3 reads content back from the editor, so the editor must be filled first; the
            // text watcher is not attached yet, so the counter below is set by hand.
            click3()
            // Over 30 characters the counter turns c_F0346E, so 31 gives the highlight while 30
            // keeps c_666; the watcher applies the same rule.
            if (content.length>30){
                findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(ContextCompat.getColor(this,R.color.c_F0346E))
            }else{
                findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(ContextCompat.getColor(this,R.color.c_666))
            }
            findViewById<AppCompatTextView>(R.id.atvNumber).text=content.length.toString()
        }
        // Edits update content and the preview only while the custom option is selected; typing
        // while a preset is active leaves content as the preset text.
        findViewById<EditText>(R.id.editContent).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if(isCustomer==1){
                    content=s.toString()
                    findViewById<TextView>(R.id.tvExample).text=content
                    if (s!=null){
                        if (s.length>30){
                            findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(ContextCompat.getColor(this@SettingShareTitleActivity,R.color.c_F0346E))
                        }else{
                            findViewById<AppCompatTextView>(R.id.atvNumber).setTextColor(ContextCompat.getColor(this@SettingShareTitleActivity,R.color.c_666))
                        }
                        findViewById<AppCompatTextView>(R.id.atvNumber).text=s.length.toString()
                    }

                }
            }

        })
        // Returns whichever option is selected at the moment of the tap, with its current text.
        findViewById<CardView>(R.id.save).setOnClickListener {
           val intent = Intent()
            intent.putExtra(IS_CUSTOMER,this.isCustomer)
            intent.putExtra(REQUEST_DATA,this.content)
            setResult(RESULT_OK,intent)
            finish()
        }
    }

    /**
     * Selecting a preset sets isCustomer to 0 and overwrites content with the fixed text; the
     * editor still keeps any custom text.
     */
    private fun click1() {
        content = "你好，这是我的电子名片，请笑纳！"
        findViewById<TextView>(R.id.tvExample).text = content
        isCustomer = 0
        findViewById<ImageView>(R.id.imgCheck0).setImageResource(R.mipmap.icon_add_people_selected)
        findViewById<ImageView>(R.id.imgCheck1).setImageResource(R.mipmap.icon_normal_select)
        findViewById<ImageView>(R.id.imgCheck2).setImageResource(R.mipmap.icon_normal_select)
    }

    private fun click2() {
        content =
            "你好，这是我的电子名片，希望能成为朋友。"
        findViewById<TextView>(R.id.tvExample).text = content
        isCustomer = 0
        findViewById<ImageView>(R.id.imgCheck1).setImageResource(R.mipmap.icon_add_people_selected)
        findViewById<ImageView>(R.id.imgCheck0).setImageResource(R.mipmap.icon_normal_select)
        findViewById<ImageView>(R.id.imgCheck2).setImageResource(R.mipmap.icon_normal_select)
    }

    private fun click3() {
        // content takes the editor text here and then follows the editor through the text watcher.
        isCustomer = 1
        content = findViewById<EditText>(R.id.editContent).text.toString()
        findViewById<TextView>(R.id.tvExample).text = content
        // After any of the three helpers runs, exactly one check icon shows the selected image.
        findViewById<ImageView>(R.id.imgCheck2)
            .setImageResource(R.mipmap.icon_add_people_selected)
        findViewById<ImageView>(R.id.imgCheck0).setImageResource(R.mipmap.icon_normal_select)
        findViewById<ImageView>(R.id.imgCheck1).setImageResource(R.mipmap.icon_normal_select)
    }

    companion object {

        const val REQUEST_CODE = 562
        /**
         * These keys name the extras read in onCreate and written on save, so a caller uses the
         * same keys in both directions.
         */
        const val IS_CUSTOMER = "IS_CUSTOMER"
        const val REQUEST_DATA = "SHARE_DATA"

    }
}
