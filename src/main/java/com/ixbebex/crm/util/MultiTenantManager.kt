/*
 * Holds a private multi-tenant flag, false by default, and a lazily created instance.
 */
package com.ixbebex.crm.util

class MultiTenantManager {
    private var isOpenMultiTenant: Boolean = false

    val instant: MultiTenantManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        MultiTenantManager()
    }

}
