package com.ixbebex.crm.im.rebuildkit

/**
 * 群聊成员缓存
 */
class GroupMemberCache(
    val userCode: String,
    val groupId: String,
    val userName: String,
    val portraitUri: String,
    val mentionedName: String
) {
    /**
     * Plain concatenation with no separator, computed at construction: groupId "g1" with userCode
     * "u2" gives "g1u2".
     */
    var id: String = "${groupId}${userCode}"
}
