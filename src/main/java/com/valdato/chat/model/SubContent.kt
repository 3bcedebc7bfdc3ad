/*
 * Carries one message's content fields and implements Serializable; name, content and description
 * can be changed after creation, while the rest are fixed.
 */
package com.valdato.chat.model

import java.io.Serializable

data class SubContent(
    var name: String = "", //描述
    val duration: String = "",
    var content: String = "",
    val type: String = "", //消息类型 参考MessageType
    val fileUrl: String = "", //链接
    val descr: String = "",//描述
    var description: String = "" //消息描述
) : Serializable
