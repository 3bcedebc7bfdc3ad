/*
 * Turns Rong IM, Rong call and app-defined message objects into short Spannable texts that
 * describe each message, mostly built from fixed Chinese labels, the message's own fields and user
 * names. The functions keep no state of their own. Several of them compare ids against the current
 * user id from RongIM or RongIMClient, and they look up display names through DGroupUserInfoCrash
 * (group member) and DUserInfoCrash (user). Group notifications are parsed by jsonToBean before
 * being rendered. Group common messages are routed to private helpers by operation. Parse or
 * lookup failures mostly end in an empty SpannableString rather than a thrown exception.
 */
package com.ixbebex.crm.im.rebuildkit

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.R
import com.ixbebex.crm.im.message.CyAccountShareMessage
import com.ixbebex.crm.im.message.CyGroupApplyMessage
import com.ixbebex.crm.im.message.CyGroupAuthMessage
import com.ixbebex.crm.im.message.CyGroupCommonMessage
import com.ixbebex.crm.im.message.CyInvGroupMessage
import com.ixbebex.crm.im.message.CyShareToDo
import com.ixbebex.crm.im.message.CySubShareImageMessage
import com.ixbebex.crm.im.message.MemberProtocetMessage
import com.ixbebex.crm.im.message.SealGroupNotificationMessage
import com.ixbebex.crm.im.model.ContactNotificationMessageData

import io.rong.calllib.RongCallCommon
import io.rong.calllib.message.CallSTerminateMessage
import io.rong.calllib.message.MultiCallEndMessage
import io.rong.imkit.RongIM
import io.rong.imkit.model.GroupNotificationMessageData
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.message.ContactNotificationMessage
import io.rong.message.GroupNotificationMessage
import io.rong.message.RecallNotificationMessage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only an "AcceptResponse" or "Request" operation produces text. Any other operation, or an empty
 * extra, returns an empty string.
 */
fun contactNotificationMessageProvider(content: ContactNotificationMessage, context: Context?): Spannable {
    if (!TextUtils.isEmpty(content.extra)) {
        var msgData: ContactNotificationMessageData? = null
        try {
            // extra is parsed only to see whether a source nickname is present. The text itself
            // comes from string resources or from content.message, never from the parsed data.
            msgData = Gson().fromJson<ContactNotificationMessageData>(
                    content.extra,
                    ContactNotificationMessageData::class.java
            )
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        } finally {
            // This runs in finally, so it also runs after a JsonSyntaxException. In that case
            // msgData is still null and the generic "agree" string is chosen. The returns here
            // decide the result for every path that reaches this block.
            if (msgData != null && !TextUtils.isEmpty(msgData.sourceUserNickname)) {
                if (content.operation == "AcceptResponse") {
                    return SpannableString(context?.getString(R.string.msg_contact_notification_someone_agree_your_request))
                }
            } else {
                if (content.operation == "AcceptResponse") {
                    return SpannableString(context?.getString(R.string.msg_contact_notification_agree_your_request))
                }
            }
            // A "Request" notification shows the raw message text, whether or not extra parsed.
            if (content.operation == "Request") {
                return SpannableString(content.message)
            }
        }
    }
    return SpannableString("")
}

/**
 * Builds GroupNotificationMessageData by hand, copying only the keys that are present. If parsing
 * stops partway, the catch falls through and the fields already set are kept. For example, a bad
 * "timestamp" value leaves the nicknames filled in and both id lists empty.
 */
private fun jsonToBean(data: String): GroupNotificationMessageData {
    val msgData: GroupNotificationMessageData = GroupNotificationMessageData()
    try {
        val `object` = JSONObject(data)

        if (`object`.has("operatorNickname")) {
            msgData.operatorNickname = `object`.getString("operatorNickname")
        }
        if (`object`.has("targetGroupName")) {
            msgData.targetGroupName = `object`.getString("targetGroupName")
        }
        if (`object`.has("timestamp")) {
            msgData.timestamp = `object`.getLong("timestamp")
        }
        if (`object`.has("targetUserIds")) {
            // Ids are appended in array order. The caller relies on this order lining up index by
            // index with targetUserDisplayNames.
            val array: JSONArray = `object`.getJSONArray("targetUserIds")
            var j = 0
            val len = array.length()
            while (j < len) {
                msgData.targetUserIds.add(array.getString(j))
                j++
            }
        }
        if (`object`.has("targetUserDisplayNames")) {
            val array: JSONArray = `object`.getJSONArray("targetUserDisplayNames")
            var i = 0
            val len = array.length()
            while (i < len) {
                msgData.targetUserDisplayNames.add(array.getString(i))
                i++
            }
        }
        if (`object`.has("oldCreatorId")) {
            msgData.oldCreatorId = `object`.getString("oldCreatorId")
        }
        if (`object`.has("oldCreatorName")) {
            msgData.oldCreatorName = `object`.getString("oldCreatorName")
        }
        if (`object`.has("newCreatorId")) {
            msgData.newCreatorId = `object`.getString("newCreatorId")
        }
        if (`object`.has("newCreatorName")) {
            msgData.newCreatorName = `object`.getString("newCreatorName")
        }
        return msgData
    } catch (e: Exception) {
    }

    return msgData
}

