@file:JvmName("RepaymentPlanEndFragmentKt")

package com.ixbebex.crm.ui.marketing.repayment_plan.fragment

/**
 * Bundle keys shared by newInstance and initView. Renaming a key on one side only makes the value
 * read back as null.
 */
internal const val ARG_PLAN_STATUS = "PLAN_STATUS"
internal const val ARG_CUSTOMER_ID = "CUSTOMER_ID"
internal const val ARG_CONTRACT_ID = "CONTRACT_ID"
