/*
 * Carries one help-center article's fields through Java serialization; the styled text in sp is
 * marked transient, so serialization skips it.
 */
package com.ixbebex.crm.entity

import android.text.SpannableStringBuilder

import java.io.Serializable

data class HelpCenterBean(
    val content:String,
    val createTime:String,
    val deleted:Int,
    val id:Int,
    val invalid:Int,
    val recommendFlag:Int,
    val title:String,
    val updateTime:String,
    val viewer:Int,
    val weight:Int,
    val shareUrl:String,
    @Transient
    var sp:SpannableStringBuilder
):Serializable
