/*
 * Summary of one market entry, with id, name, start and end times and status all held as strings.
 */
package com.ixbebex.crm.entity

data class MarketItem(
        val id: String,
        val name: String,
        val startTime: String,
        val endTime: String,
        val status: String
)
