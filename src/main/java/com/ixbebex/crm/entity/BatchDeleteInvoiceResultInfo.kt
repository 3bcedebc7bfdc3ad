/*
 * Holds a batch invoice delete outcome: total, succeeded and failed counts, operator, time and
 * per-item results.
 */
package com.ixbebex.crm.entity

data class BatchDeleteInvoiceResultInfo(
    val total: Int,
    val successCount: Int,
    val failCount: Int,
    val operator: String,
    val operateTime: String,
    val resultData: List<ResultData>
) {
    data class ResultData(
        val name: String,
        val success: Int,
        val result: String
    )
}
