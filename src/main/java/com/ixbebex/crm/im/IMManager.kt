package com.ixbebex.crm.im

import android.content.Context
import android.net.Uri
import android.util.Log
import com.ixbebex.commonlibrary.network.AppInfo
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.crm.im.rebuildkit.ConnectSuccess
import io.rong.imkit.RongIM
import io.rong.imkit.model.GroupUserInfo
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.UserInfo
import org.greenrobot.eventbus.EventBus

/**
 * The app's side of the IM client: its set-up (the IM relay is the app's server), connecting the
 * logged-in user with the login's IM token, and the names and portraits the kit shows.
 */
class IMManager private constructor() {

    fun init(context: Context) {
        RongIMClient.setServerInfo(CallBack.baseUrl, null)
        RongIM.init(context, APP_KEY)
    }

    /**
     * Connects the user of this IM token. Once connected the user is remembered as the IM user
     * (AppInfo), and the sticky ConnectSuccess lets the conversation list load.
     */
    fun connectIM(token: String) {
        RongIM.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String) {
                AppInfo.writeFirstUser(userId)
                EventBus.getDefault().postSticky(ConnectSuccess())
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                Log.e(TAG, "connect failed: $errorCode")
            }

            override fun onTokenIncorrect() {
                Log.e(TAG, "connect failed: the IM token was refused")
            }
        })
    }

    fun getCurrentId(): String? = RongIM.getInstance().currentUserId

    fun updateUserInfoCache(userId: String?, name: String?, portraitUri: Uri?) {
        RongIM.getInstance().refreshUserInfoCache(UserInfo(userId, name, portraitUri))
    }

    fun updateGroupInfoCache(groupId: String?, name: String?, portraitUri: Uri?) {
        RongIM.getInstance().refreshGroupInfoCache(Group(groupId, name, portraitUri))
    }

    fun updateGroupMemberInfoCache(groupId: String?, userId: String?, nickname: String?) {
        RongIM.getInstance().refreshGroupUserInfoCache(GroupUserInfo(groupId, userId, nickname))
    }

    /** Removes the conversation from the list together with all of its messages. */
    fun clearConversationAndMessage(targetId: String?, type: Conversation.ConversationType) {
        RongIMClient.getInstance().cleanHistoryMessages(type, targetId, 0, true, null)
        RongIMClient.getInstance().removeConversation(type, targetId, null)
    }

    companion object {
        private const val TAG = "IMManager"

        /** The IM relay keeps no per-app data, so the key names nothing there. */
        private const val APP_KEY = ""

        private val instance: IMManager by lazy { IMManager() }

        @JvmStatic
        fun getInstance(): IMManager = instance
    }
}
