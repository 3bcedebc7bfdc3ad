/*
 * Reads the department list stored as JSON under the "user_department" key in MMKV and returns it
 * as a new LinkedList on each call.
 */
package com.ixbebex.crm.ui.target

import com.youth.banner.util.LogUtils
import com.ixbebex.commonlibrary.util.GsonUtils
import com.ixbebex.commonlibrary.util.MMkvUtils
import com.ixbebex.crm.entity.UserDepartmentBean
import java.util.LinkedList

object UserDepartmentList : () -> LinkedList<UserDepartmentBean> {
    override fun invoke(): LinkedList<UserDepartmentBean> {
        val result = LinkedList<UserDepartmentBean>()
        val dataStr = MMkvUtils.instant.getValue("user_department")
        val departmentBeans = GsonUtils.fromJsonList(dataStr, UserDepartmentBean::class.java)
        // A null or empty parse result leaves the returned list empty instead of failing.
        if (!departmentBeans.isNullOrEmpty()) {
            result.addAll(departmentBeans)
        }
        // Logs the parsed list as JSON for debugging, even when it is null or empty.
        LogUtils.d("----->${GsonUtils.toJson(departmentBeans)}")
        return result
    }
}
