/*
 * Wraps a pageType string, compared by value as a data class.
 */
package com.ixbebex.crm.entity

data class RefreshReportList(val pageType: String)
