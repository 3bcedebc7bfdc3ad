/*
 * Shows a customer's team from a CustomerTeam resource held in an AllCustomerViewModel shared with
 * the host activity. Once the view exists, the fragment observes that LiveData. On each
 * successful, non-null value it rebuilds two containers: one avatar-and-name item per participant,
 * plus one item for the lead when the lead has a userId. Tapping any item opens
 * PersonalInformationActivity with that member's userId under "USER_ID". Other statuses leave the
 * last drawn views as they are.
 */
package com.ixbebex.crm.ui.marketing.customer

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
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.CustomerTeam
import com.ixbebex.crm.ui.mine.PersonalInformationActivity

class CustomerTeamFragment : Fragment() {


    /**
     * Scoped to the activity through requireActivity, so fragments of the same activity share one
     * instance and its data; being lazy, it is first read in onViewCreated, when the fragment is
     * attached, so requireActivity does not throw.
     */
    private val allCustomerViewModel: AllCustomerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(AllCustomerViewModel::class.java)
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.customer_team_fragment, container, false)
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initModel()
    }

    private fun initModel() {
        // Registered in onViewCreated with the view lifecycle as owner, so the observer is added
        // once per view and the current value is delivered to each new view.
        allCustomerViewModel.customerTeamLiveData.observe(viewLifecycleOwner, object : Observer<Resource<CustomerTeam>> {
            @Override
            override fun onChanged(t: Resource<CustomerTeam>) {
                // Only SUCCESS with non-null data triggers a redraw, so a loading or error
                // emission keeps the previous team on screen.
                if (t.status == Status.SUCCESS) {
                    val customerTeam = t.data
                    if (customerTeam != null) {
                        // Both containers are emptied before refilling, so repeated emissions
                        // replace items instead of appending duplicates.
                        requireView().findViewById<AutoLinefeedLayout>(R.id.linearParticipate).removeAllViews()
                        requireView().findViewById<LinearLayout>(R.id.linear_charge).removeAllViews()
                        customerTeam.partakeList.forEach {
                            // With a null parent, the item root's layout attributes are ignored
                            // and addView gives it default layout params.
                            val view : View=LayoutInflater.from(requireContext()).inflate(R.layout.customer_team_item, null)
                            // The default avatar shows while the image loads, and the bitmap is
                            // cropped to a circle.
                            Glide.with(requireContext()).asBitmap().load(it.avatar)
                                    .placeholder(R.mipmap.icon_defult_avatar).circleCrop().into(view.findViewById<ImageView>(R.id.imageHead))
                            view.findViewById<TextView>(R.id.tvName).text=it.realname
                            requireView().findViewById<AutoLinefeedLayout>(R.id.linearParticipate).addView(view)
                            view.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(p0: View?) {
                                    val intent=Intent(requireContext(), PersonalInformationActivity::class.java)
                                    // it here is the participant captured by this forEach pass, so
                                    // each item opens its own member's profile.
                                    intent.putExtra("USER_ID",it.userId)
                                    startActivity(intent)
                                }
                            })

                        }

                        // If lead is null or has an empty userId, the charge container stays empty
                        // after the clear above.
                        customerTeam.lead?.let {
                            if(it.userId!=""){
                                val view : View=LayoutInflater.from(requireContext()).inflate(R.layout.customer_team_item, null)
                                Glide.with(requireContext()).asBitmap().load(it.avatar)
                                        .placeholder(R.mipmap.icon_defult_avatar).circleCrop().into(view.findViewById<ImageView>(R.id.imageHead))
                                view.findViewById<TextView>(R.id.tvName).text=it.realname
                                requireView().findViewById<LinearLayout>(R.id.linear_charge).addView(view)
                                view.setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(p0: View?) {
                                        val intent=Intent(requireContext(), PersonalInformationActivity::class.java)
                                        intent.putExtra("USER_ID",it.userId)
                                        startActivity(intent)
                                    }
                                })
                            }
                        }


                    }
                }
            }
        })
    }

}
