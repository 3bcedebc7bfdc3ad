/*
 * Application base class that exposes itself through companion statics and sets up MMKV storage
 * and FileDownloader at startup. Subclasses can override newBaseUrl and checkProduction. The
 * network-change flag can only become true when checkProduction returns true, which the base
 * version never does.
 */
package com.ixbebex.commonlibrary.base

import android.app.Application
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.ixbebex.commonlibrary.util.MMkvUtils

open class App : Application() {
    open var newBaseUrl:String = "https://api.vendor.example/"
    companion object {
        var mContext: Application? = null
        lateinit var instance: App
        private set
        /**
         * Throws if read before onCreate has assigned mContext.
         */
        val context: Application
            get() = mContext!!
        var overdueShow = false
        var updateShow = false
    }


    private var isChange=false

    /**
     * With the default checkProduction() returning false, setChangeNetWork(true) still leaves
     * isChange false.
     */
    open fun setChangeNetWork(isChange:Boolean){
        if (checkProduction()){
            this.isChange=isChange
        }else{
            this.isChange=false
        }

    }

    open fun checkProduction()=false

    open fun getChangeNetWork()=isChange
    override fun onCreate() {
        super.onCreate()
        mContext = this
        instance = this

        MMkvUtils.instant.init(this)

        initDown()
    }




    /**
     * Must run in onCreate before any download task is created, such as the one in UpdateDialog;
     * connections use 15-second connect and read timeouts.
     */
    fun initDown(){
        FileDownloader.setupOnApplicationOnCreate(this)
            .connectionCreator(FileDownloadUrlConnection
                .Creator(FileDownloadUrlConnection.Configuration()
                    .connectTimeout(15000)
                    .readTimeout(15000)))
            .commit()
    }
    override fun onTerminate() {
        super.onTerminate()
    }
}
