package com.ixbebex.crm.entity

/**
 * Optional text fields default to empty strings rather than null, and only id and code may be
 * null. Each instance without products gets its own new empty list.
 */
data class AddSaleReq(
    val id: String?,
    val code: String?,
    val name: String, // 商机名称
    val leaderId: String, // 负责人id
    val leaderName: String, // 负责人名字
    val customerId: String, // 客户id
    val customerName: String, // 客户名称
    val statementTimeStr: String, // 预计成交时间
    var contactId: String = "", // 联系人id
    var contactName: String = "", // 联系人名称
    val salePhaseId: String, // 阶段id
    val chanceCost: String = "", // 成本总价
    val goodsTotalStr: String = "", // 原报价总和
    val salePhaseName: String, // 阶段名称
    var loseOrderReasonId: String = "", // 输单原因id
    val loseOrderReason: String = "", // 输单原因
    val loseOrderDesc: String = "", // 备注描述
    val chanceMoney: String, // 金额（商机金额）
    val competitor: String = "", // 竞争对手
    val partakeIds: String = "", // 参与人id
    val chanceGoodsForms: List<ProductEntity> = mutableListOf() // 商机产品明细
)
