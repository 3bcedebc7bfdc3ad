/*
 * Pairs a contact type's display name with its code; both are required.
 */
package com.ixbebex.crm.entity

data class ContactType(
    val name: String,
    val code: String
)
