/*
 * Shows a contract's team: a principal with a round avatar and a name, and a five-column grid of
 * participants. Both come from the contractDetailTeam LiveData of the activity-scoped
 * ContractViewModel. onViewCreated sets up click handling, then the adapter, then the observer.
 * Tapping the principal or a participant opens PersonalInformationActivity with a "USER_ID" extra.
 */
package com.ixbebex.crm.ui.marketing.contract.fragment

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
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.Contract
import com.ixbebex.crm.entity.ContractTeam
import com.ixbebex.crm.entity.Lead
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.ui.marketing.customer_contact.adapter.CContactTeamAdapter
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.util.MyItemDecoration
import com.ixbebex.crm.viewmodel.ContractViewModel
import kotlinx.android.synthetic.main.fragment_contract_team.*

//团队
class ContractTeamFragment : Fragment() {

    // Scoped to the hosting activity, so this fragment shares the instance and its data with that
    // activity; the !! throws if the fragment is not attached.
    private val contractViewModel: ContractViewModel by lazy {
        ViewModelProvider(activity!!).get(ContractViewModel::class.java)
    }
    private lateinit var cContactTeamAdapter: CContactTeamAdapter
    // The adapter is given this same list instance, so updates must change it in place rather than
    // assign a new list.
    private var playersList = ArrayList<UserData>()
    private var mContract: Contract? = null
    // Kept for the principal click handler; until data arrives it is null, and the extra sent is
    // null.
    private var lead: Lead? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_contract_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initAdapter must run before initViewModel, because the observer calls the lateinit
        // adapter, which would throw if it were not yet set.
        initView()
        initAdapter()
        initViewModel()
    }

    private fun initViewModel() {
        contractViewModel.contractDetailTeam.observe(viewLifecycleOwner, object : Observer<Resource<ContractTeam>> {
            override fun onChanged(t: Resource<ContractTeam>?) {
                // Emissions without data are ignored, and the previous principal and grid stay on
                // screen.
                if (t?.data != null) {
                    lead = t.data?.lead
                    if (lead != null) {
                        Glide.with(this@ContractTeamFragment)
                            .asBitmap()
                            .load(lead!!.avatar)
                            .circleCrop()
                            .placeholder(R.mipmap.icon_defult_avatar)
                            .into(imgPrincipal)
                        // Names longer than three characters are shortened with an ellipsis
                        tvPrincipalName.text = if ((lead?.realname?.length ?: 0) > 3) "${lead?.realname?.subSequence(0, 3)}..." else lead?.realname
                    }

                    // Cleared on each emission so repeated updates replace the grid rather than
                    // append to it; a null or empty partakeList leaves the grid empty.
                    playersList.clear()
                    if ((t.data?.partakeList) != null && !t.data?.partakeList!!.isEmpty()) {
                        playersList.addAll(t.data?.partakeList!! as ArrayList<UserData>)
                    }
                    cContactTeamAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun initAdapter() {
        cContactTeamAdapter = CContactTeamAdapter(activity!!, playersList)
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        recyclerView.addItemDecoration(MyItemDecoration(10, R.color.c_f4f4f4))
        recyclerView.adapter = cContactTeamAdapter

        // The tapped item is passed as the "USER_ID" extra, the same key the principal handler
        // uses.
        cContactTeamAdapter.listener = { position, item ->
            val intent = Intent(activity, PersonalInformationActivity::class.java)
            intent.putExtra("USER_ID", item)
            startActivity(intent)
        }
    }

    private fun initView() {
        llPrincipal.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, PersonalInformationActivity::class.java)
                intent.putExtra("USER_ID", lead?.userId)
                startActivity(intent)
            }
        })
    }
}
