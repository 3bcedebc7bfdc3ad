/*
 * Builds the customer-level list adapter, which the fragment creates lazily, over the fragment's
 * own sourceList and colorArray. Because the adapter holds that list instance, refills show after
 * notifyDataSetChanged. Tapping a row opens the all-customer screen filtered by that row's level.
 */
package com.ixbebex.crm.fragment

import android.content.Intent
import com.ixbebex.crm.ui.marketing.customer.AllCustomerActivity

class BriefingCustomerLevelAdapterFactory(private val fragment: BriefingFragment) : Function0<CustomerLevelAdapter> {
    override fun invoke(): CustomerLevelAdapter {
        return CustomerLevelAdapter(fragment.context!!, fragment.sourceList, fragment.colorArray).also {
            // Range, department and tip text are read when the row is tapped, not when the adapter
            // is built, so they follow later filter changes.
            it.setOnClick { position ->
                fragment.startActivity(Intent(fragment.context, AllCustomerActivity::class.java)
                        .putExtra("FROM_SEA", false)
                        .putExtra("start_time", fragment.startTimeStr)
                        .putExtra("tipName", fragment.getModuleClickTipText() + fragment.sourceList[position].name)
                        .putExtra("end_time", fragment.endTimeStr)
                        .putExtra("department_id", fragment.departId)
                        .putExtra("home_click", true)
                        .putExtra("levelName", fragment.sourceList[position].name)
                        .putExtra("levelId", fragment.sourceList[position].customerLevelId))
            }
        }
    }
}
