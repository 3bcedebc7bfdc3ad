package com.ixbebex.crm.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.entity.PhaseState
import com.ixbebex.crm.entity.SalesChanceList

/**
 * Loads sales-opportunity lists and phase states. Methods return nothing, so results reach callers
 * only through the LiveData fields below.
 */
class SaleViewModel(application: Application) : AndroidViewModel(application) {
    private var saleApiService: SaleApiService
    /**
     * Shared by getSalesChanceList and getSalesChanceListNoPower, so an observer of this field
     * cannot tell which of the two queries produced a result.
     */
    val salesChangeListData = SingleSourceLiveData<Resource<SalesChanceList>>()
    val phaseStateData = SingleSourceLiveData<Resource<List<PhaseState>>>()

    init {
        // The service is created once per ViewModel and reused by every request.
        saleApiService = HttpClientManager.getInstance().client.createService(SaleApiService::class.java)
    }

    /**
     * 有权限查看的销售机会列表数据
     */
    /**
     * 查询条件参数对象
     * @param dataType 1:我负责的客户,2:下属负责的客户,3:我协作的 4.我下属协作的
     * @param search 搜索关键字
     * @param leaderId 客户负责人
     * @param customerId 客户ID
     * @param salePhaseId 销售阶段
     * @param chanceMoney 预估总金额
     * @param beginStatementTime 结单时间-开始时间
     * @param endStatementTime 结单时间-结束时间
     * @param beginCreateTime 创建时间-开始时间
     * @param endCreateTime 创建时间-结束时间
     * @param beginFollowUpTime 跟进时间-开始时间
     * @param endFollowUpTime 跟进时间-结束时间
     * @param pageNo 页码
     * @param pageSize 每页条数（默认：40）
     * @param userId 负责人id
     * @param sortColumn 排序字段
     * @param sortRule 排序类型
     * @param expired 合同到期时间
     */
    fun getSalesChanceList(
        dataType: String? = null, search: String? = null, leaderId: String? = null
        , customerId: String? = null, salePhaseId: String? = null, chanceMoney: String? = null, beginStatementTime: String? = null
        , endStatementTime: String? = null, beginCreateTime: String? = null, endCreateTime: String? = null, beginFollowUpTime:
        String? = null, endFollowUpTime: String? = null, pageNo: Int? = 1, pageSize: Int? = 40, userId: String? = null, sortColumn:
        String? = null, sortRule: String? = null, expired: String? = null, leaderUserIdList: String? = null, partakeUserIdList:
        String? = null, leaderDepartIdList: String? = null, customerLevelId: String? = null
    ) {
        salesChangeListData.setSource(object : NetWorkOnlyResource<SalesChanceList, Result<SalesChanceList>>() {
            public override fun callNet(): LiveData<Result<SalesChanceList>> {
                // Arguments are positional and must follow the parameter order of
                // SaleApiService.getSalesChanceList. The fixed null fills a slot this method does
                // not expose. An explicit null for pageNo or pageSize is forwarded as null,
                // because the defaults of 1 and 40 apply only when the argument is omitted.
                return saleApiService.getSalesChanceList("1.0", dataType, search, leaderId, customerId, salePhaseId, chanceMoney,
                    beginStatementTime, endStatementTime, beginCreateTime, endCreateTime,
                    beginFollowUpTime, endFollowUpTime, pageNo, pageSize, userId, sortColumn,
                    sortRule, expired, leaderUserIdList, partakeUserIdList, null, leaderDepartIdList,customerLevelId
                )
            }
        }.asLive()

        )
    }

    /**
     * 无权限查看的销售机会列表数据
     * 查询条件参数对象
     * @param dataType 1:我负责的客户,2:下属负责的客户,3:我协作的 4.我下属协作的
     * @param search 搜索关键字
     * @param leaderId 客户负责人
     * @param customerId 客户ID
     * @param salePhaseId 销售阶段
     * @param chanceMoney 预估总金额
     * @param beginStatementTime 结单时间-开始时间
     * @param endStatementTime 结单时间-结束时间
     * @param beginCreateTime 创建时间-开始时间
     * @param endCreateTime 创建时间-结束时间
     * @param beginFollowUpTime 跟进时间-开始时间
     * @param endFollowUpTime 跟进时间-结束时间
     * @param pageNo 页码
     * @param pageSize 每页条数（默认：40）
     * @param userId 负责人id
     * @param sortColumn 排序字段
     * @param sortRule 排序类型
     * @param expired 合同到期时间
     */
    fun getSalesChanceListNoPower(
        dataType: String? = null, search: String? = null, leaderId: String? = null, customerId: String? = null, salePhaseId:
        String? = null, chanceMoney: String? = null, beginStatementTime: String? = null, endStatementTime: String? = null,
        beginCreateTime: String? = null, endCreateTime: String? = null, beginFollowUpTime: String? = null, endFollowUpTime: String? =
            null,
        pageNo: Int? = 1, pageSize: Int? = 40, userId: String? = null, sortColumn: String? = null, sortRule: String? = null, expired:
        String? = null
    ) {
        salesChangeListData.setSource(object : NetWorkOnlyResource<SalesChanceList, Result<SalesChanceList>>() {
            public override fun callNet(): LiveData<Result<SalesChanceList>> {
                // This query has no leaderUserIdList, partakeUserIdList, leaderDepartIdList or
                // customerLevelId filters. Its arguments must follow the parameter order of
                // SaleApiService.getSalesChanceListNoPower.
                return saleApiService.getSalesChanceListNoPower("1.0", dataType, search, leaderId, customerId, salePhaseId, chanceMoney,
                    beginStatementTime, endStatementTime, beginCreateTime, endCreateTime, beginFollowUpTime, endFollowUpTime, pageNo,
                    pageSize, userId, sortColumn, sortRule, expired)
            }
        }.asLive()

        )
    }

    fun getPhaseState() {
        phaseStateData.setSource(object : NetWorkOnlyResource<List<PhaseState>, Result<List<PhaseState>>>() {
            public override fun callNet(): LiveData<Result<List<PhaseState>>> {
                // Takes no filters and sends only the same "1.0" first argument as the other
                // calls.
                return saleApiService.getPhaseState("1.0")
            }
        }.asLive())
    }


}
