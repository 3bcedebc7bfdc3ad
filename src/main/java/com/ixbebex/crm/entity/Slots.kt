/*
 * Holds a single icon string; as a data class it compares and copies by value.
 */
package com.ixbebex.crm.entity

data class Slots(
    val icon: String,
)
