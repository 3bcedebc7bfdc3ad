/*
 * Pairs a type with a name, plus a check flag that starts false.
 */
package com.ixbebex.crm.entity

data class SelectCustomer(
    val type: String,
    val name: String,
    var check: Boolean = false)
