/*
 * Pairs a name and type with a mutable selection flag. isSelect sits before type and has a
 * default, so omitting it requires passing type by name. Because isSelect is in the constructor,
 * toggling it changes equals and hashCode.
 */
package com.ixbebex.crm.entity

data class RemindEntity(
        val name: String,
        var isSelect: Boolean = false,
        var type: String
)
