package com.ixbebex.crm.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A WeChat friend offered for import; status "0" means not imported yet, userCount is how many
 * colleagues have the same friend, friendWechatId and userId (the colleague who has the friend) go
 * back in the import request, check is the pickers' selection.
 */
@Parcelize
data class WeChatCustomer(
    val id: String,
    val wechatNo: String,
    val userWechatNo: String?,
    val nickname: String?,
    val conRemark: String?,
    val avatar: String,
    val gender: String,
    val phones: List<String>,
    val content: String,
    val chatTime: String,
    val createTime: String,
    val status: String,
    val userCount: Int,
    val friendWechatId: String,
    val userId: String,
    var check: Boolean = false
) : Parcelable
