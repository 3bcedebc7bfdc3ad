/*
 * Keeps a single TenantStatus in process memory only, so it starts at MAIN again after every
 * process restart.
 */
package com.ixbebex.crm.util

/**
 * Remembers where the tenant list was last opened from, so that the tenant-stopped screen knows
 * whether going back means a new login.
 */
object TenantExpiredStatus {
    private var status: TenantStatus = TenantStatus.MAIN

    fun setStatus(status: TenantStatus) {
        this.status = status
    }

    fun getStatus(): TenantStatus = status
}
