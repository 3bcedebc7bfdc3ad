/*
 * Supplies the gout_icon mipmap as the popup's selection icon.
 */
package com.ixbebex.crm.ui.marketing.customer

import com.ixbebex.crm.R

object CheckDuplicateIconProvider :() -> Int{
    override fun invoke(): Int {
        return R.mipmap.gout_icon
    }
}
