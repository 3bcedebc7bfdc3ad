package com.ixbebex.crm.im.service

/**
 * isMute, certiStatus and isQuit are plain Ints, not Booleans, and memberCount is never checked
 * against maxMemberCount.
 */
data class GroupInfo(val id: String,
                     val name: String,
                     val portraitUri: String,
                     val creatorId: String,
                     val memberCount: Int,
                     val maxMemberCount: Int,
                     val isMute: Int,
                     val certiStatus: Int,
                     val bulletin: String,
                     val memberProtection: String,
                     val sortRule: String,
                     val isQuit: Int)
