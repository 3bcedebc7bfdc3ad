package com.ixbebex.crm.entity

/**
 * @description 删除客户 回执单
 *
 */
data class DelCustomerEntity(
        val total: Int,
        //保存成功数量
        val successCount: Int,
        //保存失败数量
        val failCount: Int,
        //操作人
        val operator: String,
        //操作时间
        val operateTime: String,
        //返回结果
        val resultData: List<ResultData>)
