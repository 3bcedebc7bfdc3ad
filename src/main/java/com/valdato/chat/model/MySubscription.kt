/*
 * Holds one subscription record as plain data; every field has a default, so an instance can be
 * built empty and filled in later.
 */
package com.valdato.chat.model

/**
 * Only name, descr, followReplyMsg, autoReplayMsg and subscribe can change after construction;
 * followNum is text here, unlike the Int in SelectSub.
 */
data class MySubscription(
    val id : String = "",
    val userId : String = "",
    var name : String = "",
    var descr : String = "",
    val portrait : String = "",
    val msgNum : Int = 0,
    val followNum : String = "",
    val internal : Boolean = false,
    val status : String = "",
    val updateTime : String = "",
    val createTime : String = "",
    val followUnreadMsgNum : Int = 0,
    val subscriptionMsgVO : String = "",
    val subscriptionId : String = "",
    val username : String = "",
    val idNumber : String = "",
    val idFront : String = "",
    val idBack : String = "",
    val idHolding : String = "",
    var followReplyMsg : String = "",
    var autoReplayMsg : String = "",//自动回复
    var subscribe : Boolean = false
)
