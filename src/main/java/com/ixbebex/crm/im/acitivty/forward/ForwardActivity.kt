package com.ixbebex.crm.im.acitivty.forward

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lxj.xpopup.XPopup
import com.valdato.chat.message.ChangePage
import com.valdato.chat.message.ForwardSend
import com.valdato.chat.message.FrowardSelect
import com.valdato.chat.message.SelectAll
import com.valdato.chat.message.SelectAllSource
import com.valdato.chat.message.SingleFroward
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.commonlibrary.util.imageToBase64
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.im.message.CyShareToDo
import com.ixbebex.crm.im.model.MessageContent
import com.ixbebex.crm.im.model.TargetId
import com.ixbebex.crm.im.service.ConversationInfo
import com.ixbebex.crm.im.viewmodel.ImViewModel
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.addTextChangedListenerEx
import com.ixbebex.crm.viewmodel.AddressListViewModel
import com.ixbebex.crm.viewmodel.WorkViewModel

import io.rong.eventbus.EventBus
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.GIFMessage
import io.rong.message.ImageMessage
import io.rong.message.TextMessage

import kotlinx.android.synthetic.main.forward_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ForwardActivity : BaseTitleActivity() {
    /**
     * Conversations chosen in multi-select mode. onEvent(FrowardSelect) toggles entries by
     * targetId, tvSelectAll clears the list, and onEvent(SelectAllSource) appends whole lists to
     * it.
     */
    val selectSource = mutableListOf<ConversationInfo>()
    /**
     * Messages to forward, copied once from the MESSAGE_LIST extra in onCreate; the list stays
     * empty if that extra is absent.
     */
    val messageList = arrayListOf<Message>()
    /**
     * These view models are lazy and scoped to this activity, so each one is created on its first
     * use in initData.
     */
    val imViewModel: ImViewModel by lazy { ViewModelProvider(this@ForwardActivity).get(ImViewModel::class.java) }
    val workViewModel: WorkViewModel by lazy { ViewModelProvider(this@ForwardActivity).get(WorkViewModel::class.java) }
    val addressListViewModel: AddressListViewModel by lazy { ViewModelProvider(this@ForwardActivity).get(AddressListViewModel::class.java) }

    /**
     * Requests conversations, groups and users, and attaches the success observers. It runs at the
     * end of onCreate, after the pager and its fragments are set up.
     */
    fun initData() {
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(p0: List<Conversation>?) {
                // A null result is ignored, so no conversation info is requested in that case.
                p0?.let {
                    imViewModel.getConversationInfo(p0 as MutableList<Conversation>)
                }
            }

            // Errors are swallowed, and the conversation info simply never loads.
            override fun onError(p0: RongIMClient.ErrorCode?) {
            }

        })
        imViewModel.getGroupList()
        imViewModel.getAllUser("")
        addressListViewModel.getAllUser("", addressListViewModel.allUserLiveData)
        // Both observers close the screen only on SUCCESS; any other status leaves it open and
        // shows nothing.
        imViewModel.forwardMsgLiveData.observe(this@ForwardActivity, Observer {
            if (it.status == Status.SUCCESS) {
                showShortCenterToast("转发成功")
                finish()
            }
        })
        workViewModel.shareToDoLiveData.observe(this@ForwardActivity, Observer {
            if (it.status == Status.SUCCESS) {
                showShortCenterToast("转发成功")
                finish()
            }
        })
    }

    /**
     * Tracks the tvSelectAll toggle and decides whether the next tap posts SelectAll(true) or
     * SelectAll(false).
     */
    var isSelectAll = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forward_activity)
        EventBus.getDefault().register(this@ForwardActivity)
        titleBarTitle.text = "选择一个聊天"
        titleBarRightTxt.text = "多选"
        // Toggles between page 0 (single) and page 1 (multi) and shows the confirm bar only on
        // page 1. From page 2 or 3 the current item is not 0, so a tap goes to page 0 and resets
        // the label to "多选".
        titleBarRightTxt.setOnClickListener {
            if (rcViewPager.currentItem == 0) {
                titleBarRightTxt.text = "单选"
                rcViewPager.setCurrentItem(1, false)
                linearEnsure.visibility = View.VISIBLE
            } else {
                titleBarRightTxt.text = "多选"
                rcViewPager.setCurrentItem(0, false)
                linearEnsure.visibility = View.GONE
            }
        }
        // Pages 0 and 1 close the screen, and pages 2 and 3 step back one page. Going from 3 to 2
        // hides tvSelectAll, and going from 2 to 1 shows it again.
        titleBarLeftLayout.setOnClickListener {
            if (rcViewPager.currentItem == 1 || rcViewPager.currentItem == 0) {
                finish()
            } else {
                rcViewPager.setCurrentItem(rcViewPager.currentItem - 1, false)
                if (rcViewPager.currentItem == 1) {
                    tvSelectAll.visibility = View.VISIBLE
                } else {
                    tvSelectAll.visibility = View.GONE
                }
            }

        }
        intent.getParcelableArrayListExtra<Message>(MESSAGE_LIST)?.let {
            messageList.addAll(it)
        }
        // The order fixes the page indices: 0 single, 1 multi, 2 users, 3 groups. The title
        // handlers and onEvent(ChangePage) rely on these indices.
        fragments.add(SingleForwardFragment())
        fragments.add(MuteleFlowardFragment())
        fragments.add(ForwardSelectUserFragment())
        fragments.add(ForwardSelectGroupFragment())
        // A limit of 4 covers all four pages, so each one stays attached while another is shown.
        rcViewPager.offscreenPageLimit = 4
        // getItem returns the held instances rather than new ones. This lets search() reach the
        // same fragments that the pager displays.
        rcViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

        }
        // The confirm bar starts hidden and appears only when the title button switches to multi
        // select.
        linearEnsure.visibility = View.GONE
        // Opens ForwardDialog with the live selectSource list. Confirming forwards to that same
        // list, so the dialog and the send use the same targets.
        tvEnsure.setOnClickListener {
            XPopup.Builder(this@ForwardActivity)
                    .dismissOnTouchOutside(true)
                    .isClickThrough(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(ForwardDialog(this@ForwardActivity, messageList, selectSource, intent.getBooleanExtra(TODO_MSG, false))
                            .apply {
                                onClick = {
                                    forwardMessage(selectSource)
                                }
                            })
                    .show()
        }
        // The selection is cleared first, so entries appended later by onEvent(SelectAllSource)
        // are not stacked on the previous selection. The count text and the confirm button are not
        // refreshed here.
        tvSelectAll.setOnClickListener {
            selectSource.clear()
            if (!isSelectAll) {
                EventBus.getDefault().post(SelectAll(true))
                isSelectAll = true
                tvSelectAll.text = "全不选"
            } else {
                EventBus.getDefault().post(SelectAll(false))
                isSelectAll = false
                tvSelectAll.text = "全选"
            }
        }
        initData()
        // A search runs only on the IME search action. Returning false lets the keyboard's default
        // handling continue.
        etInput.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(etInput.text.toString())
            }
            false
        }

        // Clearing the box reruns search() with the default key, so the lists reset without
        // pressing search.
        etInput.addTextChangedListenerEx(afterTextChanged = { editable: Editable? ->
            if (editable == null || editable.isEmpty()) {
                search()
            }
        }
        )
    }

    /**
     * Unregistering here pairs with the register call in onCreate, so events stop reaching a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@ForwardActivity)
    }

    /**
     * Property initializers run before onCreate, so this list already exists when onCreate adds
     * the pages to it.
     */
    val fragments = mutableListOf<Fragment>()

    companion object {
        const val MESSAGE_LIST = "MESSAGE_LIST"
        const val TODO_MSG = "TODO_MSG"
    }

    /**
     * Passes the same key to every page type. An exception from one fragment ends the loop for the
     * remaining fragments, and its stack trace is printed instead of crashing the activity.
     */
    private fun search(key: String = "") {
        try {
            for (i in 0 until fragments.size) {
                when (val f = fragments[i]) {
                    is SingleForwardFragment -> {
                        f.searchData(key)
                    }
                    is MuteleFlowardFragment -> {
                        f.searchData(key)
                    }
                    is ForwardSelectUserFragment -> {
                        f.searchData(key)
                    }
                    is ForwardSelectGroupFragment -> {
                        f.searchData(key)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Toggles one conversation by targetId, then recolours the controls and recounts. For example,
     * two private chats and one group give "已选择2人1群组". When the list becomes empty, tvEnsure is
     * disabled but tvSelectNum keeps its last text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: FrowardSelect) {
        var con =
                selectSource.firstOrNull { it.targetId == frowardSelect.conversation.targetId }
        if (con == null) {
            selectSource.add(frowardSelect.conversation)
        } else {
            selectSource.remove(con)
        }
        if (selectSource.isEmpty()) {
            tvEnsure.setTextColor(ContextCompat.getColor(this@ForwardActivity, com.ixbebex.crm.R.color.no_select_text))
            tvEnsure.isEnabled = false
            tvSelectNum.setTextColor(ContextCompat.getColor(this@ForwardActivity, com.ixbebex.crm.R.color.no_select_text))
        } else {
            tvEnsure.setTextColor(ContextCompat.getColor(this@ForwardActivity, com.ixbebex.crm.R.color.select_text))
            tvEnsure.isEnabled = true
            tvSelectNum.setTextColor(ContextCompat.getColor(this@ForwardActivity, com.ixbebex.crm.R.color.select_text))
            var person = 0
            var group = 0
            selectSource.forEach {
                if (it.conversationType == Conversation.ConversationType.GROUP) {
                    group++
                } else {
                    person++
                }
            }
            tvSelectNum.text = "已选择" + person + "人" + group + "群组"
        }
    }

    /**
     * Appends the supplied list without checking targetIds, then updates the controls the same way
     * as the toggle handler. An empty result shows "已选择0人", and any type other than GROUP counts
     * as a person.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: SelectAllSource) {
        selectSource.addAll(frowardSelect.mutableList)
        if (selectSource.isEmpty()) {
            tvEnsure.setTextColor(ContextCompat.getColor(this@ForwardActivity, com.ixbebex.crm.R.color.no_select_text))
            tvEnsure.isEnabled = false
            tvSelectNum.setTextColor(ContextCompat.getColor(this@ForwardActivity, com.ixbebex.crm.R.color.no_select_text))
            tvSelectNum.text = "已选择0人"
        } else {
            tvEnsure.setTextColor(ContextCompat.getColor(this@ForwardActivity, com.ixbebex.crm.R.color.select_text))
            tvEnsure.isEnabled = true
            tvSelectNum.setTextColor(ContextCompat.getColor(this@ForwardActivity, com.ixbebex.crm.R.color.select_text))
            var person = 0
            var group = 0
            selectSource.forEach {
                if (it.conversationType == Conversation.ConversationType.GROUP) {
                    group++
                } else {
                    person++
                }
            }
            tvSelectNum.text = "已选择" + person + "人" + group + "群组"
        }
    }


    /**
     * Lets a fragment open the same confirm dialog as tvEnsure, using the current multi-select
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: ForwardSend) {

        XPopup.Builder(this@ForwardActivity)
                .dismissOnTouchOutside(true)
                .isClickThrough(false)
                .isDestroyOnDismiss(true)
                .asCustom(ForwardDialog(this@ForwardActivity, messageList, selectSource, intent.getBooleanExtra(TODO_MSG, false)).apply {
                    onClick = {
                        forwardMessage(selectSource)
                    }
                })
                .show()
    }

    /**
     * Forwards to the one conversation in the event and leaves selectSource untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(frowardSelect: SingleFroward) {
        XPopup.Builder(this@ForwardActivity)
                .dismissOnTouchOutside(true)
                .isClickThrough(false)
                .isDestroyOnDismiss(true)
                .asCustom(ForwardDialog(this@ForwardActivity, messageList, mutableListOf(frowardSelect.conversation), intent.getBooleanExtra(TODO_MSG, false)).apply {
                    onClick = {
                        forwardMessage(mutableListOf(frowardSelect.conversation))
                    }
                })
                .show()
    }

    /**
     * tvSelectAll is visible only on the multi-select page (index 1).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(changePage: ChangePage) {
        if (changePage.index == 1) {
            tvSelectAll.visibility = View.VISIBLE
        } else {
            tvSelectAll.visibility = View.GONE
        }
        rcViewPager.setCurrentItem(changePage.index, false)
    }

    /**
     * The parameter shadows the selectSource property. Each message becomes a MessageContent by
     * content type, and other types are skipped, so the list can be shorter than messageList. For
     * images, the thumbnail is Base64 encoded when its path exists and otherwise left empty.
     */
    fun forwardMessage(selectSource: MutableList<ConversationInfo>) {
        val list = mutableListOf<MessageContent>()
        messageList.forEach {
            if (it.content is TextMessage) {
                (it.content as TextMessage).let { message ->
                    list.add(MessageContent("", "", "", "", message.content, "", "TEXT", "", ""))
                }
            }
            if (it.content is ImageMessage) {
                (it.content as ImageMessage).let { message ->
                    list.add(MessageContent("", "", "", "", message.thumUri?.path?.let { p -> imageToBase64(p) } ?: "", message.remoteUri.toString(), "IMAGE", "", ""))
                }
            }
            if (it.content is GIFMessage) {
                (it.content as GIFMessage).let { message ->
                    list.add(MessageContent(message.name, "", message.gifDataSize.toString(), "", "", message.remoteUri.toString(), "GIF", message.width.toString(), message.height.toString()))
                }
            }
            if (it.content is CyShareToDo) {
                (it.content as CyShareToDo).let { message ->
                    list.add(MessageContent(message.dataId, content = message.name))
                }
            }

        }
        // Any conversation type other than PRIVATE is sent as GROUP.
        var target = mutableListOf<TargetId>()
        selectSource.forEach {
            if (it.conversationType == Conversation.ConversationType.PRIVATE) {
                target.add(TargetId("PRIVATE", it.targetId))
            } else {
                target.add(TargetId("GROUP", it.targetId))
            }

        }
        // The to-do path joins the target ids, each followed by a comma, so targets A and B give
        // "A,B,". Only the name of the first converted entry is sent, and the result arrives in
        // shareToDoLiveData.
        if (intent.getBooleanExtra(TODO_MSG, false)) {
            val sb = StringBuilder()
            for (s in target) {
                sb.append(s.id)
                sb.append(",")
            }
            this@ForwardActivity.workViewModel.shareToDo(sb.toString(), list.get(0).name)
        } else {
            // Otherwise all converted entries go to every target, and the result arrives in the
            // forwardMsgLiveData observer.
            this@ForwardActivity.imViewModel.forwardMsg(list, target)
        }
    }


}
