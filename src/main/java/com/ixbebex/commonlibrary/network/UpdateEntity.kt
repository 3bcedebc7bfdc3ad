package com.ixbebex.commonlibrary.network

//最新版本的实体类
data class UpdateEntity(
        val version: String,       //版本名称
        val versionCode: Int,      //版本号
        val upgrade: Int,          //0 不需要升级 1需要升级
        val forceUpgrade: Int,     //0非强制升级 1 强制升级
        val needRemind: Int,
        val upgradeLog: String,    //更新日志
        val channel: String,        //渠道
        val url: String
)
