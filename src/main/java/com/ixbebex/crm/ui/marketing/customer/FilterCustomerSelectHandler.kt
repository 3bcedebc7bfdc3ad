package com.ixbebex.crm.ui.marketing.customer

import android.widget.TextView
import com.ixbebex.crm.R
import com.ixbebex.crm.constant.BusinessConfigure

class FilterCustomerSelectHandler(private val listener: FilterDialogClickListener) :
    (Int) -> Unit {
    override fun invoke(position: Int) {
        // The title and dataType come from the same list entry, so they stay in step.
        listener.activity.findViewById<TextView>(R.id.tvSelectTitle).text =
            BusinessConfigure.selectCustomerList[position].name
        listener.activity.dataType = BusinessConfigure.selectCustomerList[position].type
        // Runs after dataType is set, so it sees the new type, and starts again from page 1.
        listener.activity.pageNo = 1
        listener.activity.initCustomer()
    }
}
