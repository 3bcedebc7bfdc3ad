package com.ixbebex.crm.entity

/**
 * <pre>
 *     desc   : 商机进展阶段等级
 * </pre>
 */

data class SalesPhaseLevel(
		val id:String ,
		val name:String ,
		val type:String,
		var check:Boolean = false
)