/**
 * Renders a group notification by operation: Create, Add, Kicked, Quit, Rename or Dismiss. The
 * operator is named through the group member lookup, and the current user is compared by id to
 * pick the "you" variants. Any other operation, a null data field, or any exception returns an
 * empty string.
 */
fun groupNotificationMessageProvider(groupNotificationMessage: GroupNotificationMessage, context: Context?, targetId: String): Spannable {
    try {
        if (groupNotificationMessage.data == null)
            return SpannableString("")
        val msgData: GroupNotificationMessageData = try {
            jsonToBean(groupNotificationMessage.data)
        } catch (e: Exception) {
            return SpannableString("")
        }
        val operation = groupNotificationMessage.operation
        val sourceId = groupNotificationMessage.operatorUserId
        val currentId = RongIM.getInstance().currentUserId
        // operation_name is the operator's name as a member of group targetId. It is resolved
        // before the operation is known, so every branch uses the same name.
        val operation_name = DGroupUserInfoCrash.instance(context).getGroupMemberInfo(sourceId, targetId).userName
        val targetNames = msgData.targetUserDisplayNames
        val targetIds = msgData.targetUserIds
        var targetUserName: String? = null
        var targetUserNames: String? = null
        var targetId_name: String? = null
        // targetUserNames holds the single target id, not a name. It is only set when there is
        // exactly one target, and the "Add" branch compares it with sourceId.
        if (targetIds != null && targetIds.size == 1)
            targetUserNames = targetIds[0]
        if (targetNames != null) {
            if (targetNames.size == 1) {
                // Each target is named in this order: 你 for the current user, then the group
                // member name, then the user info name, then the display name carried in the
                // message. For example, target u2 with an empty group name and user name "Li"
                // becomes "Li". If both names are empty, it becomes targetNames[0].
                if (targetIds[0] == RongIMClient.getInstance().currentUserId)
                    targetUserName = "你"
                else {
                    val nickName = DGroupUserInfoCrash.instance(context).getGroupMemberInfo(targetIds[0], targetId).userName
                    targetId_name = if (nickName == "") DUserInfoCrash.instance(context).getUserInfo(targetIds[0]).userName else nickName
                    targetUserName = if (targetId_name == "") targetNames[0] else targetId_name
                }
            } else if (targetIds != null && targetIds.size > 1) {
                val sb = StringBuilder()
                var j = 0
                // j walks targetIds and targetNames together, so targetNames[j] is the display
                // name sent for the same id.
                for (id in targetIds) {
                    if (id == RongIMClient.getInstance().currentUserId)
                        sb.append("你")
                    else {
                        val nickName = DGroupUserInfoCrash.instance(context).getGroupMemberInfo(id, targetId).userName
                        targetId_name = if (nickName == "") DUserInfoCrash.instance(context).getUserInfo(targetIds[j]).userName else nickName
                        val name = if (targetId_name == "") targetNames[j] else targetId_name
                        sb.append(name)
                    }
                    sb.append(context!!.getString(R.string.rc_item_divided_string))
                    j++
                }
                val nameStr = sb.toString()
                // Drops the final character of the joined names. With a one-character divider,
                // this removes the divider after the last name. For example, ids [current user,
                // u2] with u2 named Bob end up as 你, the divider, and then Bob.
                targetUserName = nameStr.substring(0, nameStr.length - 1)
            }
        }
        var spannable = SpannableString("")
        when (operation) {
        // 创建群组通知
            "Create" -> {
                val createFmt: String
                if (sourceId != currentId) {
                    createFmt = context!!.getString(R.string.rc_item_created_group, operation_name)
                    spannable = SpannableString(createFmt)
                } else {
                    createFmt = context!!.getString(R.string.rc_item_you_created_group)
                    spannable = SpannableString(createFmt)
                }
            }
        // 邀请成员加入群组通知
            "Add" ->
                try {
                    // When the operator is the only target, the member joined by themselves. The
                    // text is then the operator's name followed by the join string, not an
                    // invitation.
                    if (sourceId == targetUserNames) {
                        val invitationFmt = operation_name + context!!.getString(R.string.rc_item_join_group)
                        spannable = SpannableString(invitationFmt)
                    } else {
                        val invitationFmt: String
                        if (sourceId != currentId) {
                            invitationFmt = context!!.getString(R.string.rc_item_invitation, operation_name, targetUserName)
                            spannable = SpannableString(invitationFmt)
                        } else {
                            invitationFmt = context!!.getString(R.string.rc_item_you_invitation, targetUserName)
                            spannable = SpannableString(invitationFmt)
                        }
                    }
                } catch (e: Exception) {
                }
        // 踢出群组通知
            "Kicked" -> if (targetIds != null)
                // Each target id rewrites spannable, so the last id decides the text. If the
                // current user is a target, the "you were removed" text is kept only when that id
                // comes last. A null targetIds leaves the text empty.
                for (id in targetIds) {
                    if (currentId == id) {
                        val kickFmt = context!!.getString(R.string.rc_item_you_remove_self, operation_name)
                        spannable = SpannableString(kickFmt)
                        continue
                    }
                    val kickFmt: String
                    if (sourceId != currentId) {
                        kickFmt = context!!.getString(R.string.rc_item_remove_group_member, operation_name, targetUserName)
                        spannable = SpannableString(kickFmt)
                    } else {
                        kickFmt = context!!.getString(R.string.rc_item_you_remove_group_member, targetUserName)
                        spannable = SpannableString(kickFmt)
                    }
                }
        // 退出群组通知
            "Quit" -> {
                // Quit and Dismiss append a fixed resource string to the operator's name and have
                // no "you" variant.
                val quitFmt = operation_name + context!!.getString(R.string.rc_item_quit_groups)
                spannable = SpannableString(quitFmt)
            }
        // 群组重命名通知
            "Rename" -> {
                val renameFmt: String
                if (sourceId != currentId) {
                    // The new group name comes from the parsed data, not from the message itself.
                    val result = msgData.targetGroupName
                    renameFmt = context!!.getString(R.string.rc_item_change_group_name, operation_name, result)
                    spannable = SpannableString(renameFmt)
                } else {
                    val result = msgData.targetGroupName
                    renameFmt = context!!.getString(R.string.rc_item_you_change_group_name, result)
                    spannable = SpannableString(renameFmt)
                }
            }
        // 解散群组通知
            "Dismiss" -> {
                val dismissFmt = operation_name + context!!.getString(R.string.rc_item_dismiss_groups)
                spannable = SpannableString(dismissFmt)
            }
        }
        return spannable
    } catch (e: Exception) {
        return SpannableString("")
    }
}

