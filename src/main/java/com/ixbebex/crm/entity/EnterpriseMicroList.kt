/*
 * Holds one page of EnterpriseMicroBean records alongside its page counters.
 */
package com.ixbebex.crm.entity

data class EnterpriseMicroList(
    val current: Int,
    val pages: Int,
    val total: Int,
    val size: Int,
    val records:List<EnterpriseMicroBean>
)
