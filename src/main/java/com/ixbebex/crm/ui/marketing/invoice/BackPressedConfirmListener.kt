/*
 * A shared XPopup confirm listener whose confirm callback runs no code.
 */
package com.ixbebex.crm.ui.marketing.invoice

import com.lxj.xpopup.interfaces.OnConfirmListener

internal object BackPressedConfirmListener : OnConfirmListener {
    override fun onConfirm() {

    }
}
