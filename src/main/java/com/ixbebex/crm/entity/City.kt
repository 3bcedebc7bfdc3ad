/*
 * Read-only node holding code, type and name, with a non-null list of County children.
 */
package com.ixbebex.crm.entity

data class City(
	val code: String,
	val type: String,
	val name: String,
	val children: List<County>
)
