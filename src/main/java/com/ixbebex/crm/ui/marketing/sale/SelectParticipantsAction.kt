/*
 * Opens a participant screen for the current sale, choosing the selected-people list or the
 * add-people picker by whether participants already exist.
 */
package com.ixbebex.crm.ui.marketing.sale

import android.content.Intent
import com.ixbebex.crm.ui.home.PeopleAddActivity
import com.ixbebex.crm.ui.home.PeopleSelectedActivity

class SelectParticipantsAction(private val activity: SaleChangeDetailActivity) : () -> Unit {
    override fun invoke() {

        // With participants, the list screen gets both the participant and principal lists and
        // answers under 10003; with none, the picker answers under 10004, so results must be told
        // apart by request code.
        if (activity.participantList.size > 0) {
            val intent = Intent(activity, PeopleSelectedActivity::class.java)
                    .apply {
                        putExtra("PAGE_TYPE", "PARTICIPANT")
                        putExtra("WHERE_FROM", "FROM_SELA")
                        // Throws if the activity was launched without SALE_ID.
                        putExtra("SALE_ID", activity.intent.getStringExtra("SALE_ID")!!)
                        putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", activity.participantList)
                        putParcelableArrayListExtra("SELECTED_MOREOVER_USER_LIST", activity.principalList)
                    }
            activity.startActivityForResult(intent, 10003)
        } else {
            val intent = Intent(activity, PeopleAddActivity::class.java)
                    .apply {
                        putExtra("PAGE_TYPE", "SALE_CHANGE")
                        putParcelableArrayListExtra("SELECTED_CURRENT_USER_LIST", activity.participantList)
                        putExtra("WHERE_FROM", "FROM_SELA")
                        // Throws if SALE_ID is missing, as in the other branch.
                        putExtra("SALE_ID", activity.intent.getStringExtra("SALE_ID")!!)
                    }
            activity.startActivityForResult(intent, 10004)
        }


    }
}
