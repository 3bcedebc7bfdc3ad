/*
 * Fetches target-management data over the network and exposes each result as LiveData for the
 * screens to observe. Each request method wraps one TargetManagerService call in an anonymous
 * NetWorkOnlyResource, turns it into LiveData with asLive(), and hands that to the matching field
 * through setSource. The three paged lists go through SingleSourceMapLiveData, whose mapping
 * function rebuilds the page into a fresh TargetManageBean and flags a short page with noData.
 * saveCustomTarget returns its LiveData directly instead of feeding a field. Two pairs of ranking
 * methods write into the same field.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application
import android.util.Log

import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.commonlibrary.network.SingleSourceMapLiveData
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.entity.CustomTargetData
import com.ixbebex.crm.entity.CustomUpdateRecord
import com.ixbebex.crm.entity.DepartmentBean
import com.ixbebex.crm.entity.DepartmentChildren
import com.ixbebex.crm.entity.TargetDetailBean
import com.ixbebex.crm.entity.TargetEachMonthBean
import com.ixbebex.crm.entity.TargetLevelCustomerBean
import com.ixbebex.crm.entity.TargetManageBean
import com.ixbebex.crm.entity.TargetManageDataBean
import com.ixbebex.crm.entity.TargetManageTypeByCustomData
import com.ixbebex.crm.entity.TargetRateBean
import com.ixbebex.crm.entity.TargetRuleBean
import com.ixbebex.crm.entity.TargetStaffRankBean
import com.ixbebex.crm.util.RetrofitUtil
import com.ixbebex.crm.viewmodel.service.TargetManagerService

/**
 *   目标管理
 */
class TargetManagerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Sent as the page size by requestTargetManagerData and customUpdateRecord, and used as the
     * full-page mark in all three mapping functions. With 40, a page of 40 records leaves noData
     * unset, while 39 or 0 records set it.
     */
    private val pageSize = 40
    /**
     * Built once per ViewModel from the shared HttpClientManager client; every request method
     * below goes through this one instance.
     */
    private var targetManagerService: TargetManagerService = HttpClientManager.getInstance().client
        .createService(TargetManagerService::class.java)
    /**
     * Fed only by lockOrUnLock; the payload is Void, so observers can act only on the status.
     */
    var targetLockOrUnLockLiveData: SingleSourceLiveData<Resource<Void>> = SingleSourceLiveData()
    /**
     * Fed only by requestTargetDetail.
     */
    var targetDetail: SingleSourceLiveData<Resource<TargetDetailBean>> = SingleSourceLiveData()
    /**
     * Fed by requestTargetManagerData; the mapper copies the page into a new bean, so observers
     * never get the service's own bean object.
     */
    val targetListLiveData = SingleSourceMapLiveData<Resource<TargetManageBean<TargetManageDataBean>>, Resource<TargetManageBean<TargetManageDataBean>>>(
        Function { t ->
            val result = TargetManageBean<TargetManageDataBean>()
            // The null check guards only the copy; t.status is still read below.
            if (t != null) {
                // With no data, the new bean goes out with whatever defaults TargetManageBean has,
                // and noData is left as is.
                t.data?.run {
                    result.total = this.total
                    result.records = this.records
                    // Any count other than pageSize sets noData, so observers can stop paging
                    // after a short page, e.g. 12 records of a possible 40.
                    if (records.size != pageSize){
                        result.noData = true
                    }
                }
            }
            // SUCCESS and LOADING map to the same status, and any other status maps to error with
            // the source's code. All three carry the rebuilt bean rather than t.data.
            when(t.status){
                Status.SUCCESS->{
                    Resource.success(result)
                }
                Status.LOADING->{
                    Resource.loading(result)
                }
                else->{
                    Resource.error(t.code,result)
                }

            }
        })
    /**
     * Same mapping as targetListLiveData, fed by requestTargetManagerTypeData, which asks for 999
     * rows. A result of 40 rows is therefore the only size that leaves noData unset.
     */
    val targetTypeListLiveData = SingleSourceMapLiveData<Resource<TargetManageBean<TargetManageTypeByCustomData>>, Resource<TargetManageBean<TargetManageTypeByCustomData>>>(
        Function { t ->
            val result = TargetManageBean<TargetManageTypeByCustomData>()
            if (t != null) {
                t.data?.run {
                    result.total = this.total
                    result.records = this.records
                    if (records.size != pageSize){
                        result.noData = true
                    }
                }
            }
            when(t.status){
                Status.SUCCESS->{
                    Resource.success(result)
                }
                Status.LOADING->{
                    Resource.loading(result)
                }
                else->{
                    Resource.error(t.code,result)
                }

            }
        })
    /**
     * Same mapping as targetListLiveData, fed by customUpdateRecord with pageSize rows per page.
     */
    val updateRecodeLiveData = SingleSourceMapLiveData<Resource<TargetManageBean<CustomUpdateRecord>>, Resource<TargetManageBean<CustomUpdateRecord>>>(
        Function { t ->
            val result = TargetManageBean<CustomUpdateRecord>()
            if (t != null) {
                t.data?.run {
                    result.total = this.total
                    result.records = this.records
                    if (records.size != pageSize){
                        result.noData = true
                    }
                }
            }
            when(t.status){
                Status.SUCCESS->{
                    Resource.success(result)
                }
                Status.LOADING->{
                    Resource.loading(result)
                }
                else->{
                    Resource.error(t.code,result)
                }

            }
        })
    /**
     * Fed only by getAllDepartmentInfo.
     */
    val departmentChildrenList = SingleSourceLiveData<Resource<MutableList<DepartmentChildren>>>()
    val targetRuleList = SingleSourceLiveData<Resource<TargetRuleBean>>()
    val departSearchLiveData = SingleSourceLiveData<Resource<MutableList<DepartmentBean>>>()
    /**
     * This field and the ones below each receive the result of the request method of matching
     * name, passed through unchanged.
     */
    val targetCompletionRate = SingleSourceLiveData<Resource<TargetRateBean>>()
    val targetCompletionEachMonth = SingleSourceLiveData<Resource<MutableList<TargetEachMonthBean>>>()
    /**
     * Shared by getTargetCompletionRateRanking and getTargetProductCompletionRateRanking, so it
     * holds whichever of the two was set last.
     */
    val targetCompletionRateRanking = SingleSourceLiveData<Resource<MutableList<TargetStaffRankBean>>>()
    /**
     * Shared by getTargetDepartmentRanking and getTargetProductDepartmentRanking in the same way.
     */
    val targetDepartmentRanking = SingleSourceLiveData<Resource<MutableList<TargetStaffRankBean>>>()
    val targetCustomerGoals = SingleSourceLiveData<Resource<MutableList<TargetStaffRankBean>>>()
    val targetLevelCustomerGoals = SingleSourceLiveData<Resource<MutableList<TargetLevelCustomerBean>>>()
    val targetTypeCustomerGoals = SingleSourceLiveData<Resource<MutableList<TargetLevelCustomerBean>>>()



    /**
     *  目标管理
     */
    fun requestTargetManagerData(pageNo: Int, selectKey:String, target:String) {
        // Sends "1.0" as the first argument, the fixed pageSize, the caller's search key and
        // target, and the literal "ACTIVE". Every page uses the same size, so pageNo alone selects
        // the page.
        targetListLiveData.setSource(object : NetWorkOnlyResource<TargetManageBean<TargetManageDataBean>, Result<TargetManageBean<TargetManageDataBean>>>() {
            override fun callNet(): LiveData<Result<TargetManageBean<TargetManageDataBean>>> {
                return targetManagerService.requestTargetManagerData("1.0", pageNo, pageSize,selectKey,target,"ACTIVE")
            }
        }.asLive())
    }

    /**
     * 目标规则列表
     */
    fun getTargetRuleList(map : MutableMap<String, String?>) {
        // The caller's map is passed to the service as is, after "1.0"; the methods down to
        // getTargetProductDepartmentRanking follow this same pattern.
        targetRuleList.setSource(object : NetWorkOnlyResource<TargetRuleBean, Result<TargetRuleBean>>() {
            override fun callNet(): LiveData<Result<TargetRuleBean>> {
                return targetManagerService.targetRuleList("1.0",map)
            }
        }.asLive())
    }


    /**
     * 搜索部门
     */
    fun departSearch(map : MutableMap<String, String?>) {
        // Results land in departSearchLiveData, separate from the full department list loaded by
        // getAllDepartmentInfo.
        departSearchLiveData.setSource(object : NetWorkOnlyResource<MutableList<DepartmentBean>, Result<MutableList<DepartmentBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<DepartmentBean>>> {
                return targetManagerService.departSearch("1.0",map)
            }
        }.asLive())
    }


    /**
     * 目标制定完成进度图
     */
    fun getTargetCompletionRate(map : MutableMap<String, String?>) {
        targetCompletionRate.setSource(object : NetWorkOnlyResource<TargetRateBean, Result<TargetRateBean>>() {
            override fun callNet(): LiveData<Result<TargetRateBean>> {
                return targetManagerService.getTargetCompletionRate("1.0",map)
            }
        }.asLive())
    }


    /**
     * 每月任务完成情况
     */
    fun getTargetCompletionEachMonth(map : MutableMap<String, String?>) {
        targetCompletionEachMonth.setSource(object : NetWorkOnlyResource<MutableList<TargetEachMonthBean>, Result<MutableList<TargetEachMonthBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TargetEachMonthBean>>> {
                return targetManagerService.getTargetCompletionEachMonth("1.0",map)
            }
        }.asLive())
    }


    /**
     * 每月客户目标完成量
     */
    fun getTargetCustomerGoals(map : MutableMap<String, String?>) {
        // Feeds targetCustomerGoals, which has the same element type as the two ranking fields but
        // is never shared with them.
        targetCustomerGoals.setSource(object : NetWorkOnlyResource<MutableList<TargetStaffRankBean>, Result<MutableList<TargetStaffRankBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TargetStaffRankBean>>> {
                return targetManagerService.getTargetCustomerGoals("1.0",map)
            }
        }.asLive())
    }


    /**
     * 各分级客户目标完成量
     */
    fun getTargetLevelCustomerGoals(map : MutableMap<String, String?>) {
        targetLevelCustomerGoals.setSource(object : NetWorkOnlyResource<MutableList<TargetLevelCustomerBean>, Result<MutableList<TargetLevelCustomerBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TargetLevelCustomerBean>>> {
                return targetManagerService.getTargetLevelCustomerGoals("1.0",map)
            }
        }.asLive())
    }

    /**
     * 各分分类客户目标完成量
     */
    fun getTargetTypeCustomerGoals(map : MutableMap<String, String?>) {
        // Uses TargetLevelCustomerBean like getTargetLevelCustomerGoals but writes to its own
        // field, so the level and type results can be observed side by side.
        targetTypeCustomerGoals.setSource(object : NetWorkOnlyResource<MutableList<TargetLevelCustomerBean>, Result<MutableList<TargetLevelCustomerBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TargetLevelCustomerBean>>> {
                return targetManagerService.getTargetTypeCustomerGoals("1.0",map)
            }
        }.asLive())
    }


    /**
     * 员工目标完成率排名
     */
    fun getTargetCompletionRateRanking(map : MutableMap<String, String?>) {
        targetCompletionRateRanking.setSource(object : NetWorkOnlyResource<MutableList<TargetStaffRankBean>, Result<MutableList<TargetStaffRankBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TargetStaffRankBean>>> {
                return targetManagerService.getTargetCompletionRateRanking("1.0",map)
            }
        }.asLive())
    }



    /**
     * 产品业绩目标完成率排名
     */
    fun getTargetProductCompletionRateRanking(map : MutableMap<String, String?>) {
        // Writes into targetCompletionRateRanking, the same field as the employee ranking, so an
        // observer cannot tell from the field which request produced the list.
        targetCompletionRateRanking.setSource(object : NetWorkOnlyResource<MutableList<TargetStaffRankBean>, Result<MutableList<TargetStaffRankBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TargetStaffRankBean>>> {
                return targetManagerService.getTargetProductCompletionRateRanking("1.0",map)
            }
        }.asLive())
    }



    /**
     * 部门目标完成率排名
     */
    fun getTargetDepartmentRanking(map : MutableMap<String, String?>) {
        targetDepartmentRanking.setSource(object : NetWorkOnlyResource<MutableList<TargetStaffRankBean>, Result<MutableList<TargetStaffRankBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TargetStaffRankBean>>> {
                return targetManagerService.getTargetDepartmentRanking("1.0",map)
            }
        }.asLive())
    }

    /**
     * 部门产品排名
     */
    fun getTargetProductDepartmentRanking(map : MutableMap<String, String?>) {
        // Writes into targetDepartmentRanking, the same field as getTargetDepartmentRanking.
        targetDepartmentRanking.setSource(object : NetWorkOnlyResource<MutableList<TargetStaffRankBean>, Result<MutableList<TargetStaffRankBean>>>() {
            override fun callNet(): LiveData<Result<MutableList<TargetStaffRankBean>>> {
                return targetManagerService.getTargetProductDepartmentRanking("1.0",map)
            }
        }.asLive())
    }



    /**
     *  类型目标管理列表
     */
    fun requestTargetManagerTypeData(year: String, pageNo: Int,searchKey:String,ruleId:Int,target:String) {
        // Logs at error level under the tag "TAG" on every call; the log inside callNet fires only
        // when the resource runs the request.
        Log.e("TAG","ssss")
        targetTypeListLiveData.setSource(object : NetWorkOnlyResource<TargetManageBean<TargetManageTypeByCustomData>, Result<TargetManageBean<TargetManageTypeByCustomData>>>() {
            override fun callNet(): LiveData<Result<TargetManageBean<TargetManageTypeByCustomData>>> {
                Log.e("TAG","aaaa")
                // Passes 999 as the page size instead of pageSize, together with the year, page
                // number, search key, rule id and target string.
                return targetManagerService.requestTargetTypeList(year, pageNo, 999,searchKey,ruleId,target)
            }
        }.asLive())
    }

    /**
     * 目标规则详情
     */
    fun requestTargetDetail(id:String) {
        // Only the id is sent; this call takes no "1.0" argument, unlike most methods above.
        targetDetail.setSource(object : NetWorkOnlyResource<TargetDetailBean, Result<TargetDetailBean>>() {
            override fun callNet(): LiveData<Result<TargetDetailBean>> {
                Log.e("TAG","aaaa")
                return targetManagerService.requestTargetDetail(id)
            }
        }.asLive())
    }


    /**
     * 保存自定义目标
     */
    fun saveCustomTarget(ruleId:Int,targetYear:String, customData:CustomTargetData,targetType:String, departId:String = ""): LiveData<Resource<Void>> {
        // Builds a new resource on each call and returns it without storing it. The caller must
        // observe the returned LiveData, or the outcome of the save is not seen.
        return object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                // The single customData entry is wrapped in a one-element list because the body
                // field targetForms holds a list.
                val list = arrayListOf<CustomTargetData>()
                list.add(customData)
                val map = hashMapOf<String,Any?>()
                map["year"] = targetYear
                map["ruleId"] = ruleId
                map["target"] = targetType
                // departId goes into the body only when targetType is exactly "USER". A call that
                // omits it then sends the default empty string.
                if(targetType == "USER"){
                    map["departId"] = departId
                }
                map["targetForms"] = list
                // RetrofitUtil turns the map into the request body; the whole map is built inside
                // callNet, so it is assembled only when the resource runs the call.
                val body = RetrofitUtil.createValueNull(map)
                return targetManagerService.saveCustomTarget(body)
            }
        }.asLive()
    }

    /**
     * 目标规则锁定/解锁
     */
    fun lockOrUnLock(lock:Boolean,ruleId:Int,targetYear:String) {
        targetLockOrUnLockLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                // A true flag sends the unlock request and false sends the lock request, both with
                // the same year and rule id.
                return if(lock) targetManagerService.customTargetUnLock(targetYear,ruleId) else  targetManagerService.customTargetLock(targetYear,ruleId)
            }
        }.asLive())
    }


    /**
     * 获取修改记录
     */
    fun customUpdateRecord(pageNo:Int,ruleId:Int,targetYear:String = "") {
        updateRecodeLiveData.setSource(object : NetWorkOnlyResource<TargetManageBean<CustomUpdateRecord>, Result<TargetManageBean<CustomUpdateRecord>>>() {
            override fun callNet(): LiveData<Result<TargetManageBean<CustomUpdateRecord>>> {
                // Uses the shared pageSize. When no year is given, the default empty string is
                // passed through to the service.
                return targetManagerService.customUpdateRecord(pageNo,pageSize,ruleId,targetYear)
            }
        }.asLive())
    }

    /**
     * Takes no arguments and reloads the whole DepartmentChildren list into departmentChildrenList
     * on each call.
     */
    fun getAllDepartmentInfo(){
        departmentChildrenList.setSource(object : NetWorkOnlyResource<MutableList<DepartmentChildren>, Result<MutableList<DepartmentChildren>>>() {
            override fun callNet(): LiveData<Result<MutableList<DepartmentChildren>>> {
                return targetManagerService.getAllDepartmentInfo()
            }
        }.asLive())
    }


}
