package com.ixbebex.crm.entity

/**
 * A tag group of /crm/cs/tag-pool/list: its name and colour, and the tags in it.
 */
data class TagGroupInfo(
    val name: String,
    val color: String,
    val tagList: List<TagInfo>?
)
