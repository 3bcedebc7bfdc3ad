/*
 * Holds one page of contact records with the paging counters for the whole result.
 */
package com.ixbebex.crm.entity

data class ResultCContact(
    val records: List<CContact>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
