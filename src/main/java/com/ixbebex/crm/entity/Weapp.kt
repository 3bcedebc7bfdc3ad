/*
 * Immutable holder of four non-null strings: description, displayname, title and username.
 */
package com.ixbebex.crm.entity

data class Weapp(
    val description: String,
    val displayname: String, // 小程序名
    val title: String,
    val username: String
)
