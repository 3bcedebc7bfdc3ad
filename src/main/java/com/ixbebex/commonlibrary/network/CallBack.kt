/*
 * Holds app-wide network settings and hooks: the base URL, callbacks the host app assigns, and two
 * flags cached in memory and persisted through SharedPreferencesHelper.
 */
package com.ixbebex.commonlibrary.network

import android.util.Log
import com.ixbebex.commonlibrary.base.App

object CallBack {
    private val ignoreCode: MutableList<Int> = mutableListOf()
    fun getIgnoreCode(): MutableList<Int> {
        return ignoreCode
    }

    var baseUrl: String = ""  //基础域名

    /**
     * Lateinit hooks throw if read before the host app assigns them.
     */
    lateinit var tokenInvalid: () -> Unit  // token失效的操作

    lateinit var errorToask: (msg: String) -> Unit   //网络请求失败的提示

    lateinit var exceptionToask: (msg: String) -> Unit  //异常的提示（eg解析失败等）

    lateinit var updateCall: (update: Any) ->Unit  //处理版本更新

    lateinit var expandCall: (expand: Expand) -> Unit  //处理透传字段

    lateinit var overdueCallBack: (overdue: Any) -> Unit

    private var isAudit: String = ""//是否启用审核机制

    private var isHttpError: String = "" //是否显示非200报错提示


    fun saveHttpError(isError: Boolean){
        SharedPreferencesHelper.getInstance(App.context).write("isHttpError",isError.toString())
        isHttpError = isError.toString()
    }

    /**
     * Reads storage only while the cached string is empty; toBoolean is true only for "true"
     * ignoring case, so any other stored text gives false.
     */
    fun getHttpError(): Boolean{
        if(isHttpError.isEmpty()){
            isHttpError =  SharedPreferencesHelper.getInstance(App.context).getString("isHttpError")
        }
        return isHttpError.toBoolean()
    }



    /**
     * Writes storage and cache together, so getAudit skips the read unless audit is empty.
     */
    fun saveAudit(audit: String = ""){
        SharedPreferencesHelper.getInstance(App.context).write("Audit",audit)
        isAudit = audit
    }

    fun getAudit(): Boolean{
        if(isAudit.isEmpty()){
            isAudit =  SharedPreferencesHelper.getInstance(App.context).getString("Audit")
        }
        Log.e("----------->",isAudit)
        return isAudit.toBoolean()
    }


}
