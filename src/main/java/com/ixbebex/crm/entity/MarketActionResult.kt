/*
 * Wraps a list of MarketItem records as one result object.
 */
package com.ixbebex.crm.entity

data class MarketActionResult(
        val records: List<MarketItem>
)
