/*
 * Holds one user record for the CRM app and lets it pass between Android components as a
 * Parcelable. writeToParcel writes every constructor property in declaration order. CREATOR
 * rebuilds the object by reading the same sequence and passing it positionally to the constructor.
 * The two lists must stay in lockstep: adding, removing or reordering a property in one place but
 * not the other shifts every later read onto the wrong value.
 */
package com.ixbebex.crm.model

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equals and hashCode cover every property here, including mutable display fields
 * such as isSelected. Toggling a selection therefore changes equality and the hash.
 */
data class UserData(
    val id: String = "",
    val username: String? = "",//账号
    val userCode: String? = "",
    var avatar: String? = "",//头像
    val password: String? = "",
    var realname: String? = "",//姓名
    val workNo: String? = "",
    var phone: String? = "",
    var email: String? = "",
    val gender: String? = "",
    val status: String? = "",
    val invalid: String? = "",
    val departId: String? = "",
    var parentId: String? = "",
    val post: String? = "",
    val entryDate: String? = "",
    val departureDate: String? = "",
    val birthday: String? = "",
    val createTime: String? = "",
    var departName: String? = "",
    var parentName: String? = "",
    val roleNames: String? = "",
    val roleIds: String? = "",
    val isActive: Boolean? = false,
    //自添加（显示，排序）
    var initial: String = "",//和拼音一致
    var letter: String? = "",//首字母
    var isSelected: Boolean = false,//选择框
    val pinyinLetter: String? = "",//拼音(用于搜索、排序（略显冗余）)
    var firstPinyinLetter: String? = "",
    var clickEnable: Boolean = false,

    var userId: String = "",//用户ID
    var wechat: String = "",//微信号
    var qq: String = "",//QQ号
    var workStatus: String? = "",//工作状态（同考勤）
    var rootDepartId: String = "",//根部门的id
    var rootDepartName: String = "",
    var rootDepartLeaderId: String = "",//根部门负责人id
    var rootDepartLeaderName: String = "",//根部门负责人name
    var tenantId: String = "",
    var imToken: String = "",
    val readed :String? = "",// 是否已读(是否可用)
    val callRemind :Int = 0,//电话是否提醒
    var tenantName: String = "",
    var corpId: String? = ""

) : Parcelable {
    // Returns 0 because no property is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Writes the properties in constructor order. A new property must be written here at its
    // constructor position and read back at the same position in createFromParcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(username)
        parcel.writeString(userCode)
        parcel.writeString(avatar)
        parcel.writeString(password)
        parcel.writeString(realname)
        parcel.writeString(workNo)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeString(gender)
        parcel.writeString(status)
        parcel.writeString(invalid)
        parcel.writeString(departId)
        parcel.writeString(parentId)
        parcel.writeString(post)
        parcel.writeString(entryDate)
        parcel.writeString(departureDate)
        parcel.writeString(birthday)
        parcel.writeString(createTime)
        parcel.writeString(departName)
        parcel.writeString(parentName)
        parcel.writeString(roleNames)
        parcel.writeString(roleIds)
        // 非空标记后接布尔值，null 时只写 0
        isActive?.let {
            // Example: true writes 1 then 1, and false writes 1 then 0, so the reader can tell
            // false apart from null.
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        }?: parcel.writeInt(0)
        parcel.writeString(initial)
        parcel.writeString(letter)
        // Plain booleans are stored as 1 or 0 and restored by comparing with zero.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(pinyinLetter)
        parcel.writeString(firstPinyinLetter)
        parcel.writeInt(if (clickEnable) 1 else 0)
        parcel.writeString(userId)
        parcel.writeString(wechat)
        parcel.writeString(qq)
        parcel.writeString(workStatus)
        parcel.writeString(rootDepartId)
        parcel.writeString(rootDepartName)
        parcel.writeString(rootDepartLeaderId)
        parcel.writeString(rootDepartLeaderName)
        parcel.writeString(tenantId)
        parcel.writeString(imToken)
        parcel.writeString(readed)
        parcel.writeInt(callRemind)
        parcel.writeString(tenantName)
        parcel.writeString(corpId)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserData> {
            // Reads values in exactly the order writeToParcel wrote them. The first string is id,
            // which is declared non-null, so its !! holds for parcels written by writeToParcel.
            override fun createFromParcel(parcel: Parcel) =
                UserData(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // The second int is read only when the presence flag was nonzero, which
                        // mirrors the write side.
                        parcel.readInt() != 0
                    } else{
                        null
                    },
                    parcel.readString()!!,//和拼音一致
                    parcel.readString(),//首字母
                    parcel.readInt() != 0,//选择框
                    parcel.readString(),//拼音(用于搜索、排序（略显冗余）)
                    parcel.readString(),
                    parcel.readInt() != 0,//选项可用于否
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() ,
                    parcel.readString()!!,
                    parcel.readString()
                )

            // Used when the framework reads an array of UserData and returns i empty slots to be
            // filled.
            override fun newArray(i: Int): Array<UserData?> {
                return arrayOfNulls(i)
            }
        }
    }
}
