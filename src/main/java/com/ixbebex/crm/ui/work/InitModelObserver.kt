/*
 * Watches the loaded CustomerBusinessModel list. On success with non-null data, it builds a new
 * CustomerBusinessDialog on the activity. Picking an item stores it as customerBusinessModel and
 * shows its name in tvCustomerBus. Loading or error results, and null data, leave the earlier
 * dialog in place.
 */
package com.ixbebex.crm.ui.work

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerBusinessModel

class InitModelObserver<T>(private val activity: CreateToDoListActivity) : Observer<Resource<List<CustomerBusinessModel>>> {
    override fun onChanged(resource: Resource<List<CustomerBusinessModel>>) {
        if (resource.status == Status.SUCCESS) {
            resource.data?.let{
                activity.customerBusinessDialog = CustomerBusinessDialog(activity, it).apply {
                    onClick = {
                        if (activity.customerBusinessModel != null && activity.customerBusinessModel?.code != it.code) {
                            activity.businessId = null//选定不同的商机需要重置业务明细
                            activity.findViewById<TextView>(R.id.tvBusDetial).text = ""
                            activity.findViewById<TextView>(R.id.tvCode).apply {
                                visibility = View.GONE
                                text = ""
                            }
                        }
                        activity.customerBusinessModel = it
                        activity.findViewById<TextView>(R.id.tvCustomerBus).text = it.name
                    }
                }
            }
        }
    }
}
