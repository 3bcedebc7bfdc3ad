/*
 * Creates a fresh, empty insertion-ordered set of DepartmentSelect entries on every call.
 */
package com.ixbebex.crm.ui.target

import com.ixbebex.crm.entity.DepartmentSelect

import java.util.LinkedHashSet

internal object DepartmentSelectListFactory : () -> LinkedHashSet<DepartmentSelect> {
    override fun invoke() = LinkedHashSet<DepartmentSelect>()
}
