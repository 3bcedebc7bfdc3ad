/*
 * Uploads local images through OssService and reports the results as LiveData Resource values. It
 * also saves bitmaps to public pictures or cache files, resolves content Uris to file paths, and
 * draws QR codes into bitmaps. Each upload method first sets a loading state and passes through
 * any input that already holds an http or https address. Other inputs are handed to OssService as
 * a file path under a folder built from the tenant id, and success or error is posted from its
 * completion callback. Uri-based variants first try the Uri path as a file and fall back to
 * getRealPathFromUri, while save methods write on a worker thread and post the path.
 */
package com.ixbebex.crm.util

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.youth.banner.util.LogUtils
import com.ixbebex.commonlibrary.constant.ErrorCode
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.ThreadManager
import com.ixbebex.commonlibrary.util.FileUtils
import com.ixbebex.crm.CrmApp
import com.ixbebex.crm.control.OssService
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.Hashtable

object FileManager {

    private val IMAGE_LOCAL_PATH = "/image/local/seal/"


    // 压缩后的图片大小
    private val COMPRESSED_SIZE = 1080
    // 压缩后的图片质量
    private val COMPRESSED_QUALITY = 70
    // 原图最大存储
    private val MAX_ORIGINAL_IMAGE_SIZE = 500
    // 不压缩的图片质量
    private val COMPRESSED_FULL_QUALITY = 100

    /**
     * 上传文件
     */
    fun uploadToOSS(context: Context, fileUrl: String): LiveData<Resource<String>> {
        val data = MutableLiveData<Resource<String>>()
        // The loading state is set with setValue, so this method must be called on the main
        // thread; later results arrive through postValue, which any thread may call.
        data.value = Resource.loading(null)
        // Any string containing an http or https scheme counts as already uploaded and is returned
        // unchanged as the success value.
        if (fileUrl.contains("http://") || fileUrl.contains("https://")) {
            data.postValue(Resource.success(fileUrl))
        } else {
            val file = File(fileUrl)
            if (!file.exists()) {
                data.postValue(Resource.error(ErrorCode.FILE_NO_FIND_ERROR.code, ErrorCode.FILE_NO_FIND_ERROR.getMessage()))
            }
            // Uploads into the folder "saas/" plus the tenant id; the callback may fire with
            // intermediate progress, and only the call at 100.0 produces a result.
            OssService.getInstance(context).beginUpload("saas/" + UserCacheUtil.getTenantId(), file.path) { uploadProgressPercentage, serializable ->
                if (uploadProgressPercentage == 100.0) {
                    // At full progress, an empty result string is how the upload reports failure.
                    if (serializable == "") {
                        data.postValue(Resource.error(ErrorCode.UPLOADING_ERROR.code, ErrorCode.UPLOADING_ERROR.getMessage()))
                    } else {
                        //替换域名
                        val imgUrl = serializable.replace(
                            "oss-bucket.example",
                            "cdn.example"
                        )
                        data.postValue(Resource.success(imgUrl))
                    }
                }
            }
        }
        return data
    }

    /**
     * 上传文件集合
     */
    fun uploadToOSSList(context: Context, fileUrls: List<String>): LiveData<Resource<List<String>>> {
        val data = MutableLiveData<Resource<List<String>>>()
        data.value = Resource.loading(null)
        // The list is shared between this loop and the upload callbacks, which may run on other
        // threads, hence the synchronized wrapper.
        val strings: MutableList<String> = Collections.synchronizedList(ArrayList())
        fileUrls.forEachIndexed { index, url ->
            if (url.contains("http://") || url.contains("https://")|| url.trim()=="") {
                strings.add(url)
                if (strings.size >= fileUrls.size && !strings.contains("-")) {
                    data.postValue(Resource.success(strings))
                    Log.e("TD++++++noUpload", strings.toString())
                }
            } else {
                val file = File(url)
                if (!file.exists()) {
                    data.postValue(Resource.error(ErrorCode.FILE_NO_FIND_ERROR.code, null))
                }
                // "-" reserves this input's slot until its upload finishes; the callback then
                // overwrites position index with the final URL.
                strings.add("-")
                OssService.getInstance(context).beginUpload("saas/" + UserCacheUtil.getTenantId(), file.path) { uploadProgressPercentage, serializable ->
                    if (uploadProgressPercentage == 100.0) {
                        if (serializable == "") {
                            data.postValue(Resource.error(ErrorCode.UPLOADING_ERROR.code, null))
                        } else {
                            //替换域名
                            val imgUrl = serializable.replace(
                                "oss-bucket.example",
                                "cdn.example"
                            )
                            strings[index] = imgUrl
                            // Continuing the example, the callback writes the URL at index 1; size
                            // is then 2 and no "-" remains, so the whole list is posted.
                            if (strings.size == fileUrls.size && !strings.contains("-")) {
                                data.postValue(Resource.success(strings))
                                Log.e("TD++++++Upload", strings.toString())
                            }
                        }
                    }
                }
            }
        }
        return data
    }

