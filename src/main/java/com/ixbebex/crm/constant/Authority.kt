/*
 * A process-wide holder of permission lists, created lazily by getInstance with double-checked
 * locking and filled once from the stored snapshot. After that, CrmApp's expandCall assigns new
 * lists directly to the properties.
 */
package com.ixbebex.crm.constant

import android.content.Context
import com.ixbebex.commonlibrary.network.MenuAuth
import com.ixbebex.commonlibrary.network.ModuleAuth
import com.ixbebex.commonlibrary.network.OperateAuth
import com.ixbebex.commonlibrary.network.ProductAuth
import com.ixbebex.commonlibrary.network.RoleAuth
import com.ixbebex.crm.database.DBmannger

/**
 * The current user's permissions: operation, product, module, role and menu codes and their
 * version. One instance per process; when it is first asked for it starts from the snapshot that
 * the login stored in the user's database (AuthorityDao), if that database is open. A null list
 * means nothing is known yet. Callers use both the property form and getMenuAuth().
 */
class Authority private constructor(context: Context) {

    var operateAuth: List<OperateAuth>? = null
    var productAuth: List<ProductAuth>? = null
    var moduleAuth: List<ModuleAuth>? = null
    var roleAuth: List<RoleAuth>? = null
    var authVer: String? = null

    /**
     * Renamed for Java because the explicit getMenuAuth() would clash with the property's
     * generated getter; Java uses menuAuth() and menuAuth(list) for the property.
     */
    @get:JvmName("menuAuth")
    @set:JvmName("menuAuth")
    var menuAuth: List<MenuAuth>? = null

    init {
        // The database is read only here, in the constructor: a database opened later is never
        // consulted again, and with no DAO every list stays null.
        DBmannger.getInstance(context).getAuthorityDao()?.getAuthority()?.let { stored ->
            operateAuth = stored.operateAuth
            productAuth = stored.productAuth
            moduleAuth = stored.moduleAuth
            roleAuth = stored.roleAuth
            authVer = stored.authVer
            menuAuth = stored.menuAuth
        }
    }

    fun getMenuAuth(): List<MenuAuth>? = menuAuth

    companion object {
        @Volatile
        private var instance: Authority? = null

        @JvmStatic
        fun getInstance(context: Context): Authority {
            return instance ?: synchronized(this) {
                // Only the first caller's context is used, and later calls ignore theirs.
                // @Volatile lets the unlocked first check see a fully built instance.
                instance ?: Authority(context.applicationContext).also { instance = it }
            }
        }
    }
}
