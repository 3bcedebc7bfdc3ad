/*
 * Works out a local file path for a remote audio URL and downloads it there with FileDownloader,
 * reporting progress through LiveData of Resource. Each path sits under external storage in
 * CRM/AUDIO and is named by the MD5 of the full URL, plus an extension taken from the URL. Each
 * download function puts loading into its LiveData before starting the task, so an observer sees
 * that state first. The later states come from listener callbacks through postValue. downLoadCall
 * uses the large-file listener, whose byte counts are Long, and also posts a percentage as loading
 * data.
 */
package com.ixbebex.crm.control

import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.util.MD5Util
import java.io.File

/**
 * 音频需要下载
 */
fun downLoadAudioPath(url:String):String{
    val types=url.split(".")
    val type=if(types.isNotEmpty()) types[types.size-1] else null
    val ts=type?.split("?")
    val t=if(ts?.isNotEmpty() == true) ts[0] else null
    return Environment.getExternalStorageDirectory().toString()+File.separator+ "CRM"+File.separator+ "AUDIO"+File.separator+ MD5Util.encrypt(url)+
            (if(t!=null) {
        ".${t}"
    }else if(type!=null){
        ".${type}"
    }else ""
            )
}
//下载音频
fun downLoadAudio(url:String):LiveData<Resource<String>>{
    val data= MutableLiveData<Resource<String>>()
    // setValue runs synchronously and must be called on the main thread. The callbacks below use
    // postValue, which can be called from any thread.
    data.value= Resource.loading(null)
    val path= downLoadAudioPath(url)
    // The same URL always maps to the same path, and forced re-download is off, so the library may
    // reuse a file already completed at that path.
    FileDownloader.getImpl().create(url)
        .setPath(path)
        .setForceReDownload(false)
        .setListener(object :FileDownloadListener(){
            override fun warn(task: BaseDownloadTask) {
            }

            override fun completed(task: BaseDownloadTask) {
                // The success data is the task's path, which is the path computed above.
                data.postValue(Resource.success(task.path))
            }

            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

            override fun error(task: BaseDownloadTask, e: Throwable) {
                // The Throwable is dropped; observers only get error code 0 with null data.
                data.postValue(Resource.error(0, null))
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

        }).start()
    return data
}

/**
 * 语音需要下载
 */
fun downLoadCallPath(url:String):String{
    // Builds the same path as downLoadAudioPath in the same AUDIO folder, so a URL fetched by
    // either function ends up in one shared file.
    val types=url.split(".")
    val type=if(types.isNotEmpty()) types[types.size-1] else null
    val ts=type?.split("?")
    val t=if(ts?.isNotEmpty() == true) ts[0] else null
    return Environment.getExternalStorageDirectory().toString()+File.separator+ "CRM"+File.separator+ "AUDIO"+File.separator+ MD5Util.encrypt(url)+
            (if(t!=null) {
        ".${t}"
    }else if(type!=null){
        ".${type}"
    }else ""
            )
}

//下载语音
fun downLoadCall(url:String):LiveData<Resource<String>>{
    val data= MutableLiveData<Resource<String>>()
    data.value= Resource.loading(null)
    val path= downLoadCallPath(url)
    FileDownloader.getImpl().create(url)
        .setPath(path)
        .setForceReDownload(false)
        .setListener(object :FileDownloadLargeFileListener(){
            override fun completed(task: BaseDownloadTask?) {
                // The task is nullable here, so the success data can be null.
                data.postValue(Resource.success(task?.path))
            }

            override fun warn(task: BaseDownloadTask?) {
            }

            override fun progress(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
                // Long integer division truncates: 512000 of 2048000 bytes gives "25 %", while
                // 1023 of 4096 gives "24 %".
                data.postValue(Resource.loading("${soFarBytes*100/totalBytes} %"))
            }

            override fun pending(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
            }

            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                // As in downLoadAudio, the exception is dropped and code 0 is posted.
                data.postValue(Resource.error(0, null))
            }

        }).start()
    return data
}
