/*
 * Pairs a name with an integer success value and a result string.
 */
package com.ixbebex.crm.entity

data class ResultData(
    val name: String,
    val success: Int,
    val result: String
)
