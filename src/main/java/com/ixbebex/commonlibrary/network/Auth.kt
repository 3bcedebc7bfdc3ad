/*
 * Bundles the operate, product, module, role and menu permission lists plus an authVer string.
 */
package com.ixbebex.commonlibrary.network

data class Auth(
    val operateAuth: List<OperateAuth>,
    val productAuth: List<ProductAuth>,
    val moduleAuth: List<ModuleAuth>,
    val roleAuth: List<RoleAuth>,
    val authVer: String, val menuAuth: List<MenuAuth>
)
