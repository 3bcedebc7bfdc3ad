package com.ixbebex.crm.entity

/**
 * Only customerId may be null. checked is the one mutable field, defaults to 0, and counts in
 * equals and hashCode, so changing it changes equality.
 */
data class WeChatBindInfo(
    val avatar: String, // 头像
    val chatTime: String, // 聊天时间
    val corpName: String, // 企业名称
    val createTime: String, // 创建时间
    val customerId: String?, // 客户ID
    val externalId: String, // 微信联系人external_id
    val gender: String, // 性别
    val id: Int,
    val name: String, // 微信名
    val realname: String, // 真实姓名
    val remark: String, // 备注
    val remarkMobiles: String, // 拓展手机号
    val tagList: List<Any?>,
    val type: String, // 微信类型
    val updateTime: String, // 更新时间
    val userId: String, // 所属成员id
    val userWorkId: String, // 所属成员工作id
    val username: String, // 微信号
    val workAvatar: String, // 企业微信头像
    var checked:Int = 0, // 是否选中
    val workName: String // 微信原名
)
