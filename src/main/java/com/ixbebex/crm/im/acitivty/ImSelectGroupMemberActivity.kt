/*
 * A screen for choosing group members that asks ImViewModel to load the members of the group whose
 * id arrives in the TARGR_ID extra. If the extra is absent, nothing is loaded.
 */
package com.ixbebex.crm.im.acitivty

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixbebex.crm.BaseTitleActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.im.viewmodel.ImViewModel

/**
 * 描述: 群组选择人员
 */
class ImSelectGroupMemberActivity : BaseTitleActivity() {

    companion object{
        /**
         * Callers must put the group id under this exact key string, or onCreate finds no id.
         */
        const val TARGR_ID = "TARGR_ID"
    }

    val imViewModel: ImViewModel by lazy {
        ViewModelProvider(this).get(ImViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_select_user_activity)
        var targetId = intent.getStringExtra(TARGR_ID)
        targetId?.let {
            imViewModel.getGroupMember(it)
        }

    }
}
