/*
 * Stand-in for the Aldabex SDK's integration helpers (the SDK is not served). The device UID is
 * made once and then kept in the app's preferences, so it stays the same for this install.
 */
package com.aldabex.mobile.fortersdk.integrationkit

import android.content.Context
import java.util.UUID

object AldabexIntegrationUtils {
    private const val PREFERENCES = "aldabex_sdk"
    private const val KEY_DEVICE_UID = "device_uid"

    @JvmStatic
    fun getDeviceUID(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        preferences.getString(KEY_DEVICE_UID, null)?.let { return it }
        val deviceUid = UUID.randomUUID().toString().replace("-", "")
        preferences.edit().putString(KEY_DEVICE_UID, deviceUid).apply()
        return deviceUid
    }
}
