/*
 * Extends the base chat message with Work WeChat fields. All of them are mutable strings starting
 * empty, except the Boolean selfSend.
 */
package com.ixbebex.crm.entity

class WorkWeChatEntity : WxChatEntity() {
    var selfSend: Boolean = false
    var sourceId: String = ""//企微会话ID
    var status: String = ""//状态：0，未接收；1，接收中；2，获取下载地址错误；3，已接收；4，接收错误；5，未发送；6，发送中；7，发送错误；8，已发送
    var duration: String = ""//如果是语音或者视频，会有这个字段,只有数字，单位秒
    var direction: String = ""//direction: 0， 接收；1，发送
    var departId: String = ""
    var senderTimeStr: String = ""
    var createTimeStr: String = ""
    var origin: String = ""//origin: 1048576
    var seq: String = ""//seq: 3, 单聊的时候有值
    var msgid: String = ""//msgid: 0, 单聊的时候有值
}
