/*
 * Holds one audio item's string fields; isPlay is the only mutable field and starts false.
 */
package com.valdato.chat.model

data class SubAudio(
    val id: String,
    val name: String,
    val url: String,
    val status: String,
    val durationTime: String,
    val createTime: String,
    val updateTime: String,
    val fileName: String,
    var isPlay: Boolean = false
)
