package com.ixbebex.crm.entity

/**
 * Read-only record of one market entry's details, with every field a non-null val; times and
 * status are strings, and counts and limits are integers.
 */
data class MarketDetail(
    val award: String,
    val awardCount: Int,
    val endTime: String,
    val friendHelpCount: Int,
    val friendHelpLimit: Int,
    val genderLimit: String,
    val id: Int,
    val name: String,
    val poster: String,
    val residueCount: Int,
    val showAvatar: Int,
    val showNickname: Int,
    val spreadUserList: List<String>,
    val startTime: String,
    val status: String
)
