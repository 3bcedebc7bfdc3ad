/*
 * Describes one message record: sender, recipients, room, sequence number, timestamp and a Weapp
 * value.
 */
package com.ixbebex.crm.entity

data class ContentObj(
    val action: String,
    val from: String,
    val msgid: String,
    val msgtime: Long,
    val msgtype: String,
    val roomid: String,
    val seq: Int,
    val tolist: List<String>,
    val weapp: Weapp
)
