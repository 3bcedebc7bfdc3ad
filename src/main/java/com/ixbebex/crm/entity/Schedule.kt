/*
 * Data holder with a single mutable name string.
 */
package com.ixbebex.crm.entity

/**
 * Equality and hashCode follow name, so reassigning it changes both.
 */
data class Schedule(

		var name: String
)
