/*
 * Shows one customer's detail record as a set of labelled text fields and a rebuilt list of
 * contact rows. The data comes from two LiveData streams on a view model shared with the hosting
 * activity. onCreate registers observers on both streams, and each SUCCESS emission that carries
 * data is passed to updateUIData. That method reads the fragment's view through requireView(), so
 * it depends on the view existing whenever an emission is delivered. Most text fields are written
 * only when the new value is non-empty, while the contact list is cleared and rebuilt on every
 * update.
 */
package com.ixbebex.crm.ui.marketing.customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerDetail
import com.ixbebex.crm.util.DensityUtil
import com.ixbebex.crm.util.Util

class CustomerDataFragment : Fragment() {
    // Shared with the hosting activity so all customer tabs see the same detail data
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        // The view model is created lazily from the activity, so the first access must happen
        // while the fragment is attached, or activity!! throws. initModel in onCreate makes that
        // first access.
        ViewModelProvider(activity!!).get(AllCustomerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with attachToRoot set to false, because the fragment manager adds
        // the returned view to the container itself.
        return LayoutInflater.from(context).inflate(R.layout.customer_data_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment, not its view, is the lifecycle owner here, so the observers stay
        // registered until the fragment is destroyed. LiveData delivers only while that owner is
        // at least started, which comes after onCreateView.
        initModel()
        initView()

    }

    private fun initModel() {
        // Non-SUCCESS statuses and null data are ignored, so the screen keeps whatever it showed
        // last.
        allCustomerViewModel.customerDetailLiveData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let {data->
                    updateUIData(data)
                }
            }
        })
        // A WeChat sync result also carries a full CustomerDetail and is rendered the same way, so
        // whichever stream emits last decides what is shown.
        allCustomerViewModel.syncWechatInfoData.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let {data->
                    updateUIData(data)
                }
            }
        })

    }
    private fun updateUIData(data: CustomerDetail){
        // An empty type leaves the label untouched, and any other unrecognised value shows "--".
        // For example, "COMPANY" gets the enterprise label and "VIP" gets "--".
        if (data.type.isNotEmpty()){
            when(data.type){
                "GOVERNMENT"->{
                    requireView().findViewById<TextView>(R.id.tvCustomerType).apply {
                        text = "政府事业单位"
                    }
                }
                "COMPANY"->{
                    requireView().findViewById<TextView>(R.id.tvCustomerType).apply {
                        text = "企业客户"
                    }
                }
                "PERSONAL"->{
                    requireView().findViewById<TextView>(R.id.tvCustomerType).apply {
                        text = "个人客户"
                    }
                }
                else->{
                    requireView().findViewById<TextView>(R.id.tvCustomerType).apply {
                        text = "--"
                    }
                }
            }
        }
        // Fields guarded like this are skipped when blank, so they keep the layout default or the
        // value from an earlier emission.
        if (data.name != "") {
            requireView().findViewById<TextView>(R.id.tvCustomerName).apply {
                text = data.name
            }
        }
        // Gender follows the same rule as type: an empty value is skipped, and any value other
        // than MALE or FEMALE gets the unknown label.
        if (data.gender.isNotEmpty()){
            when(data.gender){
                "MALE"->{
                    requireView().findViewById<TextView>(R.id.tvGender).apply {
                        text = "男"
                    }
                }
                "FEMALE"->{
                    requireView().findViewById<TextView>(R.id.tvGender).apply {
                        text = "女"
                    }
                }
                else->{
                    requireView().findViewById<TextView>(R.id.tvGender).apply {
                        text = "未知"
                    }
                }
            }
        }

        if (data.code != "") {
            requireView().findViewById<TextView>(R.id.tvCustomerNum).apply {
                text = data.code
            }
        }
        if (data.leaderName != "") {
            requireView().findViewById<TextView>(R.id.tvChargeName).apply {
                text = data.leaderName
            }
        }
        // Only address is checked, and the four parts are joined with no separator. For example,
        // province "A", city "B", area "C" and address "D" display as "ABCD".
        if (data.address != "") {
            requireView().findViewById<TextView>(R.id.tvAddress).apply {
                text = data.province + data.city + data.area + data.address
            }
        }
        if (data.remark != "") {
            requireView().findViewById<TextView>(R.id.tvRemarks).apply {
                text = data.remark
            }
        }
        if (data.createUser != "") {
            requireView().findViewById<TextView>(R.id.tvCreateName).apply {
                text = data.createUser
            }
        }
        // If wechat or wechatNo is null or empty, the WeChat field keeps its previous text.
        data?.wechat?.wechatNo?.run {
            if (length > 0 ){
                requireView().findViewById<TextView>(R.id.tvWechatNo).apply {
                    // this@run is the WeChat number string, not the TextView that is the receiver
                    // of apply.
                    text = this@run
                }
            }
        }
        // Clearing the container first stops repeated emissions from stacking duplicate contact
        // rows. With a null or empty list, the container stays empty.
        requireView().findViewById<LinearLayout>(R.id.llContactType).removeAllViews()
        data?.contactInfoList?.run {
            if (this.isEmpty()) return@run
            this.forEach {
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val from = LayoutInflater.from(activity!!)
                // The row is inflated without a parent, so its root layout attributes are not
                // applied. Layout params are assigned explicitly further down.
                val view = from.inflate(R.layout.layout_customer_detail_contact, null)
                val tvContactName = view.findViewById<TextView>(R.id.tvContactName)
                val tvContactPhone = view.findViewById<TextView>(R.id.tvContactPhone)
                val tvPhoneTips = view.findViewById<TextView>(R.id.tvPhoneTips)
                val tvSendMsg = view.findViewById<TextView>(R.id.tvSendMsg)
                val ivPhone = view.findViewById<ImageView>(R.id.img_phone)
                val ivSms = view.findViewById<ImageView>(R.id.img_sms)
                // All call and SMS controls start hidden, and only the branch matching the contact
                // code turns them back on.
                ivPhone.visibility = View.GONE
                ivSms.visibility = View.GONE
                tvPhoneTips.visibility = View.GONE
                tvSendMsg.visibility = View.GONE

                // "PHONE" rows get both call and SMS actions, "TEL" rows get call only, and any
                // other code shows just the name and contact text.
                when(it.code){
                    "PHONE"->{
                        ivPhone.visibility = View.VISIBLE
                        ivSms.visibility = View.VISIBLE
                        tvPhoneTips.visibility = View.VISIBLE
                        tvSendMsg.visibility = View.VISIBLE
                        tvContactName.text = if (it.name.isEmpty()) "--" else it.name
                        // The displayed number comes from phoneStr, while the call and SMS actions
                        // use contact. A null phoneStr sets the text to null, which a TextView
                        // shows as empty.
                        tvContactPhone.text = it.phoneStr?.let { phone -> if (phone.isEmpty()) "--" else phone }
                        // The click parameter is named _, so it inside the listener still refers
                        // to the contact item captured from forEach.
                        tvPhoneTips.setOnClickListener { _ ->
                            Util.call(requireContext(), it.contact )
                        }
                        tvSendMsg.setOnClickListener { _ ->
                            Util.sendMag(requireContext(), it.contact )
                        }
                        Util.showClipPopup(requireContext(),tvContactPhone)
                    }
                    "TEL"->{
                        ivPhone.visibility = View.VISIBLE
                        tvPhoneTips.visibility = View.VISIBLE
                        tvContactName.text = if (it.name.isEmpty()) "--" else it.name
                        tvContactPhone.text =if (it.contact.isEmpty()) "--" else it.contact
                        tvPhoneTips.setOnClickListener { _ ->
                            Util.call(requireContext(), it.contact )
                        }
                        Util.showClipPopup(requireContext(),tvContactPhone)
                    } else->{
                        tvContactName.text = if (it.name.isEmpty()) "--" else it.name
                        tvContactPhone.text =if (it.contact.isEmpty()) "--" else it.contact
                    }
                }
                // The margin is set after the params object is attached, which still works because
                // it is the same instance and the row has not yet been laid out. This gives 20dp
                // of spacing below each row.
                view.layoutParams = params
                params.setMargins(0, 0, 0, DensityUtil.dp2px(20))
                requireView().findViewById<LinearLayout>(R.id.llContactType).addView(view)
            }
        }
        if (data.createDepartName != "") {
            requireView().findViewById<TextView>(R.id.tvCreateDepart).apply {
                text = data.createDepartName
            }
        }
        if (data.followUpTime != "") {
            requireView().findViewById<TextView>(R.id.tvLastFollow).apply {
                text = data.followUpTime
            }
        }
        if (data.createTime != "") {
            requireView().findViewById<TextView>(R.id.tvRefreshTime).apply {
                text = data.updateTime
            }
        }
        if (data.leaderDepartName != "") {
            requireView().findViewById<TextView>(R.id.tvInDep).apply {
                text = data.leaderDepartName
            }
        }
        // The level is always written, and an empty value gets a "no level" placeholder instead of
        // keeping the old text.
        requireView().findViewById<TextView>(R.id.tvCustomerLevel).apply {
            if(data.level.isNotEmpty()){
                text = data.level
            }else{
                text = "无级别"
            }
        }
        if (data.source != "") {
            requireView().findViewById<TextView>(R.id.tvSource).apply {
                text = data.source
            }
        }
        if (data.trade != "") {
            requireView().findViewById<TextView>(R.id.tvHangYe).apply {
                text = data.trade
            }
        }
        // Only exactly 0 shows "否"; every other value, including negatives, shows "是".
        if (data.opened == 0){
            requireView().findViewById<TextView>(R.id.tvIsSea).apply {
                text = "否"
            }
        }else{
            requireView().findViewById<TextView>(R.id.tvIsSea).apply {
                text = "是"
            }
        }
        // The creation time is written unconditionally, so an empty value clears the field.
        requireView().findViewById<TextView>(R.id.tvCreateTime).apply {
            text = data.createTime
        }
        // Only positive days are shown, for example 15 becomes "15天"; zero or a negative value
        // leaves the previous text.
        if (data.keepDays > 0){
            requireView().findViewById<TextView>(R.id.tvOwnTime).apply {
                text = "${data.keepDays}天"
            }
        }

        // Both counts are always written with a "次" suffix, for example 3 becomes "3次", so zero
        // shows as "0次".
        requireView().findViewById<TextView>(R.id.tvTrueHand).apply {
            text = "${data.transCount}次"
        }
        requireView().findViewById<TextView>(R.id.tvClinchDeal).apply {
            text = "${data.tradeCount}次"
        }
        // Every field TextView, including any left unchanged by this update, is passed to
        // Util.showClipPopup again on each emission.
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvCustomerType))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvCustomerName))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvGender))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvCustomerNum))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvSource))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvCustomerLevel))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvWechatNo))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvHangYe))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvAddress))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvRemarks))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvCreateName))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvChargeName))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvCreateTime))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvLastFollow))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvRefreshTime))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvOwnTime))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvTrueHand))
        Util.showClipPopup(activity!!,requireView().findViewById<TextView>(R.id.tvClinchDeal))
    }
    private fun initView() {
    }
}
