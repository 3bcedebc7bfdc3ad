/*
 * Holds a single pageType string. Equal strings give equal instances.
 */
package com.ixbebex.crm.entity

data class RefreshSaleChanceList(val pageType: String)
