/*
 * Forwards each call unchanged to one beacon instance held for the whole process, so every caller
 * shares the session that startBeacon opened.
 */
package com.lorrorex.ctt_riskified

import android.content.Context
import com.riskified.android_sdk.RiskifiedBeaconMain
import com.riskified.android_sdk.RiskifiedBeaconMainInterface

object CttRiskified {

    private val rxBeacon: RiskifiedBeaconMainInterface = RiskifiedBeaconMain()

    fun startBeacon(domain: String, sessionId: String, debugInfo: Boolean = false, context: Context) {
        rxBeacon.startBeacon(domain, sessionId, debugInfo, context)
    }

    fun updateSessionId(sessionId: String) {
        rxBeacon.updateSessionToken(sessionId)
    }

    fun logRequest(actionUrl: String) {
        rxBeacon.logRequest(actionUrl)
    }

    fun getRiskifiedDeviceId(): String {
        // The returned string comes straight from rCookie; nothing here caches or checks it.
        return rxBeacon.rCookie()
    }
}
