/*
 * Pairs a field's identifying code with its name, compared by value.
 */
package com.ixbebex.crm.entity

data class CustomerBusinessModel(
    val code: String, //字段标识
    val name: String,
)
