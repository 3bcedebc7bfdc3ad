/*
 * Holds a mutable, nullable username and password pair.
 */
package com.ixbebex.crm.entity

data class ApplyAccountBean(

    var username: String?,

    var password: String?
)
