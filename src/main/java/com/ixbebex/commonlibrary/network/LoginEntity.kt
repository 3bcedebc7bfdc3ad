/*
 * Data class for the login reply's tokens and user profile fields.
 */
package com.ixbebex.commonlibrary.network

data class LoginEntity(
    val accessToken: String,
    val refreshToken: String,
    val nickname: String,
    val avatar: String,
    val username: String,
    val imToken: String
)
