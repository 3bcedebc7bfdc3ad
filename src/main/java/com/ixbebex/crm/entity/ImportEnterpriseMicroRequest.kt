/*
 * Groups a mutable list of externalIds with a single levelId.
 */
package com.ixbebex.crm.entity

data class ImportEnterpriseMicroRequest(
    val externalIds: MutableList<String>,
    val levelId: Int
)
