/*
 * Stand-in for the Aldabex fraud SDK (not served, and its service can't be had). It logs every
 * call it is given under the tag "AldabexSDK", arguments included, and keeps the mobile UID given
 * to init as the current token, which it hands to the registered token listeners.
 */
package com.aldabex.mobile.fortersdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.aldabex.mobile.fortersdk.integrationkit.AldabexTokenListener
import com.aldabex.mobile.fortersdk.models.AldabexAccountIDType
import com.aldabex.mobile.fortersdk.models.NavigationType
import com.aldabex.mobile.fortersdk.models.TrackType
import java.util.concurrent.CopyOnWriteArrayList

class AldabexSDK private constructor() {
    private val tokenListeners = CopyOnWriteArrayList<AldabexTokenListener>()
    @Volatile
    private var token: String? = null

    fun init(application: Application, siteId: String, mobileUid: String) {
        token = mobileUid
        log("init siteId=$siteId mobileUid=$mobileUid")
        tokenListeners.forEach { it.onAldabexTokenUpdate(mobileUid) }
    }

    fun trackAction(type: TrackType) = log("trackAction $type")

    fun trackAction(type: TrackType, message: String) = log("trackAction $type message=$message")

    fun trackNavigation(type: NavigationType, screenName: String) =
        log("trackNavigation $type screenName=$screenName")

    fun trackNavigation(type: NavigationType, screenName: String, pageId: String?, pageCategory: String?, otherInfo: String?) =
        log("trackNavigation $type screenName=$screenName pageId=$pageId pageCategory=$pageCategory otherInfo=$otherInfo")

    fun setAccountUID(type: AldabexAccountIDType, accountUID: String) = log("setAccountUID $type $accountUID")

    fun setDevLogsEnabled(enabled: Boolean) = log("setDevLogsEnabled $enabled")

    /** A listener registered after init gets the current token at once. */
    fun registerAldabexTokenListener(listener: AldabexTokenListener?) {
        log("registerAldabexTokenListener")
        if (listener == null || !tokenListeners.addIfAbsent(listener)) return
        token?.let { listener.onAldabexTokenUpdate(it) }
    }

    fun unregisterAldabexTokenListener(listener: AldabexTokenListener) {
        log("unregisterAldabexTokenListener")
        tokenListeners.remove(listener)
    }

    val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = lifecycle("created", activity)
        override fun onActivityStarted(activity: Activity) = lifecycle("started", activity)
        override fun onActivityResumed(activity: Activity) = lifecycle("resumed", activity)
        override fun onActivityPaused(activity: Activity) = lifecycle("paused", activity)
        override fun onActivityStopped(activity: Activity) = lifecycle("stopped", activity)
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = lifecycle("saveInstanceState", activity)
        override fun onActivityDestroyed(activity: Activity) = lifecycle("destroyed", activity)
    }

    private fun lifecycle(event: String, activity: Activity) = log("activity $event ${activity.javaClass.simpleName}")

    private fun log(message: String) {
        Log.i(TAG, message)
    }

    companion object {
        const val TAG = "AldabexSDK"
        private val instance = AldabexSDK()

        @JvmStatic
        fun getInstance(): AldabexSDK = instance
    }
}
