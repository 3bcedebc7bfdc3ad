package com.ixbebex.commonlibrary.network

//刷新token 接口
const val REFRESH_TOKEN = "sys/user/token/{refreshToken}"
