/*
 * Holds one pageType string. Data class equality and hashing depend only on it.
 */
package com.ixbebex.crm.entity

data class RefreshMyTaskList(val pageType: String)
