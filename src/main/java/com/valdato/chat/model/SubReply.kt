/*
 * Holds one reply as immutable strings, each defaulting to empty, so it can be built with no
 * arguments.
 */
package com.valdato.chat.model

/**
 * Unlike SubMessage, this class is not Serializable.
 */
data class SubReply(
        val id: String = "",
        val userId: String = "",
        val msgId: String = "",
        val parentId: String = "",
        val updateTime: String = "",
        val createTime: String = "",
        val nickname: String = "",
        val avatar: String = "",
        val type: String = "",
        val status: String = "",
        val content: String = ""
)