/**
 * Shows the inviter's group member name followed by the message content, behind a red bracketed
 * prefix. A null content gives an empty string.
 */
fun cyGroupApplyMessageItemProvider(cyGroupApplyMessage: CyGroupApplyMessage, targetId: String, context: Context): Spannable {
    if (cyGroupApplyMessage.content != null) {
        val mStringBuilder = StringBuilder()
        mStringBuilder.append(DGroupUserInfoCrash.instance(context).getGroupMemberInfo(cyGroupApplyMessage.invitorId, targetId).userName)
                .append(cyGroupApplyMessage.content)
        val mCSForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#F14747"))//显示字体颜色(这里为红色)
        val spantultContent = SpannableString("[1条邀请确认]$mStringBuilder")

        // End index 8 is the length of the bracketed prefix "[1条邀请确认]". Only that prefix is
        // colored, and the names after it keep the default color.
        spantultContent.setSpan(mCSForegroundColorSpan, 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spantultContent
    }
    return SpannableString("")
}

fun cyGroupAuthMessageItemProvide(cyGroupAuthMessage: CyGroupAuthMessage): Spannable {
    return if (cyGroupAuthMessage.content != null) SpannableString(cyGroupAuthMessage.content) else SpannableString("")
}

/**
 * Lookups here use the application instance from CrmApp as the context, because no context is
 * passed in. beInvitedUserIds is used as a single id, both for the name lookup and in the
 * comparison with the current user.
 */
fun cyInvGroupMessageItemProvide(cyInvGroupMessage: CyInvGroupMessage, targetId: String): Spannable {
    var invGroupStr = StringBuilder()
    val invName = DGroupUserInfoCrash.instance(CrmApp.get_isntance()).getGroupMemberInfo(cyInvGroupMessage.invitorId, targetId)
    val beInvName = DGroupUserInfoCrash.instance(CrmApp.get_isntance()).getGroupMemberInfo(cyInvGroupMessage.beInvitedUserIds, targetId)
    invGroupStr.append(beInvName.userName)
    invGroupStr.append("通过扫描")
    // The default sentence reads: invitee name, the scan phrase, then 你 when the current user is
    // the inviter or the inviter's name otherwise, then the QR-code join phrase.
    if (cyInvGroupMessage.getInvitorId() == RongIM.getInstance().currentUserId) {
        invGroupStr.append("你")
    } else {
        invGroupStr.append(invName.userName)
    }
    invGroupStr.append("分享的二维码加入群聊")
    // When the current user was the one invited, the whole sentence is replaced by the quoted
    // inviter name followed by the "invited you" phrase.
    if (cyInvGroupMessage.beInvitedUserIds != null && cyInvGroupMessage.beInvitedUserIds == RongIM.getInstance().currentUserId) {
        invGroupStr = StringBuilder("\"" + invName.userName + "\"" + "邀请你加入了群聊")
    }
    return SpannableString(invGroupStr.toString())
}

/**
 * MUTE_USER, UN_MUTE_USER and APPLY_FRIEND build their text from the data JSON. Every other
 * operation, including a null one, shows message as is. An exception gives an empty string.
 */
fun cyGroupCommonMessageProvide(cyGroupCommonMessage: CyGroupCommonMessage): Spannable {
    try {
        val operation = cyGroupCommonMessage.operation
        if (operation != null) {
            when (operation) {
            // 群禁言
                "MUTE_GROUP" -> return SpannableString(cyGroupCommonMessage.message)
            // 屏蔽（禁言）
                "MUTE_USER" -> return SpannableString(muteUser(cyGroupCommonMessage))

                // 解除屏蔽
                "UN_MUTE_USER" -> return SpannableString(unMuteUser(cyGroupCommonMessage))

                // 发送好友申请
                "APPLY_FRIEND" -> return SpannableString(applyFriend(cyGroupCommonMessage))
                else -> return SpannableString(cyGroupCommonMessage.message)
            }
        }
        return SpannableString(cyGroupCommonMessage.message)
    } catch (e: Exception) {

    }
    return SpannableString("")
}


/**
 * Returns the "previous_msg" field of the data JSON, or an empty string when that JSON cannot be
 * read.
 */
private fun applyFriend(cyGroupCommonMessage: CyGroupCommonMessage): String {
    var pre = ""
    try {
        val item_agree = JSONObject(cyGroupCommonMessage.data)
        pre = item_agree.getString("previous_msg")
    } catch (e1: JSONException) {
        e1.printStackTrace()
    }

    return pre
}

/**
 * Names are joined with no separator, with 你 for the current user. The operator comes next, 你 if
 * it is the current user or else sourceUserNickname, and message is appended last. Each id is
 * matched to the name at the same index in targetUserNames.
 */
private fun muteUser(cyGroupCommonMessage: CyGroupCommonMessage): String {
    try {
        val sb = StringBuffer()
        val targetobj = JSONObject(cyGroupCommonMessage.data)
        val targetids = targetobj.getJSONArray("targetUserIds")
        val names = targetobj.getJSONArray("targetUserNames")
        for (i in 0 until targetids.length()) {
            // get returns an Object, so this equality only holds when the id is stored as a JSON
            // string equal to the current user id.
            if (targetids.get(i) == RongIM.getInstance().currentUserId) {
                sb.append("你")
            } else {
                sb.append(names.get(i))
            }
        }
        sb.append("已被")
        if (cyGroupCommonMessage.sourceUserId == RongIM.getInstance().currentUserId) {
            sb.append("你")
        } else {
            sb.append(cyGroupCommonMessage.sourceUserNickname)
        }
        sb.append(cyGroupCommonMessage.message)

        return sb.toString()
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    // Reached only after a JSONException, for example missing arrays or malformed data.
    return ""
}

/**
 * Same construction as muteUser, but no operator name sits between the "已被" phrase and message.
 */
private fun unMuteUser(cyGroupCommonMessage: CyGroupCommonMessage): String {
    val sb = StringBuffer()
    try {

        val targetobj = JSONObject(cyGroupCommonMessage.data)
        val targetids = targetobj.getJSONArray("targetUserIds")
        val names = targetobj.getJSONArray("targetUserNames")
        for (i in 0 until targetids.length()) {
            if (targetids.get(i) == RongIM.getInstance().currentUserId) {
                sb.append("你")
            } else {
                sb.append(names.get(i))
            }
        }
        sb.append("已被")
        sb.append(cyGroupCommonMessage.message)

        return sb.toString()
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    return ""
}

//分享Message的provide
fun shareMessageItemProvide(): Spannable {
    return SpannableString("分享了一条消息")
}

//表情Message的provide
fun cyExpressionMessageProvide(): Spannable {
    return SpannableString("[动画表情]")
}

fun memberProtocetMessageProvide(memberProtocetMessage: MemberProtocetMessage): Spannable {
    return SpannableString(memberProtocetMessage.message)
}

fun sealGroupNotificationMessageProvide(sealGroupNotificationMessage: SealGroupNotificationMessage): Spannable {
    return SpannableString(sealGroupNotificationMessage.message)
}

/**
 * A recall by the current user uses a fixed "you recalled" text. In a group the operator's group
 * member name is used. In any other conversation the name comes from the conversation target, not
 * from operatorId.
 */
fun recallNotificationMessageProvide(recallNotificationMessage: RecallNotificationMessage, conversation: Conversation, context: Context?): SpannableString {
    if (recallNotificationMessage.operatorId.equals(RongIMClient.getInstance().currentUserId)) {
        return SpannableString("你撤回了一条消息")
    }
    if (conversation.conversationType === Conversation.ConversationType.GROUP) {
        val groupUserInfo_data = DGroupUserInfoCrash.instance(context).getGroupMemberInfo(recallNotificationMessage.operatorId, conversation.targetId)
        return SpannableString(groupUserInfo_data.userName + " 撤回了一条消息")
    } else {
        val userInfo_data = DUserInfoCrash.instance(context).getUserInfo(conversation.targetId)
        return SpannableString(userInfo_data.userName + " 撤回了一条消息")
    }
}

/**
 * NO_RESPONSE produces a "not answered" text. Every other reason produces an "ended" text. A media
 * type other than AUDIO or VIDEO leaves the text empty.
 */
fun multiCallMessageProvider(message: MultiCallEndMessage): SpannableString {
    var text = ""
    if (message.reason === RongCallCommon.CallDisconnectedReason.NO_RESPONSE) {
        if (message.mediaType === RongIMClient.MediaType.AUDIO) {
            text = "语音聊天未接听"
        } else if (message.mediaType === RongIMClient.MediaType.VIDEO) {
            text = "视频聊天未接听"
        }
    } else {
        if (message.mediaType === RongIMClient.MediaType.AUDIO) {
            text = "语音通话已结束"
        } else if (message.mediaType === RongIMClient.MediaType.VIDEO) {
            text = "视频通话已经结束"
        }
    }
    return SpannableString(text)
}

fun callEndMessageItemProvider(data: CallSTerminateMessage): SpannableString {
    val callmsg: SpannableString
    // A null media type gives an empty string, AUDIO gives the voice label, and every other value
    // gets the video label.
    when (data.mediaType) {
        null -> callmsg = SpannableString("")

        RongCallCommon.CallMediaType.AUDIO -> callmsg = SpannableString("[语音聊天]")

        else -> callmsg = SpannableString("[视频聊天]")
    }
    return callmsg
}

fun locationMessageItemProvider(): SpannableString {
    return SpannableString("[位置]")
}

fun cyAccountShareMessage(cyAccountShareMessage: CyAccountShareMessage): SpannableString {
    return SpannableString("[订阅号名片]")
}

fun cySubShareImageMessage(cySubShareImageMessage: CySubShareImageMessage): SpannableString {
    // The type is matched against exact uppercase strings. Anything else, including null, falls
    // back to the text label.
    when (cySubShareImageMessage.type) {
        "IMAGE" -> return SpannableString("[订阅号图片]")

        "ARTICLE" -> return SpannableString("[订阅号文章]")

        "AUDIO" -> return SpannableString("[订阅号音频]")

        "VIDEO" -> return SpannableString("[订阅号视频]")

        else -> return SpannableString("[订阅号文字]")
    }
}

fun cyShareToDo(cyShareToDo: CyShareToDo): SpannableString {
    // The to-do label is followed directly by the item name, with no separator.
    return SpannableString("[待办事项]" + cyShareToDo.name)
}
