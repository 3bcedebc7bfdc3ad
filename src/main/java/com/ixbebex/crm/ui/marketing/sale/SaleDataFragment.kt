/*
 * Shows a sale opportunity's basic information: it inflates a form layout and fills its TextViews
 * from SaleViewModel's saleDetailLiveData whenever a successful result arrives. The ViewModel is
 * shared with the host activity, so whatever loads the detail there also drives this screen. The
 * observer is registered in onCreate, and the view is looked up only inside the callback. Each
 * successful result also passes most of the fields to Util.showClipPopup.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.util.Util

/**
 * @Description: 商机基础信息
 */

class SaleDataFragment : Fragment(){
    /**
     * Scoped to the host activity, so this fragment shares one SaleViewModel instance with the
     * activity and its other fragments; activity!! throws if the fragment is not attached when
     * this is first read.
     */
    private val saleViewModel by lazy {
        ViewModelProvider(activity!!).get(SaleViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.sale_data_fragment,container,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // LiveData calls the observer only once the fragment is at least started, which comes
        // after onCreateView, so view!! in the callback finds the inflated layout.
        initModel()
    }

    private fun initModel(){
        saleViewModel.saleDetailLiveData.observe(this, Observer {
            // Any other status leaves every field showing its previous text.
            if(it.status == Status.SUCCESS){
                it.data?.let { data ->
                    if(data.name != ""){
                        view!!.findViewById<TextView>(R.id.tvChangeName).text =
                            data.name
                    }
                    if(data.code != ""){
                        view!!.findViewById<TextView>(R.id.tvCode).text = data.code
                    }
                    // The customer name is shown only when customerId is non-empty, even though
                    // customerName is the value written.
                    if(data.customerId != ""){
                        view!!.findViewById<TextView>(R.id.tvCustomerName).text =
                            data.customerName
                    }
                    view!!.findViewById<TextView>(R.id.tvStage).text =
                        data.salePhaseName
                    view!!.findViewById<TextView>(R.id.tvMoney).text =
                        data.chanceMoneyStr

                    // Keeps only the first 10 characters of a longer value, so a 19-character
                    // string shows its first 10; a value of 10 characters or fewer is shown whole.
                    if(data.statementTime.isNotEmpty() && data.statementTime.length > 10) {
                        view!!.findViewById<TextView>(R.id.tvOverTime).text =
                            data.statementTime.substring(0, 10)
                    }else{
                        view!!.findViewById<TextView>(R.id.tvOverTime).text =
                            data.statementTime
                    }
                    if(data.goodsTotalStr != ""){
                        view!!.findViewById<TextView>(R.id.tvProductMoney).text =
                            data.goodsTotalStr
                    }

                    if(data.chanceCostStr != ""){
                        view!!.findViewById<TextView>(R.id.tvCost).text =
                            data.chanceCostStr
                    }


                    // Unlike the guarded fields above, these are written every time, so an empty
                    // value clears the field.
                    view!!.findViewById<TextView>(R.id.tvProfit).text = data.profit
                    view!!.findViewById<TextView>(R.id.tvChargeName).text = data.leaderName
                    view!!.findViewById<TextView>(R.id.tvCreateName).text = data.createUser
                    view!!.findViewById<TextView>(R.id.tvCreateDepart).text = data.createDepartName
                    view!!.findViewById<TextView>(R.id.tvCreateTime).text = data.createTime
                    view!!.findViewById<TextView>(R.id.tvLastFollow).text = data.followUpTime
                    view!!.findViewById<TextView>(R.id.tvRefreshTime).text = data.updateTime


                    // Runs on every successful emission, once for each listed field; tvChargeName
                    // is the only field set above that is not passed here.
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvChangeName))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvCode))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvCustomerName))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvStage))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvMoney))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvOverTime))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvProductMoney))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvCost))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvProfit))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvCreateName))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvCreateDepart))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvCreateTime))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvLastFollow))
                    Util.showClipPopup(activity!!,view!!.findViewById<TextView>(R.id.tvRefreshTime))
                }
            }
        })
    }

}
