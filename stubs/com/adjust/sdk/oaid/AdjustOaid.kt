/*
 * Stand-in for Adjust's OAID reader plugin (ad attribution, not served): it keeps and logs that
 * reading the OAID was asked for.
 */
package com.adjust.sdk.oaid

import android.content.Context
import android.util.Log

object AdjustOaid {
    var readRequested = false
        private set

    @JvmStatic
    fun readOaid(context: Context) {
        readRequested = true
        Log.i("AdjustOaid", "readOaid for ${context.packageName}")
    }
}
