/*
 * Carries a single pageType string, compared by value through data class equality.
 */
package com.ixbebex.crm.entity

data class RefreshContractDetail(val pageType: String)
