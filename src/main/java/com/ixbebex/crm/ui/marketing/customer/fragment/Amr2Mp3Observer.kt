/*
 * Plays the converted audio for the chat row at the fragment's current postion once an Amr2Mp3
 * request succeeds. If the local file already exists it is played at once; otherwise downLoadAudio
 * is started and DownloadPathObserver plays the file when the download finishes. On error it
 * clears that row's isPlayer flag and redraws the row.
 */
package com.ixbebex.crm.ui.marketing.customer.fragment

import androidx.lifecycle.Observer
import com.ixbebex.commonlibrary.control.AudioPlayerControl
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.control.downLoadAudio
import com.ixbebex.crm.control.downLoadCallPath
import com.ixbebex.crm.entity.Amr2Mp3
import java.io.File

internal class Amr2Mp3Observer(internal val fragment: WxAllChatFragment) :
    Observer<Resource<Amr2Mp3>> {
    override fun onChanged(resource: Resource<Amr2Mp3>?) {
        if (resource?.status == Status.SUCCESS) {
            resource?.data?.let {
               val downLoadPath = downLoadCallPath(it.url)
                // The local path comes only from the url, so a file kept on disk from an earlier
                // tap is played again without a new download.
                if (File(downLoadPath).exists()){
                    AudioPlayerControl.setSource(fragment.postion, downLoadPath)
                }else {
                    val downLoadAudio = downLoadAudio(it.url)
                    downLoadAudio?.observe(
                        fragment.viewLifecycleOwner,
                        DownloadPathObserver(downLoadPath, this)
                    )
                }
            }
        }
        if (resource?.status == Status.ERROR) {
            fragment.source[fragment.postion].isPlayer = false
            fragment.wxAllChatAdapter.notifyItemChanged(fragment.postion)
        }

    }

}
