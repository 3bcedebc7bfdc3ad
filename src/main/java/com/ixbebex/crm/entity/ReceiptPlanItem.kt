/*
 * Holds one repayment plan entry as a mutable code and price pair, with both values kept as
 * strings.
 */
package com.ixbebex.crm.entity

data class ReceiptPlanItem (
    var repayPlanCode: String,
    var repayPrice: String,
)
