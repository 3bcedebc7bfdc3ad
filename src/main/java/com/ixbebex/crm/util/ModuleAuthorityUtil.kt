/*
 * Gates each CRM module on two checks: the module's code must be in the module list held by
 * Authority, and the matching query permission from AllAuthorityUtil must be granted.
 * initModuleAuthority copies the module codes into authorityMap. checkMapIsEmptyAndKey fills that
 * map on first use and then answers whether a code is in it. Each public lambda pairs one module
 * code constant with one AllAuthorityUtil query, and the && skips that query when the code is
 * missing. All callers share the instant object and its map, so a changed module list is seen only
 * after initModuleAuthority runs again.
 */
package com.ixbebex.crm.util

import android.util.Log
import com.ixbebex.commonlibrary.util.GsonUtils
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.constant.Authority

/*
* 模块权限的工具类
* */
class ModuleAuthorityUtil {

    /**
     * The constants are the exact module codes looked up in authorityMap, so a lambda returns
     * false unless its code appears exactly as written.
     */
    companion object {
        private const val CUSTOMER = "CUSTOMER" //客户
        private const val CONTACTS = "CONTACTS" //联系人
        private const val OC_CUSTOMER ="OC_CUSTOMER" //公海
        private const val SALE_CHANCE = "SALE_CHANCE" //销售机会
        private const val CONTRACT = "CONTRACT" //合同
        private const val REPAY_PLAN = "REPAY_PLAN" //还款计划
        private const val INVOICE = "INVOICE" //发票
        private const val RECEIPT = "RECEIPT" //收货
        private const val GOODS = "GOODS" //产品

        val instant: ModuleAuthorityUtil by createInstance<ModuleAuthorityUtil>()
    }

    //模块权限集合
    private val authorityMap: LinkedHashMap<String, Boolean> by lazy {
        LinkedHashMap<String, Boolean>() }

    /**
     * 初始化模块权限
     */
    @Synchronized
    fun initModuleAuthority() {
        // Clearing first drops codes that are no longer in the list, so the map matches the
        // current list instead of adding to the old one.
        authorityMap.clear()
        val collaborationApplyInfoModel =
            Authority.getInstance(CrmApp._isntance).moduleAuth
        // A null module list leaves the map empty, so every lambda returns false and the next
        // check reloads.
        collaborationApplyInfoModel?.let { data ->
            val mapOf = data.associate {
                return@associate it.code to true
            }
            authorityMap.putAll(mapOf)
        }
    }

    /**
     * An empty map is reloaded before the lookup, so an account with no modules reloads on every
     * call; in both branches the map is logged as JSON and then the key is looked up.
     */
    private fun checkMapIsEmptyAndKey(key: String): Boolean {
        return if (authorityMap.isEmpty()) {
            initModuleAuthority()
            Log.d("营销权限---->", GsonUtils.toJson(authorityMap))
            authorityMap.containsKey(key)
        } else {
            Log.d("营销权限---->", GsonUtils.toJson(authorityMap))
            authorityMap.containsKey(key)
        }
    }

    /* 客户模块 */
    val getCustomer: () -> Boolean = {
        checkMapIsEmptyAndKey(CUSTOMER) &&
                AllAuthorityUtil.instant.getCustomerQuery()
    }


    /* 联系人模块 */
    val getContacts: () -> Boolean = {
        checkMapIsEmptyAndKey(CONTACTS) &&
                AllAuthorityUtil.instant.getContactsQuery()
    }
    /* 公海模块 */
    val getOcCustomer: () -> Boolean = {
        checkMapIsEmptyAndKey(OC_CUSTOMER) &&
               AllAuthorityUtil.instant.getOcCustomerQuery()
    }

    /* 销售机会模块 */
    val getSaleChance: () -> Boolean = {
        checkMapIsEmptyAndKey(SALE_CHANCE) &&
                 AllAuthorityUtil.instant.getSaleChanceQuery()

    }

    /* 合同 */
    val getContract: () -> Boolean = {
        checkMapIsEmptyAndKey(CONTRACT) &&
                AllAuthorityUtil.instant.getContractQuery()
    }

    /* 还款计划 */
    val getRepayPlan:()->Boolean = {
        checkMapIsEmptyAndKey(REPAY_PLAN) &&
               AllAuthorityUtil.instant.getRepayPlanQuery()
    }

    /* 发票 */
    val getInvoice : () -> Boolean = {
        checkMapIsEmptyAndKey(INVOICE) &&
                AllAuthorityUtil.instant.getInvoiceQuery()
    }

    /* 收货 */
    val getReceipt : () -> Boolean = {
        checkMapIsEmptyAndKey(RECEIPT) &&
                AllAuthorityUtil.instant.getReceiptQuery()
    }

    /* 产品 */
    val getGoods : () -> Boolean = {
        checkMapIsEmptyAndKey(GOODS) &&
                AllAuthorityUtil.instant.getGoodsQuery()
    }


}
