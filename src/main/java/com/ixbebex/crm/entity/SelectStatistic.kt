/*
 * Pairs a type with its number, both kept as read-only strings.
 */
package com.ixbebex.crm.entity

data class SelectStatistic(
    val type: String,
    val number: String)
