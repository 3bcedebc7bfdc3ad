package com.ixbebex.crm.im.rebuildkit

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixbebex.commonlibrary.network.AppInfo
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.entity.ClickIM
import com.ixbebex.crm.entity.MessageCount
import com.ixbebex.crm.im.viewmodel.ImViewModel

import io.rong.imkit.RongIM
import io.rong.imkit.model.Event
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.push.RongPushClient

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConversationListFragment : Fragment() {

    lateinit var linearNoFriend: LinearLayout
    lateinit var fragmentView: View
    lateinit var recyeleView: RecyclerView
    lateinit var smartRefresh: SmartRefreshLayout
    var getOffLineMessage:Boolean = false
    private var isLoadMore:Boolean = false
    private var timestamp:Long = 0
    val conversationResult = mutableListOf<Conversation>()
    val newMessageResult = mutableListOf<Message>()
    private val handler = Handler()
    val linearLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(context) }
    val conversationListViewModel: ConversationListViewModel by lazy {
        ViewModelProvider(this).get(
            ConversationListViewModel::class.java
        )
    }

    lateinit var adapter: ConversationListAdapter

    private var progress = 0
    private var dialogCreateTime: Long = 0
    private var dialog: InitLoadingDialog? = null

    fun showLoadingDialog(msg: String) {
        if (dialog != null && (dialog?.dialog == null || dialog?.dialog!!.isShowing)) {
            return
        }
        dialogCreateTime = System.currentTimeMillis()
        dialog = InitLoadingDialog()
        dialog!!.setLoadingInformation(msg)
        dialog?.show(childFragmentManager, "loading_dialog")
    }

    @JvmOverloads
    fun dismissLoadingDialog(runnable: Runnable? = null) {
        if (dialog == null || dialog!!.dialog == null || !dialog!!.dialog!!.isShowing) {
            return
        }
        if (System.currentTimeMillis() - dialogCreateTime < 500) {
            handler.postDelayed(
                {
                    runnable?.run()
                    if (dialog != null) {
                        dialog!!.dismiss()
                        dialog = null
                    }
                }, 1000
            )
            return
        }
        dialog!!.dismiss()
        dialog = null
        runnable?.run()
    }

    internal val imViewModel: ImViewModel by lazy {
        ViewModelProvider(this).get(ImViewModel::class.java)
    }

    val conversationArray = arrayOf(
        Conversation.ConversationType.GROUP,
        Conversation.ConversationType.PUBLIC_SERVICE,
        Conversation.ConversationType.APP_PUBLIC_SERVICE,
        Conversation.ConversationType.DISCUSSION,
        Conversation.ConversationType.PRIVATE
    )
    var isNewMessage = false
    internal var mPopupWindowList: PopupWindowList? = null
    private val pageSize: Int = 20


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView =
            inflater.inflate(R.layout.conversation_list_fragment, container, false)!!
        initView()

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initModel()
    }

    private fun initView() {
        recyeleView = fragmentView.findViewById(R.id.recycler_view)
        smartRefresh = fragmentView.findViewById(R.id.smart_refresh)
        linearNoFriend = fragmentView.findViewById(R.id.linear_no_friend)
        recyeleView.itemAnimator?.addDuration = 0
        recyeleView.itemAnimator?.changeDuration = 0
        recyeleView.itemAnimator?.moveDuration = 0
        recyeleView.itemAnimator?.removeDuration = 0
        recyeleView.layoutManager = linearLayoutManager
        linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        adapter = ConversationListAdapter(conversationResult, context)
        adapter.setOnClickListener { _, index ->
            RongIM.getInstance().startConversation(activity, conversationResult[index].conversationType, conversationResult[index].targetId, "")
            conversationResult[index].unreadMessageCount = 0
            conversationResult[index].mentionedCount = 0
            adapter.notifyItemChanged(index, "CLEAR_UNREAD")
            adapter.notifyItemChanged(index, "REFRESH_MESSAGE")
        }
        adapter.setOnLongClickListener { view, position ->
            showConversationDialog(conversationResult[position], view)
            true
        }
        recyeleView.adapter = adapter

        smartRefresh.setEnableRefresh(false)
        smartRefresh.setEnableLoadMore(false)

        val userId = RongIM.getInstance().currentUserId
        if (!AppInfo.isFirstUser(userId)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
            io.rong.eventbus.EventBus.getDefault().register(this)
        }
    }

    private fun initModel() {
        imViewModel.isTopLiveData().observe(viewLifecycleOwner, InitModelObserver.instance)
        conversationListViewModel.liveData.observe(viewLifecycleOwner, Observer { result ->
            progress++
            if (progress < 100) {
                dialog?.setInfo("正在获取数据..." + progress + "%")
            }
            if (result.status == Status.SUCCESS) {
                val data = result.data
                if (data == 2) {
                    dismissLoadingDialog()
                    val userId = RongIM.getInstance().currentUserId
                    AppInfo.writeFirstUser(userId)
                    try {
                        org.greenrobot.eventbus.EventBus.getDefault().register(this)
                        io.rong.eventbus.EventBus.getDefault().register(this)
                    } catch (e: Exception) {
                    }
                    initConversationList()
                }
            }
            if (result.status == Status.ERROR) {
                dismissLoadingDialog()
            }
        })
        imViewModel.initTopLiveData.observe(viewLifecycleOwner, ConversationSyncObserver(this))
        imViewModel.initTop()
    }



    override fun onDestroyView() {
        super.onDestroyView()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        io.rong.eventbus.EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(message: Message) {
        conversationResult.forEach {
            if (it.targetId == message.targetId) {
                it.draft = ""
            }
        }
        if (isNewMessage) {
            refreshListForMessage(message)
            Log.e("ConvListLog", "Rong onEventMainThread refreshListForMessage")
        }else {
            newMessageResult.add(message)
            Log.e("ConvListLog", "Rong onEventMainThread addMessageResult" + newMessageResult.size)
        }
    }
    fun onEventMainThread(message: Event.ConversationRemoveEvent) {
        val targerId = message.targetId
        val type = message.type
        delConversation(targerId, type)
    }
    fun onEventMainThread(event: Event.SyncReadStatusEvent) {
        val targetId = event.targetId
        var i = 0
        for (conversation in conversationResult) {
            if (conversation.targetId == targetId) {
                conversation.unreadMessageCount = 0
                adapter.notifyItemChanged(i, "CLEAR_UNREAD")
            }
            i++
        }
        getUnreadCount()
        Log.e("SyncReadStatusEvent", "=======同步消息接受========")
    }
    fun onEventMainThread(event: Event.ReadReceiptEvent) {
        val message = event.message
        val targetId = message.targetId
        var i = 0
        for (conver in conversationResult) {
            if (conver.targetId == targetId) {
                conversationResult[i].sentStatus = Message.SentStatus.READ
                adapter.notifyItemChanged(i, "READ_TAG")
            }
            i++
        }
    }
    fun onEventMainThread(event: Event.RemoteMessageRecallEvent) {
        val message = Message.obtain(
            event.targetId,
            event.conversationType,
            event.recallNotificationMessage
        )
        if (isNewMessage) {
            refreshListForMessage(message)
        }else {
            newMessageResult.add(message)
            getUnreadCount()
        }
    }
    fun onEventMainThread(event: Event.MessageDeleteEvent) {
        val messageIds = event.messageIds
        refreshDelConversation(messageIds)
    }
    fun onEventMainThread(event: Event.MessagesClearEvent) {
        val targetId = event.targetId
        val type = event.type
        clearConversation(targetId, type)
    }
    fun onEventMainThread(event: Event.DraftEvent) {
        var i = 0
        for (conver in conversationResult) {
            if (conver.targetId == event.targetId) {
                conver.draft = event.content

                // 记录当前可见的第一个item
                val firstVisibile = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                // 记录当前可见的第一个item的顶部位置和顶部留有的空间位置
                var firsetViewTop = 0

                if (firstVisibile >= 0) {
                    val firstViewObject = linearLayoutManager.findViewByPosition(firstVisibile)
                    firsetViewTop =
                        linearLayoutManager.getDecoratedTop(firstViewObject!!) - linearLayoutManager.getTopDecorationHeight(
                            firstViewObject
                        )
                }
                adapter.notifyItemChanged(i, "REFRESH_MESSAGE")
                adapter.moveToTop(i)
                if (firstVisibile >= 0) {
                    linearLayoutManager.scrollToPositionWithOffset(firstVisibile, firsetViewTop)
                }
                return
            }
            i++
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageCount: MessageCount) {
        if (messageCount.count != 0) {
            val emptyView = view?.findViewById<LinearLayout>(R.id.linear_no_friend)
            emptyView?.visibility = View.GONE
        } else {
            val emptyView = view?.findViewById<LinearLayout>(R.id.linear_no_friend)
            emptyView?.visibility = View.VISIBLE
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updateUserInfoEvent: UpdateUserInfoEvent) {
        var index = 0
        for (conversation in conversationResult) {
            if (updateUserInfoEvent.userId == conversation.targetId) {
                adapter.notifyItemChanged(index, "REFRESH_TITLE")
            }
            index++
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updateGroupInfo: UpdateGroupInfoEvent) {
        var index = 0
        for (conversation in conversationResult) {
            if (updateGroupInfo.gid == conversation.targetId) {
                adapter.notifyItemChanged(index, "REFRESH_TITLE")
            }
            index++
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updateGroupMemberInfo: UpdateGroupMemberInfoEvent) {
        var i = 0
        for (conversation in conversationResult) {
            if (updateGroupMemberInfo.gid == conversation.targetId) {
                adapter.notifyItemChanged(i, "REFRESH_USER")
            }
            i++
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(status: String) {
        "SUBSCRIBE_MESSAGE_OK" == status
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(clearSubMessage: ClearSubMessage) {
        var i = 0
        for (conversation in conversationResult) {
            if (conversation.targetId == "092460095" || conversation.targetId == "298516221") {
                RongIMClient.getInstance().clearMessagesUnreadStatus(
                    conversationResult[i].conversationType,
                    conversationResult[i].targetId,
                    null
                )
                conversationResult[i].unreadMessageCount = 0
                adapter.notifyItemChanged(i, "unread")
                break
            }
            i++
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MuteEvent) {
        var i = 0
        for (conver in conversationResult) {
            if (conver.targetId == event.targerId) {
                conver.notificationStatus = event.status
                adapter.notifyItemChanged(i, "unread")
                break
            }
            i++
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(clearUnread: ClearUnread) {
        var i = 0
        for (conver in conversationResult) {
            if (clearUnread.targerId == conver.targetId) {
                conver.unreadMessageCount = 0
                adapter.notifyItemChanged(i, "CLEAR_UNREAD")
            }
            i++
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(conversationTopEvent: ConversationTopEvent) {
        if (conversationTopEvent.isTop) {
            var sorge: Conversation? = null
            for (conver in conversationResult) {
                if (conver.targetId == conversationTopEvent.targerId) {
                    sorge = conver
                    break
                }
            }
            if (sorge != null) {
                if (sorge.isTop) return
            }
            RongIMClient.getInstance().setConversationToTop(
                conversationTopEvent.conversationType, conversationTopEvent.targerId, true, true,
                MessageEventCallback(this, sorge, conversationTopEvent)
            )
        } else {
            var holden: Conversation? = null
            for (conver in conversationResult) {
                if (conver.targetId == conversationTopEvent.targerId) {
                    holden = conver
                    break
                }
            }
            if (holden != null) {
                if (holden.isTop) {
                    RongIMClient.getInstance().setConversationToTop(
                        conversationTopEvent.conversationType, conversationTopEvent.targerId,
                        false, false,
                        object : RongIMClient.ResultCallback<Boolean>() {
                            override fun onSuccess(aBoolean: Boolean?) {
                                topConversation(conversationTopEvent.targerId, true)
                            }
                            override fun onError(errorCode: RongIMClient.ErrorCode) {
                                Log.d("", "")
                            }
                        }
                    )
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(refreshSendMessageStatus: RefreshSendMessageStatus) {
        var i = 0
        for (conver in conversationResult) {
            if (conver.targetId == refreshSendMessageStatus.targerId) {
                conver.sentStatus = refreshSendMessageStatus.sentStatus
                adapter.notifyItemChanged(i, "REFRESH_MESSAGE")
                adapter.notifyItemChanged(i, "READ_TAG")
            }
            i++
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(newMessageEvent: NewMessageEvent) {

        val message = newMessageEvent.message
        if (newMessageEvent.left == 0 && !newMessageEvent.hasPackage && newMessageEvent.offline) {
            Log.e("ConvListLog", "离线消息接受完毕")
            isNewMessage = false
            isLoadMore = false
            Handler().postDelayed(
                {
                    initConversationList()
                },
                500
            )
        }

        if (!newMessageEvent.offline) {
            Log.e("ConvListLog", "离线消息接受完毕, 在线消息接受")
            if (isNewMessage) {
                refreshListForMessage(message)
            }else {
                newMessageResult.add(message)
                Log.e("ConvListLog", "onMessageEvent addMessageResult" + newMessageResult.size)
            }
            distuRbsubConveration()
            getUnreadCount()
        }
    }

    internal fun getUnreadCount() {
        RongIMClient.getInstance().getUnreadCount(conversationArray, false, UnreadCountCallback())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(conversationDartfEvent: ConversationDartfEvent) {
        saveDarft(conversationDartfEvent.dartf, conversationDartfEvent.targerId)
    }

    private fun saveDarft(darf: String, targetId: String) {
        var i = 0
        for (conversation in conversationResult) {
            if (conversation.targetId == targetId) {
                conversation.draft = darf
                adapter.notifyItemChanged(i, "REFRESH_MESSAGE")
            }
            i++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(connectSuccess: ConnectSuccess) {
        isLoadMore = false
        isNewMessage = false
        val userId = RongIM.getInstance().currentUserId
        if (!AppInfo.isFirstUser(userId)) {
            Log.e("ConvListLog", "connect SUCCESS")
            initConversationList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(delConversationEvent: DelConversationEvent) {
        var position = -1
        var j = 0
        for (conversation in conversationResult) {
            if (conversation.targetId == delConversationEvent.targerId) {
                position = j
            }
            j++
        }
        if (position != -1) {
            conversationResult.removeAt(position)
            adapter.notifyItemRemoved(position)
            adapter.notifyItemRangeChanged(0, conversationResult.size, "REBIND_CLICK")
        }
        getUnreadCount()
    }

    private fun clearConversation(targerId: String, type: Conversation.ConversationType) {
        RongIMClient.getInstance().getConversation(type, targerId, object : RongIMClient.ResultCallback<Conversation?>() {
            override fun onSuccess(p0: Conversation?) {
                if (p0 != null) {
                    var j = 0
                    for (conversation in conversationResult) {
                        if (conversation.targetId == targerId) {
                            conversationResult[j] = p0
                            adapter.notifyItemChanged(j, "REFRESH_MESSAGE")
                            adapter.notifyItemChanged(j, "REFRESH_TIME")
                        }
                        j++
                    }
                }
                getUnreadCount()
            }
            override fun onError(p0: RongIMClient.ErrorCode?) {
            }
        })

    }

    /**
     * 删除消息后刷新对应会话
     */
    private fun refreshDelConversation(messageIds: MutableList<Int>) {
        var j = 0
        for (conversation in conversationResult) {
            if (messageIds.contains(conversation.latestMessageId)) {
                val changeCon = conversationResult[j]
                RongIMClient.getInstance().getConversation(changeCon.conversationType, changeCon.targetId, object : RongIMClient.ResultCallback<Conversation?>() {
                    override fun onSuccess(p0: Conversation?) {
                        if (p0 != null) {
                            var j = 0
                            for (conversation in conversationResult) {
                                if (conversation.targetId == p0.targetId) {
                                    conversationResult[j] = p0
                                    adapter.notifyItemChanged(j, "REFRESH_MESSAGE")
                                    adapter.notifyItemChanged(j, "REFRESH_TIME")
                                    adapter.notifyItemChanged(j, "READ_TAG")
                                }
                                j++
                            }
                        }
                        getUnreadCount()
                    }

                    override fun onError(p0: RongIMClient.ErrorCode?) {
                    }
                })
            }
            j++
        }
    }
    /**
     * 发来新消息时刷新界面
     */
    private fun refreshListForMessage(message: Message) {
        val targerId = message.targetId
        var conver: Conversation.ConversationType? = null
        for (conver2 in conversationArray) {
            if (conver2 == message.conversationType) {
                conver = conver2
                break
            }
        }
        if (conver != null) {
            RongIMClient.getInstance().getConversation(message.conversationType, targerId, object : RongIMClient.ResultCallback<Conversation?>() {
                override fun onSuccess(p0: Conversation?) {
                    if (p0 != null) {
                        var topCount = 0
                        var i = 0
                        for (conversation in conversationResult) {
                            if (conversation.isTop) {
                                topCount++
                            }
                            if (targerId == conversation.targetId) {
                                conversationResult[i] = p0
                                adapter.notifyItemChanged(i, "unread")
                                adapter.notifyItemChanged(i, "REFRESH_MESSAGE")
                                adapter.notifyItemChanged(i, "REFRESH_TIME")
                                adapter.notifyItemChanged(i, "READ_TAG")

                                // 记录当前可见的第一个item
                                val firstVisibile = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                                // 记录当前可见的第一个item的顶部位置和顶部留有的空间位置
                                var firsetViewTop = 0
                                if (firstVisibile >= 0) {
                                    val firstViewObject = linearLayoutManager.findViewByPosition(firstVisibile)
                                    firsetViewTop = linearLayoutManager.getDecoratedTop(firstViewObject!!) - linearLayoutManager.getTopDecorationHeight(firstViewObject)
                                }
                                adapter.moveToTop(i)
                                if (firstVisibile >= 0) {
                                    linearLayoutManager.scrollToPositionWithOffset(firstVisibile, firsetViewTop)
                                }
                                Log.e("ConvListLog", "走到我这一步了")
                                return
                            }
                            i++
                        }

                        Log.e("ConvListLog", "走到我这第二步了")
                        val size = conversationResult.size
                        for (index in topCount until size) {
                            if (p0.sentTime > conversationResult[index].sentTime) {
                                addConversation(index, p0)
                                // 记录当前可见的第一个item
                                val firstVisibile = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                                // 记录当前可见的第一个item的顶部位置和顶部留有的空间位置
                                var firsetViewTop = 0
                                if (firstVisibile >= 0) {
                                    val firstViewObject = linearLayoutManager.findViewByPosition(firstVisibile)
                                    firsetViewTop = linearLayoutManager.getDecoratedTop(firstViewObject!!) - linearLayoutManager.getTopDecorationHeight(firstViewObject)
                                }
                                adapter.notifyItemInserted(index)
                                adapter.notifyItemRangeChanged(0, conversationResult.size, "REBIND_CLICK")
                                if (firstVisibile >= 0) {
                                    linearLayoutManager.scrollToPositionWithOffset(firstVisibile, firsetViewTop)
                                }
                                return
                            }
                        }
                        addConversation(conversationResult.size, p0)
                        // 记录当前可见的第一个item
                        val firstVisibile = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                        // 记录当前可见的第一个item的顶部位置和顶部留有的空间位置
                        var firsetViewTop = 0
                        if (firstVisibile >= 0) {
                            val firstViewObject = linearLayoutManager.findViewByPosition(firstVisibile)
                            firsetViewTop = linearLayoutManager.getDecoratedTop(firstViewObject!!) - linearLayoutManager.getTopDecorationHeight(firstViewObject)
                        }
                        adapter.notifyItemInserted(conversationResult.size - 1)
                        adapter.notifyItemRangeChanged(0, conversationResult.size, "REBIND_CLICK")
                        if (firstVisibile >= 0) {
                            linearLayoutManager.scrollToPositionWithOffset(firstVisibile, firsetViewTop)
                        }
                    }
                    getUnreadCount()
                }

                override fun onError(p0: RongIMClient.ErrorCode?) {
                    Log.d("", "")
                }
            })
        }
        getUnreadCount()
    }

    private fun refreshUnreadMessage(message: Message) {
        val targerId = message.targetId
        var conver: Conversation.ConversationType? = null
        for (conver2 in conversationArray) {
            if (conver2 == message.conversationType) {
                conver = conver2
                break
            }
        }
        if (conver != null) {
            RongIMClient.getInstance().getConversation(message.conversationType, targerId, object : RongIMClient.ResultCallback<Conversation?>() {
                override fun onSuccess(p0: Conversation?) {
                    if (p0 != null) {
                        var topCount = 0
                        var i = 0
                        for (conversation in conversationResult) {
                            if (conversation.isTop) {
                                topCount++
                            }
                            if (targerId == conversation.targetId) {
                                conversationResult[i] = p0
                                Log.e("ConvListLog", "走到我这一步了")
                                return
                            }
                            i++
                        }

                        Log.e("ConvListLog", "走到我这第二步了")
                        addConversation(topCount, p0)
                    }
                    getUnreadCount()
                }

                override fun onError(p0: RongIMClient.ErrorCode?) {
                }
            })
        }
    }
    /**
     * 获取当前所有会话
     */
    private fun initConversationList() {
        Log.e("ConvListLog", "userId=" + RongIMClient.getInstance().currentUserId)
        timestamp = (if (isLoadMore) timestamp else 0)
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>?) {
                conversationResult.clear()
                if (conversations != null) {
                    Log.d("ConvListLog==>", "getConversationList")
                    conversationResult.addAll(conversations)
                }
                if (newMessageResult.isNotEmpty()) {
                    for(i in newMessageResult) {
                        refreshUnreadMessage(i)
                    }
                }
                if (conversationResult.isEmpty()) {
                    Log.e("ConvListLog", "conversationResult.isEmpty()")
                    isNewMessage = true
                    adapter.notifyDataSetChanged1()
                    smartRefresh.finishLoadMore()
                } else {
                    isNewMessage = true
                    adapter.notifyDataSetChanged1()
                    smartRefresh.finishLoadMore()
                    Log.e("ConvListLog", "initOver")
                }
                conversationListViewModel.getInitTop()
                getUnreadCount()
            }

            override fun onError(e: RongIMClient.ErrorCode?) {
                Log.e("ConvListLog", "conversationError$e")
                smartRefresh.finishLoadMore()
            }
        }, *conversationArray)
        distuRbsubConveration()
    }
    private fun distuRbsubConveration() {
        RongIMClient.getInstance().setConversationNotificationStatus(
            Conversation.ConversationType.PRIVATE,
            "298516221",
            Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
            object : RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                override fun onSuccess(notificationStatus: Conversation.ConversationNotificationStatus?) {
                    getUnreadCount()
                }
                override fun onError(e: RongIMClient.ErrorCode?) {
                }
            }
        )
        RongIMClient.getInstance().setConversationNotificationStatus(
            Conversation.ConversationType.PRIVATE,
            "092460095",
            Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
            object : RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                override fun onSuccess(notificationStatus: Conversation.ConversationNotificationStatus?) {
                    getUnreadCount()
                }
                override fun onError(e: RongIMClient.ErrorCode?) {
                }
            }
        )
    }

    /**
     * 在线消息会话框，长按
     */
    private fun showConversationDialog(mConversation: Conversation, view: View) {
        if (mConversation.targetId == "298516221" || mConversation.targetId == "092460095") {
            return
        }
        showPopWindows(mConversation, view)
    }

    internal fun topConversation(targetId: String, isTop: Boolean) {
        var i = 0
        for (conversation in conversationResult) {
            if (conversation.targetId != targetId) {
                i++
                continue
            }
            if (isTop) {
                // 记录当前可见的第一个item
                val firstVisibile = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                // 记录当前可见的第一个item的顶部位置和顶部留有的空间位置
                var firsetViewTop = 0
                if (firstVisibile >= 0) {
                    val firstViewObject = linearLayoutManager.findViewByPosition(firstVisibile)
                    firsetViewTop = linearLayoutManager.getDecoratedTop(firstViewObject!!) - linearLayoutManager.getTopDecorationHeight(firstViewObject)
                }
                adapter.cancleToTop(i)
                if (firstVisibile >= 0) {
                    linearLayoutManager.scrollToPositionWithOffset(firstVisibile, firsetViewTop)
                }
            }else {
                // 记录当前可见的第一个item
                val firstVisibile = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                // 记录当前可见的第一个item的顶部位置和顶部留有的空间位置
                var firsetViewTop = 0
                if (firstVisibile >= 0) {
                    val firstViewObject = linearLayoutManager.findViewByPosition(firstVisibile)
                    firsetViewTop = linearLayoutManager.getDecoratedTop(firstViewObject!!) - linearLayoutManager.getTopDecorationHeight(firstViewObject)
                }
                adapter.goToTop(i)
                if (firstVisibile >= 0) {
                    linearLayoutManager.scrollToPositionWithOffset(firstVisibile, firsetViewTop)
                }
            }
            break
        }
    }

    private fun delConversation(targetId: String, conversationType: Conversation.ConversationType) {
        RongIMClient.getInstance().removeConversation(conversationType, targetId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(p0: Boolean?) {
                var position = -1
                var i = 0
                for (conversation in conversationResult) {
                    if (conversation.targetId == targetId) {
                        position = i
                    }
                    i++
                }

                if (position != -1) {
                    conversationResult.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    adapter.notifyItemRangeChanged(0, conversationResult.size, "REBIND_CLICK")
                }
                getUnreadCount()
            }
            override fun onError(p0: RongIMClient.ErrorCode?) {
            }
        })
    }

    private fun makeDConversation(parcel: Conversation, isAtyou: Boolean): DConversation {
        return DConversation(isAtyou, parcel)
    }
    fun searchUnReadConversation() {
        if (!conversationResult.isEmpty()) {
            val currentPos = linearLayoutManager.findFirstVisibleItemPosition()
            val currentpView = linearLayoutManager.findViewByPosition(currentPos)
            if (!recyeleView.canScrollVertically(1)) {
                recyeleView.scrollToPosition(0)
            }else {
                for( i in currentPos + 1 until conversationResult.size) {
                    if (conversationResult[i].unreadMessageCount != 0) {
                        val firsetViewTop =
                            linearLayoutManager.getDecoratedTop(currentpView!!) - linearLayoutManager.getTopDecorationHeight(
                                currentpView
                            )
                        linearLayoutManager.scrollToPositionWithOffset(i, firsetViewTop)
                        return
                    }
                }
                recyeleView.scrollToPosition(0)
            }
        }
    }
    /**
     * 长按会话弹出的菜单
     */
    private fun showPopWindows(sorge: Conversation, view: View) {
        val popList = mutableListOf<String>()
        if (sorge.isTop) {
            popList.add("取消置顶             ")
        }else {
            popList.add("置顶聊天             ")
        }
        if (sorge.targetId != "161469281" && sorge.targetId != "497668409") {
            popList.add("删除该聊天                 ")
        }
        if (mPopupWindowList == null)
            mPopupWindowList = PopupWindowList(view.context)
        mPopupWindowList!!.setPopupWindowHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindowList!!.setAnchorView(view)
        mPopupWindowList!!.setItemData(popList)
        mPopupWindowList!!.setModal(true)
        mPopupWindowList!!.show()
        mPopupWindowList!!.setOnItemClickListener(
            ItemClickListener(this, sorge)
        )
    }
    /**
     * 置顶聊天操作
     */
    private fun actionTop(conversationType: Conversation.ConversationType, targetId: String, topStatus: Boolean) {
        RongIMClient.getInstance().setConversationToTop(
            conversationType, targetId, !topStatus,
            object : RongIMClient.ResultCallback<Boolean>() {
                override fun onSuccess(aBoolean: Boolean?) {
                    topConversation(targetId, topStatus)
                    if (topStatus) {
                        val dbmannger = DBmannger.getInstance(context!!)
                        val topDao = dbmannger.topDao
                        topDao?.insertUser(TopEntity(targetId, 1, 0, if (conversationType == Conversation.ConversationType.PRIVATE) 1 else 0))
                    }else {
                        val dbmannger = DBmannger.getInstance(context!!)
                        val topDao = dbmannger.topDao
                        topDao?.insertUser(TopEntity(targetId, 0, 0, if (conversationType == Conversation.ConversationType.PRIVATE) 1 else 0))
                    }
                    imViewModel.setIsTopLiveData(conversationType, targetId, !topStatus)
                }

                override fun onError(e: RongIMClient.ErrorCode?) {
                }
            }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(actionTopEntity: ActionTop) {
        actionTop(actionTopEntity.conversationType, actionTopEntity.targerId, actionTopEntity.isTop)
    }

    internal fun quitOrDeleteGroup(targetId: String, conversationType: Conversation.ConversationType) {
        val commonDialog = CommonDialog.Builder()
                .setContentMessage("确定是否删除")
                .setButtonText(R.string.seal_clear_chat_message_select_delete, 0)
                .setButtonRightColor(ContextCompat.getColor(context!!, R.color.read_ff))
                .setDialogButtonClickListener(object : CommonDialog.OnDialogButtonClickListener {
                    override fun onPositiveClick(v: View?, bundle: Bundle?) {
                        delConversation(targetId, conversationType)
                        imViewModel.setIsTopLiveData(conversationType, targetId, false)
                    }

                    override fun onNegativeClick(v: View?, bundle: Bundle?) {
                    }
                }).build()
        commonDialog.show(childFragmentManager, null)
    }

    private fun messageFromHistory(messaage: Message) {
        RongIMClient.getInstance().getConversation(messaage.conversationType, messaage.targetId, object : RongIMClient.ResultCallback<Conversation?>() {
            override fun onSuccess(p0: Conversation?) {
                if (p0 != null) {
                    var wqi = 0
                    for (conversation in conversationResult) {
                        if (messaage.targetId == conversation.targetId) {
                            conversationResult[wqi] = p0
                            adapter.notifyItemChanged(wqi, "unread")
                            adapter.notifyItemChanged(wqi, "REFRESH_MESSAGE")
                            adapter.notifyItemChanged(wqi, "REFRESH_TIME")
                            // 记录当前可见的第一个item
                            val firstVisibile = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                            // 记录当前可见的第一个item的顶部位置和顶部留有的空间位置
                            var firsetViewTop = 0
                            if (firstVisibile >= 0) {
                                val firstViewObject = linearLayoutManager.findViewByPosition(firstVisibile)
                                firsetViewTop = linearLayoutManager.getDecoratedTop(firstViewObject!!) - linearLayoutManager.getTopDecorationHeight(firstViewObject)
                            }
                            adapter.moveToTop(wqi)
                            if (firstVisibile >= 0) {
                                linearLayoutManager.scrollToPositionWithOffset(firstVisibile, firsetViewTop)
                            }
                            Log.e("ConvListLog", "走到我这一步了")
                            return
                        }
                        wqi++
                    }
                }
                getUnreadCount()
            }

            override fun onError(p0: RongIMClient.ErrorCode?) {
                TODO("Not yet implemented")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val userId = RongIM.getInstance().currentUserId
        val isFirstUser = AppInfo.isFirstUser(userId)
        if (isFirstUser) {
            showLoadingDialog("正在获取数据...0%")
            conversationListViewModel.initCache()
        }
        RongPushClient.clearAllNotifications(activity)
    }

    fun addConversation(index: Int, con: Conversation) {
        conversationResult.add(index, con)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ClickIM) {
    }

}