    /**
     * 将bitmap保存到图片文件夹
     */
    fun saveBitmapToPictures(bitmap: Bitmap?, fileName: String?): LiveData<Resource<String>> {
        val data = MutableLiveData<Resource<String>>()
        // Loading is posted rather than set, so this may be called from any thread; postValue
        // keeps only the latest pending value, so an observer may see success without ever seeing
        // loading.
        data.postValue(Resource.loading(null))
        ThreadManager.runOnWorkThread {
            // Whatever path FileUtils returns is posted as success; there is no error branch.
            val imagePath = FileUtils.saveBitmapToPublicPictures(bitmap, fileName)
            data.postValue(Resource.success(imagePath))
        }
        return data
    }

    /**
     * 将bitmap保存到缓存
     */
    fun saveBitmapToCache(bitmap: Bitmap?, fileName: String?): LiveData<Resource<String>> {
        val data = MutableLiveData<Resource<String>>()
        data.postValue(Resource.loading(null))
        ThreadManager.runOnWorkThread {
            val imagePath = FileUtils.saveBitmapToCache(bitmap, fileName)
            data.postValue(Resource.success(imagePath))
        }
        return data
    }

    /**
     * 将bitmap保存到图片文件夹
     */
    fun saveBitmapToPictures(bitmap: Bitmap?): LiveData<Resource<String>> {
        // Names the file with the current millisecond timestamp plus ".png", so two calls in the
        // same millisecond get the same name.
        return saveBitmapToPictures(bitmap, System.currentTimeMillis().toString() + ".png")
    }

    /**
     * 将bitmap保存到缓存
     */
    fun saveBitmapToCache(bitmap: Bitmap?): LiveData<Resource<String>> {
        // Uses the same timestamp naming as the pictures variant, but the file goes to the cache.
        return saveBitmapToCache(bitmap, System.currentTimeMillis().toString() + ".png")
    }

    /**
     * 根据uri上传文件
     */
    fun uploadToOSS(fileUri: Uri, context: Context): LiveData<Resource<String>> {
        val data = MutableLiveData<Resource<String>>()
        data.value = Resource.loading(null)
        if (fileUri.toString().contains("http://") || fileUri.toString().contains("https://")) {
            data.postValue(Resource.success(fileUri.toString()))
        } else {
            // Uri.path is tried first as a plain file path, which works for file Uris; content
            // Uris fall through to the MediaStore lookup.
            var file = File(fileUri.path)
            if (!file.exists()) {
                val realPath = getRealPathFromUri(fileUri, context)
                if (realPath == null) {
                    data.postValue(Resource.error(ErrorCode.FILE_NO_FIND_ERROR.code, null))
                    // Returns early with the error already posted, so no upload starts.
                    return data
                }
                file = File(realPath)
            }
            OssService.getInstance(context).beginUpload("saas/" + UserCacheUtil.getTenantId(), file.path) { uploadProgressPercentage, serializable ->
                if (uploadProgressPercentage == 100.0) {
                    if (serializable == "") {
                        data.postValue(Resource.error(ErrorCode.UPLOADING_ERROR.code, null))
                    } else {
                        //替换域名
                        val imgUrl = serializable.replace(
                            "oss-bucket.example",
                            "cdn.example"
                        )
                        data.postValue(Resource.success(imgUrl))
                    }
                }
            }
        }
        return data
    }

    /**
     * Unlike the other uploads, this sends the file to the "head" folder and returns nothing;
     * progress and outcome reach the caller only through progressCallback. A Uri that cannot be
     * resolved calls onFailure at once.
     */
    fun uploadMedia(fileUri: Uri, progressCallback: OssService.UploadCallBack?, context: Context) {
        var file = File(fileUri.path)
        if (!file.exists()) {
            val realPath = getRealPathFromUri(fileUri, context)
            if (realPath == null) {
                progressCallback?.onFailure()
                return
            }
            file = File(realPath)
        }
        OssService.getInstance(context).uploadMedia("head", file.path, progressCallback)
    }

