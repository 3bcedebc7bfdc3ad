/*
 * Carries the data for creating a repayment order on a contract, with its receipt plan items, as
 * plain mutable fields.
 */
package com.ixbebex.crm.entity

data class RepaymentOrderCreateInfos(
        var verifyReceiptId: Int,
        var type: String,
        var contractId: Int,
        var repayTotalPrice: String,
        var receiptPlans: List<ReceiptPlanItem>,
        var repayDate: String,
        var capitalAccountId: String,
        var repayType: String,
        var remark: String
)
