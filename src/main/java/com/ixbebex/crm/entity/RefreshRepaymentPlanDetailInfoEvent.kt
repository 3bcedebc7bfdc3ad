/*
 * Declares a class with no members. Each instance equals only itself.
 */
package com.ixbebex.crm.entity

class RefreshRepaymentPlanDetailInfoEvent
