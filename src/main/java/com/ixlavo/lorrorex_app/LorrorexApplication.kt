/*
 * Application entry point that, at process start, runs the Adjust OAID and IMEI readers, then sets
 * up MMKVPlugin storage and migrates data into it, in that order. It also keeps a mutable
 * EventChannel sink that starts out null.
 */
package com.ixlavo.lorrorex_app

import android.app.Application
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixlavo.lorrorex_app.plugin.MMKVPlugin
import io.flutter.plugin.common.EventChannel

class LorrorexApplication: Application() {

    var eventSink: EventChannel.EventSink? = null

    override fun onCreate() {
        super.onCreate()
        AdjustOaid.readOaid(applicationContext)
        AdjustImei.readImei() // 初始化IMEI
        MMKVPlugin.initialize(applicationContext) // 初始化mmkv
        // Migration runs only after initialize, so the storage is ready before data is moved into
        // it.
        MMKVPlugin.migrate(applicationContext) // 迁移数据
    }
}
