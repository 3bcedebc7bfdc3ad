/*
 * Holds one capital account as an immutable value; every field has a default, so no-argument
 * construction works.
 */
package com.ixbebex.crm.entity

data class CapitalAccount  (
    val id: String= "",
    val type: String= "",
    val name: String= "",
    val bankName: String= "",
    val cardCode: String = "",
    val initialAmount: String = "",
    val initialDate: String = "",
    val invalid: String= "",
    val remark: String= "",
    val defaulted: Int?= 0,
)
