/*
 * Data class holding an invite code and an integer user role.
 */
package com.ixbebex.commonlibrary.network

data class ExpandEntity(val inviteCode: String, val userRole: Int)
