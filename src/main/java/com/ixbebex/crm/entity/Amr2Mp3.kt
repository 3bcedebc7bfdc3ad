/*
 * Holds a single URL string as its only field.
 */
package com.ixbebex.crm.entity

data class Amr2Mp3(
    val url: String,
)
