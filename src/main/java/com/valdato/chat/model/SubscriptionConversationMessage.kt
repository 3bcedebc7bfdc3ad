/*
 * Bundles SubMessage items with user details and a receiver id; none of the five fields has a
 * default.
 */
package com.valdato.chat.model

data class SubscriptionConversationMessage (
        val userId:String,
        val nickName:String,
        val avatar:String,
        val receiverId:String,
        val subscriptionMsgs:List<SubMessage>
)
