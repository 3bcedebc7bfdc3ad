/*
 * Closes an activity the current user may not open. checkActivityClose rebuilds a map on every
 * call, from fully qualified activity class names to detail-read permissions in AllAuthorityUtil,
 * so the values always reflect current permissions. It then looks up the given activity's class.
 * Only activities in the map whose value is false get an error toast and are finished; any other
 * class stays open.
 */
package com.ixbebex.crm.util

import android.app.Activity
import android.util.Log
import com.ixbebex.commonlibrary.network.CallBack
import com.ixbebex.crm.ui.marketing.customer.CustomerDetailActivity

class PermissionCloseActivityUtil{
    private val targetPackageName = LinkedHashMap<String,Boolean>()

    private  fun initPermission(){
        // Clearing removes the customer entry that the branch below may have overwritten on the
        // previous call.
        targetPackageName.clear()
        val mapOf = mapOf(

                Pair("com.ixbebex.crm.ui.marketing.customer.CustomerDetailActivity",
                        AllAuthorityUtil.instant.getCustomerReadDetail()),  // 客户

                Pair("com.ixbebex.crm.ui.marketing.customer_contact.CContactDetailActivity",
                        AllAuthorityUtil.instant.getContactsQueryDetail()), // 联系人

                Pair("com.ixbebex.crm.ui.marketing.sale.SaleChangeDetailActivity",
                        AllAuthorityUtil.instant.getSaleChanceReadDetail()) // 销售机会

        )

        targetPackageName.putAll(mapOf)


    }

    fun checkActivityClose(activity:Activity){
          initPermission()
        try {
            Log.d("activity------->",activity.toString().split("@")[0])

            // The text before "@" in the default toString is the fully qualified class name,
            // unless the activity overrides toString.
            val targetClassName: String = activity.toString().split("@")[0]

            //判断是否为客户公海详情，为了区分二级权限
            if (activity is CustomerDetailActivity) {
                // A customer detail opened with FROM_SEA true is checked against the public-sea
                // detail permission, which replaces the regular entry for this call.
                targetPackageName.put(targetClassName, if (activity.intent.getBooleanExtra("FROM_SEA", false))
                    AllAuthorityUtil.instant.getCustomerSearReadDetail() else AllAuthorityUtil.instant.getCustomerReadDetail())

            }

            //判断  存在map中的权限
            if (targetPackageName.containsKey(targetClassName)) {
                if (targetPackageName[targetClassName]==false){
                    CallBack.errorToask("暂无权限！");
                    activity.finish()
                }
            }


        } catch (e:Exception) {
            // Any exception during the checks is only printed, so the activity stays open.
            e.printStackTrace();
        }
    }


    companion object {
        val instant: PermissionCloseActivityUtil by createInstance<PermissionCloseActivityUtil>()
    }
}
