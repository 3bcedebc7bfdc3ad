/*
 * Confirm callback for an XPopup dialog that does nothing when confirmed.
 */
package com.ixbebex.crm.ui.marketing.contract

import com.lxj.xpopup.interfaces.OnConfirmListener

object BackConfirmListener : OnConfirmListener {

    override fun onConfirm() {

    }

}
