package com.ixbebex.crm.entity

/**
 * <pre>
 *     desc   : 商机列表实体类
 * </pre>
 */
data class SalesChanceList(


		val current: Int,


		val pages: Int,

		val total: Int,

		val size: Int,

		val records: MutableList<SalesChance>
)
