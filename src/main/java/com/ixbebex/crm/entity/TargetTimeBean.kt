/*
 * Mutable holder whose key must be given, while select and isTitle start false.
 */
package com.ixbebex.crm.entity

data class TargetTimeBean(
    var key:String, var select: Boolean = false, var isTitle: Boolean = false,//是否是标题
    var timeStr: String = ""
)
