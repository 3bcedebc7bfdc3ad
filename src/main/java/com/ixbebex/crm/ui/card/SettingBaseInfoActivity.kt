/*
 * Edits nine on/off display flags, one switch each, and hands them back as an activity result. The
 * flags arrive in the REQUEST_DATA extra, and switches switch0 to switch8 write into array as they
 * toggle. finish always returns array under that same key with RESULT_OK, so leaving with back
 * also saves.
 */
package com.ixbebex.crm.ui.card

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R

class SettingBaseInfoActivity : BaseTitleActivity() {
    /**
     * Index i matches the view with id switch{i}. Flags missing from a shorter incoming array stay
     * false.
     */
    val array = BooleanArray(9) { false }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_base_info_activity)
        val data = intent.getBooleanArrayExtra(REQUEST_DATA)
        if (data != null) {
            for (i in data.indices) {
                array[i] = data[i]
            }
        }
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        val titleText = findViewById<AppCompatTextView>(R.id.titleBarTitle)
        titleText.text = "设置展示信息"
        for (i in 0 .. 8) {
            // Looks the switch up by resource name, so the layout must define ids switch0 through
            // switch8.
            val switch = findViewById<SwitchCompat>(this.resources.getIdentifier("switch$i", "id", this.packageName))
            val thumbColors = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )
            // Matched by index with the states above: a checked track uses c_5969FF and every
            // other state uses c_9A9A9A.
            val trackColors = intArrayOf(
                ContextCompat.getColor(this, R.color.c_5969FF),
                ContextCompat.getColor(this, R.color.c_9A9A9A)
            )
            DrawableCompat.setTintList(switch.trackDrawable, ColorStateList(thumbColors, trackColors))
            switch.setOnCheckedChangeListener { compoundButton, b ->
                array[i] = b
            }
            // The listener is set first, so setting the checked state here writes the same value
            // back into array[i].
            switch.isChecked = array[i]
        }
    }

    override fun finish() {
        val intent = Intent()
        intent.putExtra(REQUEST_DATA, array)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    companion object {
        const val REQUEST_DATA = "RESPONSE_DATA"
        const val REQUEST_CODE = 0x342
    }
}
