/*
 * Wraps one pageType string. Two instances with equal strings are equal.
 */
package com.ixbebex.crm.entity

data class RefreshContractList(val pageType: String)
