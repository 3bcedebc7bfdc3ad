/*
 * Shows the team behind one customer contact: a principal with round avatar and name, and a
 * five-column grid of participants. The data comes from cContactTeamData on a CContactViewModel
 * shared with the host activity; this fragment only observes it. onViewCreated wires the click
 * listeners, then the adapter over playersList, then the observer, in that order because the
 * observer refills the very list the adapter holds. Tapping the principal or any participant opens
 * PersonalInformationActivity with that user's id.
 */
package com.ixbebex.crm.ui.marketing.customer_contact.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Lead
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.marketing.customer_contact.adapter.CContactTeamAdapter
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.util.MyItemDecoration
import com.ixbebex.crm.viewmodel.CContactViewModel

import kotlinx.android.synthetic.main.fragment_c_contact_team.*

import java.util.ArrayList

/**
 * 描述：营销 - 客户联系 - 团队
 */
class CContactTeamFragment : Fragment() {

    private var lead: Lead? = null
    private var cContactId: String = ""
    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance;
     * being lazy, it is created on first use in initViewModel, where activity!! throws if the
     * fragment is detached.
     */
    private val cContactViewModel: CContactViewModel by lazy {
        ViewModelProvider(activity!!).get(CContactViewModel::class.java)
    }
    /**
     * Passed by reference to the adapter, so it is cleared and refilled in place rather than
     * replaced; a new list would leave the adapter showing stale rows.
     */
    private var playersList: ArrayList<UserData> = ArrayList()
    private lateinit var cContactTeamAdapter: CContactTeamAdapter

    companion object {

        const val C_CONTACT_ID = "C_CONTACT_ID"

        //创建带客户联系 id 的实例
        fun getFragment(id: String): CContactTeamFragment {
            val fragment = CContactTeamFragment()
            val bundle = Bundle()
            // The id travels in the arguments bundle, which the framework restores when it
            // recreates the fragment.
            bundle.putString(C_CONTACT_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_c_contact_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initView() {
        llPrincipal.setOnClickListener {
            startActivity(Intent(activity, PersonalInformationActivity::class.java).apply {
                // lead stays null until the first successful load, so a tap before then sends a
                // null USER_ID.
                putExtra("USER_ID", lead?.userId)
            })
        }
    }

    private fun initAdapter() {
        cContactTeamAdapter = CContactTeamAdapter(activity!!, playersList)

        // Five participants per row.
        playersRecyclerView.layoutManager = GridLayoutManager(context, 5)
        playersRecyclerView.addItemDecoration(MyItemDecoration(10, R.color.c_f4f4f4))
        playersRecyclerView.adapter = cContactTeamAdapter

        cContactTeamAdapter.listener = { _: Int, userId: String ->
            startActivity(Intent(activity, PersonalInformationActivity::class.java).apply {
                putExtra("USER_ID", userId)
            })
        }
    }

    private fun initViewModel() {
        cContactViewModel.cContactTeamData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // A SUCCESS without data leaves the previous principal and participants on
                    // screen.
                    if (it.data != null) {
                        //负责人
                        lead = it.data?.lead
                        // With no lead, the avatar and name keep whatever they last showed.
                        if (lead != null) {
                            Glide.with(this@CContactTeamFragment).asBitmap()
                                    .load(lead!!.avatar)
                                    .circleCrop()
                                    .placeholder(R.mipmap.icon_defult_avatar)
                                    .into(imgPrincipal)
                            tvPrincipalName.text = lead!!.realname
                        }

                        //参与人
                        playersList.clear()
                        // A null or empty partakeList leaves the list cleared, so the grid empties
                        // after the notify below.
                        if (it.data?.partakeList != null && it.data?.partakeList!!.isNotEmpty()) {
                            playersList.addAll(it.data?.partakeList!! as ArrayList<UserData>)
                        }
                        cContactTeamAdapter.notifyDataSetChanged()
                    }
                }
                // Errors and loading states change nothing on screen.
                Status.ERROR -> {
                }
                Status.LOADING -> {
                }
            }
        })
    }
}
