/*
 * Carries one pageType string. Instances with equal strings are equal.
 */
package com.ixbebex.crm.entity

data class RefreshReceivableOrderList(val pageType: String)
