/*
 * Turns local media into Rong IM messages and sends them through UserTask. sendPathThread and
 * sendPathMessage take file paths and send them one at a time: each next send is started from the
 * UserTask callback, so the shared path list is consumed from the front. sendMessage(uris)
 * resolves content URIs through MediaStore to a MIME type and file path, copying the file into the
 * kit's storage when KitStorageUtils reports a Q build and target. It then attaches each send's
 * LiveData to sendMessage. reSendMessage picks the send call from the existing message's content
 * type and routes its LiveData into reSendMessage.
 */
package com.ixbebex.crm.im.viewmodel

import android.app.Application
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.tencent.bugly.crashreport.CrashReport
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.crm.im.task.UserTask
import io.rong.common.FileUtils
import io.rong.imkit.utilities.KitStorageUtils
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.GIFMessage
import io.rong.message.ImageMessage
import io.rong.message.SightMessage
import java.io.File

class ConversationFragmentViewModle constructor(private val applicationChr: Application) :
    AndroidViewModel(applicationChr) {
    private val userTask = UserTask(applicationChr)
    /**
     * Collects the send results of sendMessage(uris). As a MediatorLiveData, it only observes its
     * sources while it has an active observer.
     */
    val sendMessage = MediatorLiveData<Resource<Message>>()

    fun sendPathThread(
        paths: MutableList<String>,
        conversationType: Conversation.ConversationType,
        targetId: String
    ) {
        // Only the first send runs on this new thread; later sends run from wherever UserTask
        // invokes doNext.
        Thread {
            sendPathMessage(paths, conversationType, targetId);
        }.start()
    }

    fun sendPathMessage(
        paths: MutableList<String>,
        conversationType: Conversation.ConversationType,
        targetId: String
    ) {
        // Recursion ends here when the list is empty; an empty list sends nothing.
        if (paths.isNotEmpty()) {
            val s = paths[0]
            // Removes the head from the caller's list, so the list is mutated and each doNext call
            // sees one fewer path.
            paths.removeAt(0)
            // The extension match is case-sensitive in exactly two forms, so "clip.Mp4" falls
            // through to the image branch.
            if (s.endsWith("mp4") || s.endsWith("MP4")) {
                var i = 0
                try {
                    var retriever = MediaMetadataRetriever();
                    retriever.setDataSource(s); //设置数据源
                    var duration =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //播放时长单位为毫秒
                    // The duration is in milliseconds. A missing value makes !! throw, which the
                    // catch below reports, leaving i at 0.
                    i = duration!!.toInt()
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e);
                }
                // Integer division truncates to whole seconds, for example 4500 ms gives 4, and a
                // failed read gives 0.
                val message = Message.obtain(
                    targetId, conversationType, SightMessage.obtain(Uri.parse("file://$s"), i / 1000)
                )
                userTask.sendVideoMessage(Uri.parse(s), message, object : UserTask.NextCallBack {
                    override fun doNext() {
                        sendPathMessage(paths, conversationType, targetId)
                    }
                })
            } else if (s.endsWith("gif") || s.endsWith("GIF")) {
                val message = Message.obtain(
                    targetId, conversationType, GIFMessage.obtain(Uri.parse("file://$s"))
                )
                userTask.sendGifMessage(Uri.parse(s), message, object : UserTask.NextCallBack {
                    override fun doNext() {
                        sendPathMessage(paths, conversationType, targetId)
                    }
                })


            } else {
                val message = Message.obtain(
                    targetId,
                    conversationType,
                    ImageMessage.obtain(Uri.parse("file://$s"), Uri.parse("file://$s"), false)
                )
                userTask.sendImageMessage(Uri.parse(s), message, object : UserTask.NextCallBack {
                    override fun doNext() {
                        sendPathMessage(paths, conversationType, targetId)
                    }
                })
            }
        }
    }

    fun sendMessage(
        uris: List<Uri>,
        conversationType: Conversation.ConversationType,
        targetId: String
    ) {
        for (k in uris.iterator()) {
            val uri: Uri = k
            val cursor: Cursor?
            val projection = arrayOf(
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
            )
            cursor = applicationChr.contentResolver.query(uri, projection, null, null, null)
            // URIs with no cursor or no row are skipped silently.
            if (cursor != null && cursor!!.moveToFirst()) {
                val fileType: String =
                    cursor!!.getString(cursor!!.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                var path: String? =
                    cursor!!.getString(cursor!!.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                // Any MIME type containing "video/" is sent as a sight message; everything else is
                // treated as an image or GIF.
                if (fileType.contains("video/")) {
                    // Stays 0 if the second query returns no row, which gives a 0-second sight
                    // message.
                    var duration = 0L
                    val projection2 = arrayOf(MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.MediaColumns._ID)
                    val cursor2 = applicationChr.contentResolver
                        .query(uri, projection2, null, null, null)
                    if (cursor2 != null && cursor2!!.moveToFirst()) {
                        duration = cursor2!!.getLong(cursor2!!.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))
                    }
                    // On a Q build and target, the file is copied into the kit's video directory
                    // under its original name, and that copy's path is used in the message.
                    if (KitStorageUtils.isBuildAndTargetForQ(applicationChr)) {
                        val fileName: String = FileUtils.getFileNameWithPath(path)
                        path = KitStorageUtils.getVideoSavePath(applicationChr) + File.separator + fileName
                        FileUtils.copyFile(applicationChr, uri, path)
                    } else {
                        // Asserts that the DATA column was non-null, throwing otherwise, and
                        // smart-casts path to String for the code after the if.
                        path!!
                    }
                    val message = Message.obtain(
                        targetId,
                        conversationType,
                        SightMessage.obtain(Uri.parse("file://$path"), (duration / 1000).toInt())
                    )
                    // The observer ignores the values; adding the source only ties its updates to
                    // sendMessage.
                    sendMessage.addSource(userTask.sendVideoMessage(uri, message)) { t -> }
                } else {
                    if (KitStorageUtils.isBuildAndTargetForQ(applicationChr)) {
                        val fileName = FileUtils.getFileNameWithPath(path)
                        path =
                            KitStorageUtils.getImageSavePath(applicationChr) + File.separator + fileName
                        FileUtils.copyFile(applicationChr, uri, path)
                    } else {
                        path!!
                    }
                    // Only a lowercase ".gif" suffix counts here, unlike the path-based sender.
                    if (path.endsWith(".gif")) {
                        val message = Message.obtain(
                            targetId, conversationType, GIFMessage.obtain(Uri.parse("file://$path"))
                        )
                        sendMessage.addSource(userTask.sendGifMessage(uri, message)) { t -> }
                    } else {
                        // The same file URI is passed as both the thumbnail and the local image.
                        val message = Message.obtain(
                            targetId,
                            conversationType,
                            ImageMessage.obtain(Uri.parse("file://$path"), Uri.parse("file://$path"), false)
                        )
                        sendMessage.addSource(userTask.sendImageMessage(uri, message)) { t -> }
                    }
                }
            }
        }
    }

    /**
     * Receives the LiveData of the most recent resend through setSource.
     */
    val reSendMessage = SingleSourceLiveData<Resource<Message>>()

    fun reSendMessage(message: Message) {
        val messageContent = message.getContent()
        // Only image, GIF and sight content are resent; any other content type does nothing.
        if (messageContent is ImageMessage) {
            val imageMessage: ImageMessage = messageContent
            val liveData = userTask.sendImageMessage(imageMessage.getLocalUri(), message)
            reSendMessage.setSource(liveData)
        } else if (messageContent is GIFMessage) {
            val gifMessage: GIFMessage = messageContent
            val liveData = userTask.sendGifMessage(gifMessage.getLocalUri(), message)
            reSendMessage.setSource(liveData)
        } else if (messageContent is SightMessage) {
            val sightMessage: SightMessage = messageContent
            // Sight messages are resent from their local path, while image and GIF messages use
            // their local URI.
            val liveData = userTask.sendVideoMessage(sightMessage.getLocalPath(), message)
            reSendMessage.setSource(liveData)
        }
    }
}
