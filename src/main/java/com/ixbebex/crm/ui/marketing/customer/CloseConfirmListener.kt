/*
 * Shared singleton confirm callback for popups; its onConfirm does nothing.
 */
package com.ixbebex.crm.ui.marketing.customer

import com.lxj.xpopup.interfaces.OnConfirmListener

object CloseConfirmListener: OnConfirmListener {
    override fun onConfirm() {
        //do nothing
    }
}
