package com.ixbebex.commonlibrary.network

//权限对象
data class RoleAuth(
    val name: String,
    val code: String
)
