/*
 * Holds one message as flat string fields, a nested SubContent object and an integer read count;
 * the var fields can be reassigned after construction.
 */
package com.valdato.chat.model

import java.io.Serializable

/**
 * Every parameter has a default, so it can be built with no arguments; Java serialization also
 * needs SubContent to be serializable.
 */
data class SubMessage(
        var id: String = "",
        var senderId: String = "",
        val receiverId: String = "",
        val receiverNum: String = "",
        var conversationType: String = "",
        var updateTime: String = "",
        var createTime: String = "",
        var contentObj: SubContent = SubContent(),
        val status: String = "",
        val content: String = "",
        val nickname: String = "",
        var avatar: String = "",
        var name: String = "",
        var portrait: String = "",
        var readNum: Int = 0
) : Serializable
