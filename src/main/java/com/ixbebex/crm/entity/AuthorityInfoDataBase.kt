/*
 * Room entity keeping permission lists and an authVer string in one table row.
 */
package com.ixbebex.crm.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixbebex.commonlibrary.network.MenuAuth
import com.ixbebex.commonlibrary.network.ModuleAuth
import com.ixbebex.commonlibrary.network.OperateAuth
import com.ixbebex.commonlibrary.network.ProductAuth
import com.ixbebex.commonlibrary.network.RoleAuth

@Entity(tableName = "AuthorityInfoDataBase")
class AuthorityInfoDataBase(@PrimaryKey(autoGenerate = false) val id: Int = 1,
                            var operateAuth: List<OperateAuth>?,
                            var productAuth: List<ProductAuth>?,
                            var moduleAuth: List<ModuleAuth>?,
                            var roleAuth: List<RoleAuth>?,
                            var authVer: String?,
                            @ColumnInfo(name = "menuAuth") var menuAuth: List<MenuAuth>?)
