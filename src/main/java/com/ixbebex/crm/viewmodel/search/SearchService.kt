/*
 * Declares two Retrofit GET lookups that send a caller-built map as query parameters and return a
 * LiveData of Result: users from the department list, and paged target records by custom type.
 */
package com.ixbebex.crm.viewmodel.search

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.TargetManageBean
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.entity.UserSearchBean
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface SearchService {
    @GET("/sys/user/depart/list")
    fun searchTargetMangerUser(@QueryMap map: Map<String, String>): LiveData<Result<List<UserSearchBean>>>

    /**
     * Same path as requestTargetTypeList in TargetManagerService, but the caller picks the
     * parameters and each value is turned into a string.
     */
    @GET("/crm/surround/target/query/list")
    fun searchTargetMangerType(@QueryMap map: Map<String, Any>): LiveData<Result<TargetManageBean<TargetManageTypeByCustomData>>>
}
