/*
 * Retrofit API whose login call posts form-encoded username and password to user/login and returns
 * the reply as LiveData of Result.
 */
package com.ixbebex.commonlibrary.network

import androidx.lifecycle.LiveData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NetService {

    @FormUrlEncoded
    @POST("user/login")
    fun loginLiveData(
        @Field("username")
        username: String,
        @Field("password")
        password: String
    ): LiveData<Result<LoginEntity>>


}
