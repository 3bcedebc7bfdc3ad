/*
 * Fills a contact-detail layout from one CContact. The host inflates the view, then calls
 * updateUI. Each non-empty field is written into its TextView, relation and gender codes are
 * mapped to display labels, and the address parts are joined into one line. Every detail TextView
 * is then passed to Util.showClipPopup. The contact is not kept, so a recreated view shows only
 * layout defaults until updateUI is called again.
 */
package com.ixbebex.crm.ui.marketing.customer_contact.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CContact
import com.ixbebex.crm.util.Util
import kotlinx.android.synthetic.main.fragment_c_contact_detail.view.*

class CContactDetailFragment : Fragment() {

    // Inflates through LayoutInflater.from(context) rather than the supplied inflater;
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_c_contact_detail, container, false)
    }

    // onCreate runs before onCreateView, so anything initModel does cannot reach the layout's
    // views yet.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initModel()
    }

    private fun initModel() {
    }

    // Only call this between onCreateView and onDestroyView, or requireView() throws
    // IllegalStateException. Null or empty values leave the layout's own default text in place.
    fun updateUI(cContact: CContact) {
        // Fields read without a safe call here (name, leaderName, createUser, createDepartName,
        // createTime, updateTime) are treated as non-null. A field skipped in this call keeps
        // whatever an earlier updateUI call wrote.
        cContact.name.let {
            if (it.isNotEmpty()) {
                requireView().tvCContactName.text = it
            }
        }
        cContact.customerName?.let {
            if (it.isNotEmpty()) requireView().tvCustomerName.text = cContact.customerName
        }
        cContact.depart?.let {
            if (it.isNotEmpty()) requireView().tvDepartment.text = cContact.depart
        }
        cContact.post?.let {
            if (it.isNotEmpty()) requireView().tvPost.text = cContact.post
        }
        // Only the codes "POLICY" and "NORMAL" get a label; any other relation value, including
        // null, leaves tvRelation unchanged.
        if (cContact.relation == "POLICY") {
            requireView().tvRelation.text = "关键决策人"
        }
        if (cContact.relation == "NORMAL") {
            requireView().tvRelation.text = "使用人"
        }
        if (!cContact.phoneStr.isNullOrEmpty()) {
            requireView().tvPhone.text = cContact.phoneStr.ifEmpty { "--" }
        }
        if (!cContact.telephoneStr.isNullOrEmpty()) {
            requireView().tvTelephone.text = cContact.telephoneStr.ifEmpty { "--" }
        }
        // The raw gender code is written first and then replaced by a label when it is exactly
        // "MALE" or "FEMALE". For example, "MALE" is shown as 男, while an unknown code such as
        // "OTHER" stays visible as-is.
        if (!cContact.gender.isNullOrEmpty()) {
            requireView().tvGender.text = cContact.gender
        }
        if (cContact.gender == "MALE") {
            requireView().tvGender.text = "男"
        }
        if (cContact.gender == "FEMALE") {
            requireView().tvGender.text = "女"
        }

        cContact.birthday?.let {
            if (it.isNotEmpty()) requireView().tvBirthDay.text = cContact.birthday
        }

        cContact.mail?.let {
            if (it.isNotEmpty()) requireView().tvEmail.text = cContact.mail
        }

        cContact.qq?.let {
            if (it.isNotEmpty()) requireView().tvQQ.text = cContact.qq
        }

        cContact.wechat?.let {
            if (it.isNotEmpty()) requireView().tvWechat.text = cContact.wechat
        }


        if (cContact.leaderName.isNotEmpty()) {
            requireView().tvPrincipal.text = cContact.leaderName
        }

        // The parts are joined with no separator and nulls become empty, so province "A", city
        // null, area "", address "B" displays "AB". The text is set when at least one part is
        // non-empty.
        if (!cContact.province.isNullOrEmpty() || !cContact.city.isNullOrEmpty() || !cContact.area.isNullOrEmpty() || !cContact.address.isNullOrEmpty()) {
            requireView().tvAddress.text = cContact.province.orEmpty() + cContact.city.orEmpty() + cContact.area.orEmpty() + cContact.address.orEmpty()
        }

        cContact.remark?.let {
            if (it.isNotEmpty()) requireView().tvRemarks.text = cContact.remark
        }

        if (cContact.createUser.isNotEmpty()) {
            requireView().tvCreateName.text = cContact.createUser
        }
        if (cContact.createDepartName.isNotEmpty()) {
            requireView().tvCreateDepartment.text = cContact.createDepartName
        }

        cContact.createTime.let {
            if (it.isNotEmpty()) requireView().tvCreateTime.text = cContact.createTime
        }

        cContact.followUpTime?.let {
            if (it.isNotEmpty()) requireView().tvLastFollowTime.text = cContact.followUpTime
        }

        cContact.updateTime.let {
            if (it.isNotEmpty()) requireView().tvUpdateTime.text = cContact.updateTime
        }

        // All twenty TextViews are passed, whether or not their text was set above, so views still
        // holding layout defaults are included too. Each updateUI call passes them again.
        Util.showClipPopup(requireActivity(), requireView().tvCContactName)
        Util.showClipPopup(requireActivity(), requireView().tvCustomerName)
        Util.showClipPopup(requireActivity(), requireView().tvDepartment)
        Util.showClipPopup(requireActivity(), requireView().tvPost)
        Util.showClipPopup(requireActivity(), requireView().tvRelation)
        Util.showClipPopup(requireActivity(), requireView().tvPhone)
        Util.showClipPopup(requireActivity(), requireView().tvTelephone)
        Util.showClipPopup(requireActivity(), requireView().tvGender)
        Util.showClipPopup(requireActivity(), requireView().tvBirthDay)
        Util.showClipPopup(requireActivity(), requireView().tvEmail)
        Util.showClipPopup(requireActivity(), requireView().tvQQ)
        Util.showClipPopup(requireActivity(), requireView().tvWechat)
        Util.showClipPopup(requireActivity(), requireView().tvPrincipal)
        Util.showClipPopup(requireActivity(), requireView().tvAddress)
        Util.showClipPopup(requireActivity(), requireView().tvRemarks)
        Util.showClipPopup(requireActivity(), requireView().tvCreateName)
        Util.showClipPopup(requireActivity(), requireView().tvCreateDepartment)
        Util.showClipPopup(requireActivity(), requireView().tvCreateTime)
        Util.showClipPopup(requireActivity(), requireView().tvLastFollowTime)
        Util.showClipPopup(requireActivity(), requireView().tvUpdateTime)
    }
}
