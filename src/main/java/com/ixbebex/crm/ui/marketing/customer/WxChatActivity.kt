/*
 * Shows a chat record between a sender ID and a receiver ID taken from the launching intent, in a
 * ViewPager holding one or two fragments. When the integer status extra equals 1, only the
 * all-messages fragment is created and the tab bar is hidden. Otherwise a second audio fragment
 * and its tab appear. Selecting a page moves media registration to that page's fragment, and
 * initTarbar clears both tabs before the selected one is coloured. onNewIntent rebuilds the
 * fragment list with the new message ID and installs a fresh adapter, while the search button
 * passes the same IDs and status on to SearchMsgActivity.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.marketing.customer.fragment.WxAllChatFragment
import com.ixbebex.crm.ui.marketing.customer.fragment.WxAudioChatFragment

class WxChatActivity : BaseTitleActivity() {
    private fun initModel() {
    }

    /**
     * Assigned only in onCreate, after both ID extras are found; reading it earlier throws because
     * it is lateinit.
     */
    lateinit var sendId: String
    lateinit var recycleId: String
    /**
     * Mode flag read from IS_ENTERPRISE_WE_CHAT_RECORD; 1 gives the single-page layout, and any
     * other value, including the default 0, shows both pages.
     */
    private var status: Int=0


    /**
     * Index 0 is always a WxAllChatFragment, and index 1, present only when status is not 1, is a
     * WxAudioChatFragment; the adapter and page listener cast by these positions.
     */
    val fragments = mutableListOf<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_chat_activity)

        // status is read before the ID checks, so it is already set even if onCreate returns early
        // below.
        status = intent?.getIntExtra(IS_ENTERPRISE_WE_CHAT_RECORD,0) ?: 0

        // If either ID extra is missing, onCreate stops here and initView never runs.
        val sendId = intent.getStringExtra(SEND_ID) ?: return
        val reycleId = intent.getStringExtra(RECYCLE_ID) ?: return

        this@WxChatActivity.sendId = sendId
        this@WxChatActivity.recycleId = reycleId

        initView()
        initModel()
    }

    private fun initView() {
        titleBar.titleBarTitle.text = "聊天信息"

        titleBarRightImg.setImageResource(R.mipmap.title_search_icon)
        titleBarRightLayout.setOnClickListener {
            val it = Intent(this, SearchMsgActivity::class.java)
            it.putExtra(SEND_ID, sendId)
            it.putExtra("RECYCEL_ID", recycleId)
            it.putExtra(IS_ENTERPRISE_WE_CHAT_RECORD, status)
            startActivity(it)
        }


        if(status==1){
            findViewById<LinearLayout>(R.id.layout_tab).visibility= View.GONE
        }else{
            findViewById<LinearLayout>(R.id.layout_tab).visibility= View.VISIBLE
        }

        // msgId here is whatever onNewIntent last stored; on the first onCreate it is still null.
        fragments.clear()
        fragments.add(
            WxAllChatFragment.getInstance(
                sendId,
                this@WxChatActivity.recycleId,
                msgId = msgId,
                status = status
            )
        ) //接收者和发送者不需要切换

        if(status!=1) fragments.add(WxAudioChatFragment.getInstance(sendId, this@WxChatActivity.recycleId,status)) //接收者和发送者不需要切换

        // Media starts registered on the first fragment, matching the pager's starting page 0.
        if(status!=1) (fragments[1] as WxAudioChatFragment).unregistMeida()
        (fragments[0] as WxAllChatFragment).registMedia()


        findViewById<ViewPager>(R.id.viewPage).adapter = object : FragmentStatePagerAdapter(supportFragmentManager, 0) {
            override fun getItem(position: Int) = fragments[position]
            // The count follows status, so it matches the size of fragments built above: 1 when
            // status is 1, else 2.
            override fun getCount() = if(status==1) 1 else 2
        }

        findViewById<ViewPager>(R.id.viewPage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Both tabs are reset first, then the chosen one is highlighted; for example, position
            // 1 with status 0 unregisters media on the all fragment and registers it on the audio
            // fragment.
            override fun onPageSelected(position: Int) {
                initTarbar()
                if (position == 0) {
                    if(status!=1)(fragments[1] as WxAudioChatFragment).unregistMeida()
                    (fragments[0] as WxAllChatFragment).registMedia()

                    findViewById<TextView>(R.id.tvAll).setTextColor(
                        ContextCompat.getColor(
                            this@WxChatActivity,
                            R.color.select_text
                        )
                    )
                    findViewById<View>(R.id.lineSelectAll).visibility = View.VISIBLE
                } else {
                    (fragments[0] as WxAllChatFragment).unregistMeida()
                    if(status!=1)(fragments[1] as WxAudioChatFragment).registMedia()
                    findViewById<TextView>(R.id.tvVideo).setTextColor(
                        ContextCompat.getColor(
                            this@WxChatActivity,
                            R.color.select_text
                        )
                    )
                    findViewById<View>(R.id.lineSelectVideo).visibility = View.VISIBLE
                }
            }
        })

        // Tab clicks only change the page; a real page change reaches onPageSelected, which
        // recolours the tabs and swaps media registration.
        findViewById<LinearLayout>(R.id.linearAll).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPage).setCurrentItem(0, false)
        }
        findViewById<LinearLayout>(R.id.linearVideo).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPage).setCurrentItem(1, false)
        }
    }

    /**
     * Applies the same tab-bar visibility rule as initView and clears the highlight from both
     * tabs; callers then colour the selected tab themselves.
     */
    private fun initTarbar() {

        if(status==1){
            findViewById<LinearLayout>(R.id.layout_tab).visibility= View.GONE
        }else{
            findViewById<LinearLayout>(R.id.layout_tab).visibility= View.VISIBLE
        }

        findViewById<TextView>(R.id.tvAll).setTextColor(ContextCompat.getColor(this, R.color.c_222222))
        findViewById<View>(R.id.lineSelectAll).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tvVideo).setTextColor(ContextCompat.getColor(this, R.color.c_222222))
        findViewById<View>(R.id.lineSelectVideo).visibility = View.INVISIBLE
    }

    var msgId: String? = null
    /**
     * msgId is replaced only when the new intent carries MSG_ID; otherwise the previous value is
     * reused.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.getStringExtra(MSG_ID)?.let { it ->
            msgId = it
        }
        // Highlights the first tab, to match the rebuilt list where media is registered on the
        // first fragment.
        initTarbar()
        findViewById<TextView>(R.id.tvAll).setTextColor(
            ContextCompat.getColor(
                this@WxChatActivity,
                R.color.select_text
            )
        )
        findViewById<View>(R.id.lineSelectAll).visibility = View.VISIBLE
        // Fresh fragment instances are built, with "1" and "DOWN" passed to the all fragment, and
        // a new adapter is installed so the pager uses them.
        fragments.clear()
        fragments.add(
            WxAllChatFragment.getInstance(
                sendId,
                recycleId, msgId, "1", "DOWN", status
            )
        ) //接收者和发送者不需要切换
        if(status!=1) {
            fragments.add(
                WxAudioChatFragment.getInstance(
                    sendId,
                    recycleId, status
                )
            ) //接收者和发送者不需要切换
        }
        if(status!=1) (fragments[1] as WxAudioChatFragment).unregistMeida()
        (fragments[0] as WxAllChatFragment).registMedia()


        findViewById<ViewPager>(R.id.viewPage).adapter = object : FragmentStatePagerAdapter(supportFragmentManager, 0) {
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = if(status==1) 1 else 2
        }
    }


    /**
     * Intent extra keys, read here and also written into the intent that opens SearchMsgActivity.
     */
    companion object {
        const val IS_ENTERPRISE_WE_CHAT_RECORD = "IS_ENTERPRISE_WE_CHAT_RECORD"
        val SEND_ID = "SEND_ID"
        val RECYCLE_ID = "RECYCLE_ID"
        val MSG_ID = "MSG_ID"
    }
}
