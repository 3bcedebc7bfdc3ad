/*
 * Plays a finished download for the row at the parent fragment's postion, read at the moment of
 * success. Loading and error results are ignored.
 */
package com.ixbebex.crm.ui.marketing.customer.fragment

import androidx.lifecycle.Observer
import com.ixbebex.commonlibrary.control.AudioPlayerControl
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status

internal class DownloadPathObserver(
    private val downLoadPath: String,
    private val parent: Amr2Mp3Observer
) :
    Observer<Resource<String>> {
    override fun onChanged(resource: Resource<String>?) {
        if (resource?.status == Status.SUCCESS) {
            AudioPlayerControl.setSource(parent.fragment.postion, downLoadPath)
        }

    }

}
