/*
 * A Service used for its creation only: onCreate passes the application instance to InitSDKUtil's
 * tbsX5 setup.
 */
package com.ixbebex.crm

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.ixbebex.crm.util.InitSDKUtil

class TbsService:Service(){
    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        InitSDKUtil.getInstant().tbsX5(CrmApp.get_isntance())
    }
}
