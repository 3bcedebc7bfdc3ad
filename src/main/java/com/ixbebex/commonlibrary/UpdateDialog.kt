/*
 * Shows an app-update popup built on XPopup's CenterPopupView, with the version and upgrade log
 * taken from an UpdateEntity. Tapping the confirm card starts a FileDownloader task that saves the
 * APK in the app's external downloads folder, with a file name taken from the URL's MD5. The
 * listener callbacks then drive the tvProgress label. When the download completes, the card is
 * enabled again and its click handler is replaced so that it installs the file through
 * InstallUtil. A skip option appears only for optional upgrades; it records the declined version
 * in shared preferences and dismisses the dialog.
 */
package com.ixbebex.commonlibrary

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader
import com.lxj.xpopup.core.CenterPopupView
import com.tencent.bugly.crashreport.CrashReport
import com.ixbebex.commonlibrary.base.InstallUtil
import com.ixbebex.commonlibrary.network.SharedPreferencesHelper
import com.ixbebex.commonlibrary.network.UpdateEntity
import com.ixbebex.commonlibrary.util.MD5Util
import java.io.File

@SuppressLint("ViewConstructor")
class UpdateDialog(context: Context, val updateEntity: UpdateEntity): CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.update_dialog
    }

    lateinit var intstall :InstallUtil
    override fun onCreate() {
        super.onCreate()
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = "Version update " +" "+ updateEntity.version
        val tvUpdateLog = findViewById<TextView>(R.id.tvUpdateLog)
        tvUpdateLog.text = updateEntity.upgradeLog


        // Disabling the card stops a second tap from starting another download while one runs;
        // only the completed and error callbacks enable it again.
        findViewById<CardView>(R.id.linearEnsure).setOnClickListener {
            findViewById<CardView>(R.id.linearEnsure).setEnabled(false)
            findViewById<TextView>(R.id.tvProgress).text = "等待下载"
            downLoad(updateEntity.url)
        }

        // Skip is shown only for an optional upgrade: upgrade=1 with forceUpgrade=0 shows it,
        // while forceUpgrade=1 hides it so the user cannot decline.
        if (updateEntity.upgrade == 1 && updateEntity.forceUpgrade!=1) {
            findViewById<TextView>(R.id.tvNoUpdate).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tvNoUpdate).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvNoUpdate).setOnClickListener {
            // Saves the declined version under the NO_UPDATE key before the popup closes.
            SharedPreferencesHelper.getInstance(context!!).write("NO_UPDATE",updateEntity.version)
            dismiss()
        }

        // Lets the log view scroll inside its own bounds when the upgrade log is taller than the
        // view.
        findViewById<TextView>(R.id.tvUpdateLog).setMovementMethod(ScrollingMovementMethod.getInstance())
    }

    fun downLoad(url: String) {
        // The name depends only on the URL's hash, so the same URL always maps to the same path;
        // with setForceReDownload(false), a finished file already at that path may be reused
        // rather than downloaded again.
        var pathName=context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path+File.separator+MD5Util.encrypt(url)+".apk"
        FileDownloader.getImpl().create(url).setPath(pathName).setForceReDownload(false).setListener(object : FileDownloadLargeFileListener(){
            override fun pending(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
                // The callbacks look up the dialog's views each time, so they return early or skip
                // a step when a view is not found.
                if (findViewById<TextView>(R.id.tvProgress)==null){
                    return
                }
                findViewById<TextView>(R.id.tvProgress).visibility = VISIBLE
                findViewById<TextView>(R.id.tvProgress).text = "等待下载"
            }

            override fun completed(task: BaseDownloadTask?) {
                if (task!=null&&findViewById<TextView>(R.id.tvProgress)!=null){
                    findViewById<CardView>(R.id.linearEnsure).setEnabled(true)
                    findViewById<TextView>(R.id.tvProgress).text = "点击安装"
                    // Replacing the click listener turns the same card into an install button for
                    // task.path, so a later tap installs instead of downloading again.
                    findViewById<CardView>(R.id.linearEnsure).setOnClickListener {
                        InstallUtil.getInstance().setPath(task?.path).install(context)
                    }
                }


            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
                TODO("Not yet implemented")
            }

            // Any failure while reporting is swallowed so that the UI reset below still runs.
            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                try {
                    CrashReport.postCatchedException(e)
                } catch (ex: java.lang.Exception) {
                }

                // Restores the waiting label and enables the card again so the user can retry the
                // download.
                if (findViewById<TextView>(R.id.tvProgress)!=null){
                    findViewById<TextView>(R.id.tvProgress).text = "等待下载"
                }
                if (findViewById<CardView>(R.id.linearEnsure)!=null){
                    findViewById<CardView>(R.id.linearEnsure).setEnabled(true)
                }
            }

            override fun warn(task: BaseDownloadTask?) {

            }

            override fun progress(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
                findViewById<TextView>(R.id.tvProgress).textSize =15f
                if (findViewById<TextView>(R.id.tvProgress)!=null){
                    // Integer percent, e.g. 3,500,000 of 10,000,000 bytes gives
                    // 350,000,000/10,000,000 = 35.
                    findViewById<TextView>(R.id.tvProgress).text = "正在下载 ${soFarBytes*100/totalBytes} %"
                }

            }

        }).start()



    }

}
