/*
 * Shows a sale's team, participants and lead, from data held in a SaleViewModel shared with the
 * host activity. The observer is registered in onCreate. Each successful result with data clears
 * both containers and rebuilds them: one inflated item per participant in linearParticipate, and
 * one for the lead in linear_charge. Every item loads its avatar through Glide as a circle-cropped
 * bitmap with a default placeholder. Tapping an item opens PersonalInformationActivity with that
 * person's userId under the USER_ID extra.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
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
import com.bumptech.glide.Glide
import com.ixbebex.commonlibrary.control.AutoLinefeedLayout
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.ui.mine.PersonalInformationActivity

class CustomerTeamFragment :Fragment(){

    /**
     * Scoping the provider to requireActivity gives this fragment the same SaleViewModel instance
     * as the activity's other fragments. lazy defers the lookup until first use, once the activity
     * is attached.
     */
    private val saleViewModel: SaleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SaleViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return LayoutInflater.from(requireContext()).inflate(R.layout.customer_team_fragment,container,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initModel()
    }

    private fun initModel() {
        saleViewModel.saleTeamLiveData.observe(this, Observer {
            // Other statuses, or a null data payload, leave the previously built team views as
            // they are.
            if (it.status == Status.SUCCESS) {
                it.data?.let {it1 ->
                    requireView().findViewById<AutoLinefeedLayout>(R.id.linearParticipate).removeAllViews()
                    requireView().findViewById<LinearLayout>(R.id.linear_charge).removeAllViews()


                    it1.partakeList.forEach {


                        val  view = LayoutInflater.from(requireContext()).inflate(R.layout.customer_team_item, null)
                        Glide.with(requireContext()).asBitmap().load(it.avatar).placeholder(R.mipmap.icon_defult_avatar).circleCrop().into(view.findViewById<ImageView>(R.id.imageHead))
                        val tv = view.findViewById<TextView>(R.id.tvName)
                        tv.text = it.realname
                        requireView().findViewById<AutoLinefeedLayout>(R.id.linearParticipate).addView(view)
                        // The listener's own parameter is named _, so it here still refers to the
                        // participant from forEach.
                        view.setOnClickListener { _ ->
                            //人员详情
                            val intent = Intent(requireContext(), PersonalInformationActivity::class.java)
                            intent.putExtra("USER_ID", it.userId)
                            startActivity(intent)

                        }

                    }
                    // The lead row is skipped only when the lead's userId is the empty string.
                    if (it1.lead?.userId != ""){
                        val  view = LayoutInflater.from(requireContext()).inflate(R.layout.customer_team_item, null)
                        Glide.with(requireContext()).asBitmap().load(it1.lead?.avatar).placeholder(R.mipmap.icon_defult_avatar).circleCrop().into(view.findViewById<ImageView>(R.id.imageHead))
                        val tv = view.findViewById<TextView>(R.id.tvName)
                        tv.text = it1.lead?.realname
                        requireView().findViewById<LinearLayout>(R.id.linear_charge).addView(view)
                        // The lead's userId is read from it1 when the item is tapped and passed as
                        // USER_ID.
                        view.setOnClickListener {
                            //人员详情
                            val intent = Intent(requireContext(), PersonalInformationActivity::class.java)
                            intent.putExtra("USER_ID", it1.lead?.userId)
                            startActivity(intent)

                        }
                    }
                }



            }
        })
    }
}