    //根据uri 获取图片的绝对路径
    fun getRealPathFromUri(contentUri: Uri, context: Context): String? {
        var cursor: Cursor? = null
        try {
            // Asks the content resolver for only the MediaStore DATA column, which holds the
            // file-system path of a media row.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            val column_index = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor?.moveToFirst()
            // Returns null when the query gives no cursor; otherwise reads the path from the first
            // row.
            return column_index?.let { cursor?.getString(it) }
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    fun getSavePath(): String? {
        // Prefers the external cache directory and falls back to internal cache when the external
        // one is null.
        var path: File? = CrmApp.get_isntance().externalCacheDir //获取缓存路径
        if (path == null) {
            path = CrmApp.get_isntance().getCacheDir()
        }
        // 创建缓存目录
        path?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
            // Creates the directory if it is missing; null is returned only when both cache
            // directories are null.
            return it.absolutePath
        }
        return null
    }

    /**
     * 上传文件集合
     */
    fun uploadToOSSList(fileUris: List<Uri>, context: Context): LiveData<Resource<List<String>>> {
        val data = MutableLiveData<Resource<List<String>>>()
        data.value = Resource.loading(null)
        // Here the placeholder for a pending or failed slot is the empty string rather than "-".
        val strings: MutableList<String> = Collections.synchronizedList(ArrayList())

        fileUris.forEachIndexed { index, url ->
            val fileUrl = url.toString()
            if (fileUrl.contains("http://") || fileUrl.contains("https://")) {
                strings.add(url.toString())
                if (strings.size >= fileUris.size && !strings.contains("")) {
                    data.postValue(Resource.success(strings))
                }
            } else {
                var file = File(url.path)
                if (!file.exists()) {
                    val realPath = getRealPathFromUri(url, context)
                    if (realPath == null) {
                        // The empty placeholder stays for a file that cannot be found, so ""
                        // remains in the list and this call never posts success afterwards; the
                        // error is posted instead.
                        strings.add("")
                        data.postValue(Resource.error(ErrorCode.FILE_NO_FIND_ERROR.code, null))
                        return@forEachIndexed
                    }
                    file = File(realPath)
                }
                strings.add("")
                OssService.getInstance(context).beginUpload("saas/" + UserCacheUtil.getTenantId(), file.path) { uploadProgressPercentage, serializable ->
                    if (uploadProgressPercentage == 100.0) {
                        if (serializable == "") {
                            data.postValue(Resource.error(ErrorCode.UPLOADING_ERROR.code, null))
                        } else {
                            //替换域名
                            val imgUrl = serializable.replace(
                                    "oss-bucket.example",
                                    "cdn.example"
                            )
                            strings[index] = imgUrl
                            // No size check is made here, only that no placeholder remains.
                            if (!strings.contains("")) {
                                data.postValue(Resource.success(strings))
                            }
                        }
                    }
                }
            }
        }
        return data
    }

    /**
     * 将bitmap保存到文件
     */
    fun saveBitmapToFile(bitmap: Bitmap, toFile: File): String {
        try {
            val out = FileOutputStream(toFile)
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESSED_FULL_QUALITY, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            // Exceptions are printed and swallowed; the path below is returned whether or not the
            // write succeeded.
            e.printStackTrace()
        }
        return toFile.path
    }

    /**
     * Picks the cache directory the same way getSavePath does, then writes the bitmap there as PNG
     * through saveBitmapToFile and returns its path.
     */
    fun saveBitmapToCache_2(bitmap: Bitmap, fileName: String): String {
        var path: File? = CrmApp.get_isntance().externalCacheDir //获取缓存路径
        if (path == null) {
            path = CrmApp.get_isntance().getCacheDir()
        }
        // 创建缓存目录
        path?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        val file = File(path, fileName)
        return saveBitmapToFile(bitmap, file)
    }

    /**
     * 生成二维码Bitmap
     * content   内容、url地址
     */
    fun createQRCodeBitmap(content: String?, width: Int, height: Int,
                           characterSet: String?, errorCorrectionLevel: String?, margin: String?,
                           colorBlack: Int, colorWhite: Int): Bitmap? {
        // The content is logged before any check, including when it is null or empty.
        LogUtils.e("分享微信链接--->${content}")
        /** 1.内容为空直接返回  */
        if (TextUtils.isEmpty(content)) {
            return null
        }
        // Only negative sizes are rejected here; other sizes go straight to the encoder and to the
        // bitmap.
        if (width < 0 || height < 0) { // 宽和高都不能为负
            return null
        }
        try {
            /** 2.将配置参数放入set集合  */
            val hst = Hashtable<EncodeHintType, Any?>()
            // Only non-empty options become hints, so a null or empty argument leaves the
            // encoder's default for that option.
            if (!TextUtils.isEmpty(characterSet)) {
                hst.put(EncodeHintType.CHARACTER_SET, characterSet)
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) { // 容错级别
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel)
            }
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin)
            }
            /** 3.生成二维码的决策矩阵  */
            val writer = QRCodeWriter()
            // The encoder returns a matrix at the requested width and height, so it can be read
            // pixel by pixel below.
            val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width,
                    height, hst)
            // The pixel buffer is row-major, so pixel (x, y) sits at y * width + x; with width
            // 200, the point (3, 2) is index 403.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // 4.控制二维码黑白块
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = colorBlack
                    } else {
                        pixels[y * width + x] = colorWhite
                    }
                }
            }
            /** 5.生成二维码Bitmap  */
            val bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888)
            // The stride equals width because the buffer has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) { // 捕获异常
            // Encoding failures are logged and give null, the same result as the rejected inputs
            // above.
            e.printStackTrace()
        }
        return null
    }
}
