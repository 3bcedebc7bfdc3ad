/*
 * Subscription row that needs all thirteen arguments; as a plain class it compares by identity,
 * and only status and subscribe can change.
 */
package com.valdato.chat.model

class SelectSub(
  val id: String,
  val userId: String,
  val name: String,
  val descr: String,
  val portrait: String,
  val msgNum: Int,
  val followNum: Int,
  val internal: Boolean,
  var status: String,
  val updateTime: String,
  val createTime: String,
  val followUnreadMsgNum: Int,
  var subscribe: Boolean
)
