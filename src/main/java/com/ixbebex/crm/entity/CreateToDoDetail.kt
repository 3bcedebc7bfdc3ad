/*
 * Carries the fields for creating a to-do entry.
 */
package com.ixbebex.crm.entity

/**
 * Only force is non-nullable, and id defaults to null; since later parameters have no defaults,
 * skipping id takes named arguments.
 */
data class CreateToDoDetail(
    val latitude: String?,
    val relationCode: String?,
    val businessId: String?,
    val content: String?,
    val title: String?,
    val remind: String?,
    val partakes: MutableList<String>?,
    val customerId: String?,
    val customerIds: String?,
    val chanceIds: String?,
    val contractIds: String?,
    val backlogTime: String?,
    val force: Int,
    val id: String? = null,
    val longitude: String?,
    val addr: String?
    )
