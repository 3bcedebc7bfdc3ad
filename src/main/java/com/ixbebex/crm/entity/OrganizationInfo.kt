/*
 * Describes one department node in a tree that can be serialized; children holds the nested nodes,
 * and isSelect is mutable selection state kept on the node itself.
 */
package com.ixbebex.crm.entity

import java.io.Serializable

data class OrganizationInfo(
    val id: String,
    val parentId: String,
    val departName: String,
    val weight: Int,
    val remark: String,
    val invalid: Int,
    val leader: String,
    val level: String,
    val isLeaf: String,
    val leaderName: String,
    var isSelect: Boolean = false,
    var children: MutableList<OrganizationInfo>? = mutableListOf<OrganizationInfo>(),
    val targetTotal: String? = ""//目标值和
) : Serializable {

    // targetTotal is left out of the text form
    override fun toString(): String {
        // Children are printed through their own toString, so the whole subtree below this node is
        // written out recursively.
        return "OrganizationInfo(id='$id', parentId='$parentId', departName='$departName', weight=$weight, " +
                "remark='$remark', invalid=$invalid, leader='$leader', level='$level', isLeaf='$isLeaf', " +
                "leaderName='$leaderName', isSelect=$isSelect, children=$children)"
    }
}
