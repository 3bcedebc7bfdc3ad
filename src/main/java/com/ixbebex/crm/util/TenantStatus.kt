/*
 * The three places the tenant list can be opened from.
 */
package com.ixbebex.crm.util

/**
 * Where the tenant list was opened from: the login, the settings, or the main screen (an expired
 * tenant).
 */
enum class TenantStatus {
    LOGIN,
    SETTING,
    MAIN
}
