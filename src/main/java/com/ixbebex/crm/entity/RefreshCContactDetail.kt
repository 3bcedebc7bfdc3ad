/*
 * Carries one pageType string and has no behaviour. As a data class, it compares equal by value.
 */
package com.ixbebex.crm.entity

data class RefreshCContactDetail(val pageType: String)
