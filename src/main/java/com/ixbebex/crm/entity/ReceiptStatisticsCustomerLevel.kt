package com.ixbebex.crm.entity

/**
 * customerLevelId
 * receiptCount
 * receiptPrice
 */
data class ReceiptStatisticsCustomerLevel(
    val name:String,
    val receiptPrice:String,
    val customerLevelId:String?,
    val receiptCount:String
)
