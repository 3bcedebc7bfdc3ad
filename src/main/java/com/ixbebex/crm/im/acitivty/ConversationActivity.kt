/*
 * Reads the conversation's target id and type from the launch URI, and closes at once when either
 * is missing or the type is unknown. Otherwise it hosts ChatConversationFragment, which reads the
 * same URI. The title bar's right button becomes a link to the group or the person.
 */
package com.ixbebex.crm.im.acitivty

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import io.rong.imlib.model.Conversation
import java.util.Locale

/**
 * The chat screen that RongIM.startConversation opens (rong://<package>/conversation/<type>?
 * targetId=..&title=..): the kit's conversation fragment under the title bar, whose right button
 * opens the group's details or the colleague's profile.
 */
class ConversationActivity : BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.conversation_activity)
        val data = intent.data
        val targetId = data?.getQueryParameter("targetId")
        // runCatching turns an unknown segment, which would make valueOf throw, into null, so that
        // case also ends in finish.
        val type = data?.lastPathSegment?.uppercase(Locale.US)?.let { runCatching { Conversation.ConversationType.valueOf(it) }.getOrNull() }
        if (targetId == null || type == null) {
            finish()
            return
        }
        // After recreation the FragmentManager restores the fragment by itself, and replacing it
        // again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.conversation_container, ChatConversationFragment()).commit()
        }
        titleBarRightLayout.visibility = View.VISIBLE
        titleBarRightImg.setImageResource(R.mipmap.icon_more)
        titleBarRightLayout.setOnClickListener {
            if (type == Conversation.ConversationType.GROUP) {
                startActivity(Intent(this, GroupDetailActivity::class.java)
                    .putExtra(GroupDetailActivity.SERIA_CONVERSATION_TYPE, type)
                    .putExtra(GroupDetailActivity.STR_TARGET_ID, targetId))
            } else {
                // Every type other than GROUP opens the profile, taking targetId as the user's id.
                startActivity(Intent(this, PersonalInformationActivity::class.java).putExtra("USER_ID", targetId))
            }
        }
    }

    /** The fragment names the conversation through the Activity's title. */
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        // The lookup is null-safe: in a layout without titleBarTitle, the title is simply not
        // shown.
        findViewById<TextView>(R.id.titleBarTitle)?.text = title
    }
}
