/*
 * Owns the IM client's process-wide set-up and is reached through the lazy singleton getInstance.
 * init must run once before connectIM. It points the client at the app's server, starts the kit,
 * registers the app's message types, swaps the input bar's extension module and installs the name
 * and portrait providers. After that, the update*Cache methods push fresh names into the kit's
 * cache, answering lookups the providers left open.
 */
package com.ixbebex.crm.im

import android.content.Context
import android.net.Uri
import android.util.Log
import com.ixbebex.commonlibrary.network.AppInfo
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.crm.im.message.CyAccountShareMessage
import com.ixbebex.crm.im.message.CyGroupApplyMessage
import com.ixbebex.crm.im.message.CyGroupAuthMessage
import com.ixbebex.crm.im.message.CyGroupCommonMessage
import com.ixbebex.crm.im.message.CyGroupCommonMessageProvide
import com.ixbebex.crm.im.message.CyGroupRefreshMessage
import com.ixbebex.crm.im.message.CyGroupRefreshMessageProvide
import com.ixbebex.crm.im.message.CyInvGroupMessage
import com.ixbebex.crm.im.message.CyInvGroupMessageItemProvide
import com.ixbebex.crm.im.message.CyShareToDo
import com.ixbebex.crm.im.message.CyShareToDoProvide
import com.ixbebex.crm.im.message.CySubShareImageMessage
import com.ixbebex.crm.im.message.MemberProtocetMessage
import com.ixbebex.crm.im.message.SealGroupNotificationMessage
import com.ixbebex.crm.im.rebuildkit.ConnectSuccess
import com.ixbebex.crm.im.rebuildkit.DGroupInfoCrash
import com.ixbebex.crm.im.rebuildkit.DGroupInfoProvider
import com.ixbebex.crm.im.rebuildkit.DGroupUserInfoCrash
import com.ixbebex.crm.im.rebuildkit.DUserInfoCrash
import com.ixbebex.crm.im.rebuildkit.DaiernaImContext
import com.ixbebex.crm.im.rebuildkit.setGroupInfoProvider
import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.RongExtensionManager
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
        // Set before RongIM.init so the server is already in place when the client starts.
        RongIMClient.setServerInfo(CallBack.baseUrl, null)
        RongIM.init(context, APP_KEY)
        // Message types are registered right after init and before any connection, so messages of
        // these types that arrive later are parsed into the app's classes.
        registerMessages()
        // The input bar's album picks through Matisse (SealImgPlug) instead of the kit's picker.
        RongExtensionManager.getInstance().extensionModules.filterIsInstance<DefaultExtensionModule>()
            .filter { it !is SealExtensionModule }.forEach { RongExtensionManager.getInstance().unregisterExtensionModule(it) }
        // The unregistering walks a filtered copy of the module list, so removing modules does not
        // alter the list being iterated. The app's module is then registered in their place.
        RongExtensionManager.getInstance().registerExtensionModule(SealExtensionModule())
        initInfoProviders(context)
        IMInfoProvider().init(context)
        DaiernaImContext.init(context)
        DaiernaImContext.initOnReceiveMessage()
    }

    /** The app's own message types and the rows that draw them in the conversation. */
    private fun registerMessages() {
        // All ten types are registered, but only four of them get a row template below.
        listOf(
            CyShareToDo::class.java, CyInvGroupMessage::class.java, CyGroupRefreshMessage::class.java, CyGroupCommonMessage::class.java,
            CyGroupApplyMessage::class.java, CyGroupAuthMessage::class.java, CyAccountShareMessage::class.java,
            CySubShareImageMessage::class.java, MemberProtocetMessage::class.java, SealGroupNotificationMessage::class.java,
        ).forEach { RongIM.registerMessageType(it) }
        RongIM.registerMessageTemplate(CyShareToDoProvide())
        RongIM.registerMessageTemplate(CyInvGroupMessageItemProvide())
        RongIM.registerMessageTemplate(CyGroupRefreshMessageProvide())
        RongIM.registerMessageTemplate(CyGroupCommonMessageProvide())
    }

    /**
     * The kit shows the names and portraits of the app's caches (DUserInfoCrash, DGroupInfoCrash,
     * DGroupUserInfoCrash); what they lack yet is fetched and handed to the kit later.
     */
    private fun initInfoProviders(context: Context) {
        // The true flag lets the kit cache the answers. A cached user with an empty userCode
        // counts as unknown, so the provider returns null instead of a blank name.
        RongIM.setUserInfoProvider({ userId ->
            DUserInfoCrash.instance(context).getUserInfo(userId).takeIf { it.userCode.isNotEmpty() }
                ?.let { UserInfo(it.userCode, it.userName, Uri.parse(it.portraitUri)) }
        }, true)
        // Wraps the group cache so that a Group is always returned, even one with an empty name.
        // The kit-facing provider passed alongside it filters those out.
        val dGroupInfoProvider = object : DGroupInfoProvider {
            override fun getGroupInfo(groupId: String): Group {
                val group = DGroupInfoCrash.instance(context).getGroupInfo(groupId)
                return Group(groupId, group.groupName, Uri.parse(group.portraitUri))
            }
        }
        // A group not cached yet is answered later (refreshGroupInfoCache), so the kit keeps no empty name.
        setGroupInfoProvider(dGroupInfoProvider, RongIM.GroupInfoProvider { groupId ->
            dGroupInfoProvider.getGroupInfo(groupId).takeIf { !it.name.isNullOrEmpty() }
        }, true)
        // The cache is asked with userId first and groupId second, the reverse of the provider's
        // parameters. An empty userCode again gives null.
        RongIM.setGroupUserInfoProvider({ groupId, userId ->
            DGroupUserInfoCrash.instance(context).getGroupMemberInfo(userId, groupId).takeIf { it.userCode.isNotEmpty() }
                ?.let { GroupUserInfo(groupId, userId, it.userName) }
        }, true)
    }

    /**
     * Connects the user of this IM token. Once connected the user is remembered as the IM user
     * (AppInfo), and the sticky ConnectSuccess lets the conversation list load.
     */
    fun connectIM(token: String) {
        // Failures are only logged: neither onError nor onTokenIncorrect retries or tells the
        // caller, and no ConnectSuccess is posted in those cases.
        RongIM.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String) {
                AppInfo.writeFirstUser(userId)
                // Posted sticky, so a conversation list that subscribes after the connection still
                // receives it.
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

    /**
     * Nullable; it reads the kit's current user id as it stands.
     */
    fun getCurrentId(): String? = RongIM.getInstance().currentUserId

    fun updateUserInfoCache(userId: String?, name: String?, portraitUri: Uri?) {
        // Replaces the kit's cached entry for this user. These three update methods are how names
        // missing from the app caches reach the kit.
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
        // History is cleared before the conversation entry is removed. true extends the clearing
        // to the server's copy, and with null callbacks neither outcome is reported.
        RongIMClient.getInstance().cleanHistoryMessages(type, targetId, 0, true, null)
        RongIMClient.getInstance().removeConversation(type, targetId, null)
    }

    companion object {
        private const val TAG = "IMManager"

        /** The IM relay keeps no per-app data, so the key names nothing there. */
        private const val APP_KEY = ""

        /**
         * by lazy is synchronized, so concurrent first calls to getInstance still build a single
         * IMManager. The private constructor leaves getInstance as the only way to obtain one.
         */
        private val manager: IMManager by lazy { IMManager() }

        @JvmStatic
        fun getInstance(): IMManager = manager
    }
}
