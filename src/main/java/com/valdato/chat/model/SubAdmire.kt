package com.valdato.chat.model

//点赞
data class SubAdmire(
    val countIncense: Int = 0,  // 0
    val incense: Boolean = false, // false
    var readNum: Int = 0,  // 0
    val author: Boolean = false // false 已点赞
)
