/*
 * Stand-in for Adjust's IMEI reader plugin (ad attribution, not served): it keeps and logs that
 * reading the IMEI was asked for.
 */
package com.adjust.sdk.imei

import android.util.Log

object AdjustImei {
    var readRequested = false
        private set

    @JvmStatic
    fun readImei() {
        readRequested = true
        Log.i("AdjustImei", "readImei")
    }
}
