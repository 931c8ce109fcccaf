/*
 * Stand-in for the Riskified beacon (the SDK is not served and its beacon server can't be had).
 * It keeps the shop domain, the current session token and the logged request URLs, logs each call
 * under the tag "RiskifiedBeacon" (with the app's package too when debugInfo is on), and answers a
 * device cookie that is made once and then kept.
 */
package com.riskified.android_sdk

import android.content.Context
import android.util.Log
import java.util.UUID

class RiskifiedBeaconMain : RiskifiedBeaconMainInterface {
    private var shopName: String? = null
    private var sessionToken: String? = null
    private val loggedRequests: MutableList<String> = mutableListOf()
    private var debugInfo = false
    private val cookie: String by lazy { UUID.randomUUID().toString() }

    override fun startBeacon(shopName: String, sessionToken: String, debugInfo: Boolean, context: Context) {
        this.shopName = shopName
        this.sessionToken = sessionToken
        this.debugInfo = debugInfo
        log("startBeacon shop=$shopName session=$sessionToken", "package=${context.packageName}")
    }

    override fun updateSessionToken(sessionToken: String) {
        this.sessionToken = sessionToken
        log("updateSessionToken session=$sessionToken", "shop=$shopName")
    }

    override fun logRequest(requestUrl: String) {
        loggedRequests += requestUrl
        log("logRequest url=$requestUrl", "session=$sessionToken requests=${loggedRequests.size}")
    }

    override fun rCookie(): String = cookie

    private fun log(message: String, detail: String) {
        Log.i(TAG, if (debugInfo) "$message $detail" else message)
    }

    companion object {
        const val TAG = "RiskifiedBeacon"
    }
}
