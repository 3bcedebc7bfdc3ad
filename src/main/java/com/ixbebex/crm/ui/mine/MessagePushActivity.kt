/*
 * Shows the message-push settings screen with the title "消息推送" and tints the tracks of three
 * SwitchCompat toggles for system, notice and chat pushes. All three get the same two-state
 * colours, and this code changes only their look, attaching no listeners and storing no settings.
 */
package com.ixbebex.crm.ui.mine

import android.content.res.ColorStateList
import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R

class MessagePushActivity: BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_push)
        titleBarTitle.text = "消息推送"
        initView()
    }

    private fun initView() {
        val switchsystemPush = findViewById<SwitchCompat>(R.id.switchSystemPush)
        val trackDrawable = switchsystemPush.trackDrawable
        // State sets are matched in order: the checked entry takes c_5969FF, and the empty set
        // matches every other state with c_9A9A9A, so it must stay last or it would always win.
        val states =
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.c_5969FF),
            ContextCompat.getColor(this, R.color.c_9A9A9A)
        )
        DrawableCompat.setTintList(trackDrawable, ColorStateList(states, colors))

        // The notice and chat switches repeat the same tint, so a colour change has to be made in
        // all three blocks.
        val switchNoticePush = findViewById<SwitchCompat>(R.id.switchNoticePush)
        val trackDrawable2 = switchNoticePush.trackDrawable
        val states2 =
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors2 = intArrayOf(
            ContextCompat.getColor(this, R.color.c_5969FF),
            ContextCompat.getColor(this, R.color.c_9A9A9A)
        )
        DrawableCompat.setTintList(trackDrawable2, ColorStateList(states2, colors2))

        val switchChatPush = findViewById<SwitchCompat>(R.id.switchChatPush)
        val trackDrawable3 = switchChatPush.trackDrawable
        val states3 =
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors3 = intArrayOf(
            ContextCompat.getColor(this, R.color.c_5969FF),
            ContextCompat.getColor(this, R.color.c_9A9A9A)
        )
        DrawableCompat.setTintList(trackDrawable3, ColorStateList(states3, colors3))

    }
}
