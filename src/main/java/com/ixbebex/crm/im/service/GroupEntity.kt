package com.ixbebex.crm.im.service

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Equality covers all three fields, so same groupId with different names compares unequal.
 */
@Entity
data class GroupEntity(
    @PrimaryKey val groupId: String,
    val name: String,
    val portraitUri: String
) {
    // the column the group lists are ordered by (ImGroupEntityDao, GroupDao)
    var lastTime: Long = 0
}
