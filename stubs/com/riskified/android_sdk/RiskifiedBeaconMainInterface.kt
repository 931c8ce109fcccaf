/*
 * Stand-in for the Riskified beacon SDK's interface (the SDK is not served).
 */
package com.riskified.android_sdk

import android.content.Context

interface RiskifiedBeaconMainInterface {
    fun startBeacon(shopName: String, sessionToken: String, debugInfo: Boolean, context: Context)
    fun updateSessionToken(sessionToken: String)
    fun logRequest(requestUrl: String)
    fun rCookie(): String
}
