/*
 * Builds a favourites request for an image message, sends it through UserTask and reports the
 * result on collectionLiveData.
 */
package com.ixbebex.crm.im.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.gson.JsonObject
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.im.model.AddFavRequest
import com.ixbebex.crm.im.task.UserTask
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage

/**
 * The picture viewer's "collect": the shown image message goes into the user's favourites.
 */
class SealPicturePagerActivityViewModel(application: Application) : AndroidViewModel(application) {

    private val userTask = UserTask(application)

    val collectionLiveData = SingleSourceLiveData<Resource<Void>>()

    fun setCollectionLiveData(message: Message) {
        // A message that is not an image gives null here, so both URIs below are written as JSON
        // nulls instead of throwing.
        val image = message.content as? ImageMessage
        val request = AddFavRequest()
        request.favContent = JsonObject().apply {
            // The remote URI is preferred, and the local one is used only when remoteUri is null.
            addProperty("imageUri", (image?.remoteUri ?: image?.localUri)?.toString())
            addProperty("thumbUri", image?.thumUri?.toString())
        }
        request.favType = "IMAGE"
        // The conversation type's enum name, the target id and the message's uId record where the
        // image came from.
        request.sourceType = message.conversationType?.name
        request.sourceCode = message.targetId
        request.sourceMsgId = message.uId
        collectionLiveData.setSource(userTask.addFav(request))
    }
}
