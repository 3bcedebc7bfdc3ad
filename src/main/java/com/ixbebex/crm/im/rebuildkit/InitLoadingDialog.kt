/*
 * Wraps LoadingDialog so callers can change its progress text through setInfo, which passes the
 * string on unchanged.
 */
package com.ixbebex.crm.im.rebuildkit

import com.ixbebex.commonlibrary.widget.LoadingDialog

/**
 * The loading dialog of the first cache load of the conversation list, whose text shows the
 * progress.
 */
class InitLoadingDialog : LoadingDialog() {

    fun setInfo(info: String) {
        setLoadingInformation(info)
    }
}
