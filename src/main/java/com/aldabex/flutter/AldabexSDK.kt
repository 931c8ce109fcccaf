/*
 * Extension functions that route the plugin's calls to the Aldabex SDK singleton. Most calls are
 * launched on pluginCoroutineScope, so they run asynchronously and are silently skipped while that
 * scope is null. enableDevLogs and generateDeviceUid instead run directly on the caller's thread.
 * The token listener forwards each token update to the Flutter event sink.
 */
package com.aldabex.flutter

import android.app.Application
import android.content.Context
import com.aldabex.mobile.fortersdk.AldabexSDK
import com.aldabex.mobile.fortersdk.integrationkit.AldabexIntegrationUtils
import com.aldabex.mobile.fortersdk.integrationkit.AldabexTokenListener
import com.aldabex.mobile.fortersdk.models.AldabexAccountIDType
import com.aldabex.mobile.fortersdk.models.NavigationType
import com.aldabex.mobile.fortersdk.models.TrackType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun AldabexFlutterPlugin.initialize(application: Application, siteId: String, mobileUid: String) {
    // Init, the APP_ACTIVE action and the lifecycle registration run in this order inside one
    // coroutine, so the action is always sent after init.
    pluginCoroutineScope?.launch {
        val aldabexSDK = AldabexSDK.getInstance()
        aldabexSDK.init(application, siteId, mobileUid)
        aldabexSDK.trackAction(TrackType.APP_ACTIVE, "AldabexFlutter")
        application.registerActivityLifecycleCallbacks(aldabexSDK.activityLifecycleCallbacks)
    }
}

fun AldabexFlutterPlugin.setAccountIdentifier(
    type: AldabexAccountIDType,
    id: String
) {
    pluginCoroutineScope?.launch {
        AldabexSDK.getInstance().setAccountUID(type, id)
    }
}

fun AldabexFlutterPlugin.trackAction(type: TrackType, message: String?) {
    pluginCoroutineScope?.launch {
        // A null message selects the SDK overload without a message instead of passing null
        // through.
        if (message != null) {
            AldabexSDK.getInstance().trackAction(type, message)
        } else {
            AldabexSDK.getInstance().trackAction(type)
        }
    }
}

fun AldabexFlutterPlugin.trackNavigation(type: NavigationType, screenName: String) {
    pluginCoroutineScope?.launch {
        AldabexSDK.getInstance().trackNavigation(type, screenName)
    }
}

fun AldabexFlutterPlugin.trackNavigationWithExtraData(
    type: NavigationType,
    screenName: String,
    pageId: String?,
  pageCategory: String?,
    otherInfo: String?,
) {
    pluginCoroutineScope?.launch {
        AldabexSDK.getInstance().trackNavigation(type, screenName, pageId, pageCategory, otherInfo)
    }
}

fun AldabexFlutterPlugin.enableDevLogs() {
    AldabexSDK.getInstance().setDevLogsEnabled(true)
}

fun AldabexFlutterPlugin.registerAldabexTokenListener() {
    // The null check keeps a single listener per plugin, so repeated calls do not register a
    // second one.
    if (aldabexTokenListener == null) {
        aldabexTokenListener = object : AldabexTokenListener {
            override fun onAldabexTokenUpdate(aldabexMobileUID: String) {
                pluginCoroutineScope?.launch {
                    // The event sink must be called on the main thread
                    withContext(Dispatchers.Main) {
                        // Flutter receives a map with the fixed event name "AldabexTokenUpdate" and
                        // the new token under "aldabexToken".
                        eventSink?.success(
                            mapOf(
                                "event" to "AldabexTokenUpdate",
                                "aldabexToken" to aldabexMobileUID)
                        )
                    }
                }
            }
        }

        AldabexSDK.getInstance().registerAldabexTokenListener(aldabexTokenListener)
    }
}

fun AldabexFlutterPlugin.unregisterAldabexTokenListener() {
    // Does nothing if no listener is registered. Clearing the field lets a later register call
    // create and register a new one.
    aldabexTokenListener?.let {
        AldabexSDK.getInstance().unregisterAldabexTokenListener(it)
    }
    aldabexTokenListener = null
}

fun AldabexFlutterPlugin.generateDeviceUid(context: Context) : String {
    // Returns synchronously, unlike the launched calls above.
    return AldabexIntegrationUtils.getDeviceUID(context)
}
