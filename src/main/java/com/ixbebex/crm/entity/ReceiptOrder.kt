/*
 * Holds one receipt order as an immutable record, keeping its price and dates as strings and each
 * linked party as an id and name pair.
 */
package com.ixbebex.crm.entity

/**
 * Only status and statusStr may be null; receiptPlans and files are typed Any, so callers must
 * cast them before use.
 */
data class ReceiptOrder(
    val id: String,
    val code: String,
    val verifyReceiptCode: String,
    val price: String,
    val type: String,
    val repayDate: String,
    val capitalAccountId: String,
    val capitalAccountName: String,
    val customerId: String,
    val customerName: String,
    val contractId: String,
    val contractName: String,
    val leaderId: String,
    val leaderName: String,
    val repayType: String,
    val remark: String,
    val createUser: String,
    val createBy: String,
    val updateTime: String,
    val createTime: String,
    val receiptPlans: Any,
    val status: String?,
    val statusStr: String?,
    val files: Any
)
