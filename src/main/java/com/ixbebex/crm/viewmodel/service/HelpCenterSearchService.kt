/*
 * One GET for the help-center guide list: the caller's map becomes query parameters and the
 * version string is sent as a header.
 */
package com.ixbebex.crm.viewmodel.service

import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.crm.entity.HelpCenterBean
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

interface HelpCenterSearchService {
    @GET("/sys/user/guide/list")
    fun helpCenterList(@Header("version") version:String,@QueryMap map: Map<String, String>): LiveData<Result<List<HelpCenterBean>>>
}
