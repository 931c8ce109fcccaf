/*
 * Checks the Aldabex method and event channels end to end. Plain answers come back in the reply,
 * while effects on the SDK are checked by the lines it logs under the AldabexSDK tag. The plugin
 * reaches the SDK off the main thread, so each effect is awaited with pumpUntil instead of
 * asserted right after the call. Argument errors come back as channel errors with a numeric code
 * and a message.
 */
package com.ixlavo.lorrorex_app

import com.ixlavo.lorrorex_app.example.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AldabexPluginTest {
    private val dart = DartSide()

    private fun call(method: String, arguments: Map<String, Any?>? = null) =
        dart.call("aldabex_flutter_plugin_methods", method, arguments)

    /**
     * Logs build up over a test, so checks look for a line anywhere in the list, not only at its
     * end.
     */
    private fun sdkLog(): List<String> = ShadowLog.getLogsForTag("AldabexSDK").map { it.msg }

    /** The plugin calls the SDK on a background scope: waits until the SDK has logged the line. */
    private fun assertReachesSdk(line: String) {
        // On failure, the whole log goes into the message, so a missing or differently worded line
        // can be seen.
        assertTrue("SDK log ${sdkLog()} lacks $line", dart.pumpUntil(5_000) { line in sdkLog() })
    }

    @Test
    fun answersItsVersionSignatureAndDeviceUid() {
        assertEquals("aldabex_android_sdk", call("getSDKVersionSignature").value)
        // The device UID is expected to be stable: two calls answer the same string.
        val deviceUid = call("generateDeviceUid").value as String
        assertTrue(deviceUid.isNotEmpty())
        assertEquals(deviceUid, call("generateDeviceUid").value)
    }

    @Test
    fun enablesDevLogs() {
        // enableDevLogs answers success with no value. Its effect on the SDK is then awaited
        // through the log.
        assertEquals(DartSide.Reply("success"), call("enableDevLogs"))
        assertReachesSdk("setDevLogsEnabled true")
    }

    @Test
    fun initializesTheSdkThenTracksAppActive() {
        assertEquals(DartSide.Reply("success"), call("initialize", mapOf("siteId" to "site-1", "mobileUid" to "uid-1")))
        assertReachesSdk("trackAction APP_ACTIVE message=AldabexFlutter")
        val log = sdkLog()
        // The init line must come before the APP_ACTIVE line. If init is missing, indexOf gives
        // -1, which is outside 0 until the APP_ACTIVE index, so the check fails then too.
        assertTrue(log.indexOf("init siteId=site-1 mobileUid=uid-1") in 0 until log.indexOf("trackAction APP_ACTIVE message=AldabexFlutter"))
    }

    @Test
    fun setsTheAccountIdentifierAndTracksActions() {
        call("setAccountIdentifier", mapOf("type" to "AldabexAccountIdType.google", "accountID" to "acct-1"))
        assertReachesSdk("setAccountUID GOOGLE_ID acct-1")
        call("trackAction", mapOf("type" to "AldabexActionType.isJailbroken", "message" to "yes"))
        assertReachesSdk("trackAction IS_JAILBROKEN message=yes")
        // Without a message, the log line has no message= part.
        call("trackAction", mapOf("type" to "AldabexActionType.webViewToken"))
        assertReachesSdk("trackAction WEBVIEW_TOKEN")
    }

    @Test
    fun tracksNavigationShortUnlessAnOptionalFieldIsGiven() {
        // With only screenName the line stays short. Once any optional field is given, pageId,
        // pageCategory and otherInfo are all logged, with absent ones as null.
        call("trackNavigation", mapOf("type" to "AldabexNavigationType.cart", "screenName" to "Cart"))
        assertReachesSdk("trackNavigation CART screenName=Cart")
        call("trackNavigation", mapOf("type" to "AldabexNavigationType.help", "screenName" to "Help", "otherInfo" to "faq"))
        assertReachesSdk("trackNavigation HELP screenName=Help pageId=null pageCategory=null otherInfo=faq")
    }

    @Test
    fun answersArgumentErrorsWithTheirCodes() {
        // Joins code and message. Code 1001 goes with the missing-parameter messages and 1004 with
        // invalid values.
        fun error(method: String, arguments: Map<String, Any?>) = call(method, arguments).let { "${it.code} ${it.message}" }
        assertEquals("1001 siteId parameter is missing", error("initialize", mapOf("mobileUid" to "u")))
        assertEquals("1001 mobileUid parameter is missing", error("initialize", mapOf("siteId" to "s")))
        // An empty string counts as an invalid value, not as a missing one.
        assertEquals("1004 empty string is not a valid value", error("initialize", mapOf("siteId" to "s", "mobileUid" to "")))
        assertEquals("1001 type parameter is missing", error("setAccountIdentifier", mapOf("accountID" to "a")))
        // The type needs its Dart enum prefix, so a bare "google" is rejected.
        assertEquals("1004 accountType google is not a valid value", error("setAccountIdentifier", mapOf("type" to "google")))
        assertEquals("1001 accountID parameter is missing", error("setAccountIdentifier", mapOf("type" to "AldabexAccountIdType.other")))
        assertEquals("1004 empty string is not a valid value",
            error("setAccountIdentifier", mapOf("type" to "AldabexAccountIdType.other", "accountID" to "")))
        assertEquals("1004 type AldabexActionType.Tap is not a valid value", error("trackAction", mapOf("type" to "AldabexActionType.Tap")))
        assertEquals("1004 type product is not a valid value", error("trackNavigation", mapOf("type" to "product")))
        assertEquals("1001 screenName parameter is missing", error("trackNavigation", mapOf("type" to "AldabexNavigationType.app")))
        // None of the rejected calls reached the SDK.
        assertTrue(sdkLog().none { it.startsWith("init") || it.startsWith("track") || it.startsWith("setAccount") })
    }

    @Test
    fun sendsTokenUpdatesWhileListened() {
        // The pump lets any event sent on subscribing arrive before the list is cleared. Only the
        // update caused by the next initialize is then counted.
        assertTrue(dart.listen("aldabex_flutter_plugin_events"))
        dart.pump(300)
        dart.events.clear()
        // initialize with mobileUid token-2 is expected to produce exactly one AldabexTokenUpdate
        // carrying that token.
        call("initialize", mapOf("siteId" to "site-1", "mobileUid" to "token-2"))
        assertTrue(dart.pumpUntil(5_000) { dart.events.isNotEmpty() })
        assertEquals(listOf("aldabex_flutter_plugin_events" to mapOf("event" to "AldabexTokenUpdate", "aldabexToken" to "token-2")), dart.events)

        // After cancel, initialize with token-3 still reaches the SDK, but no event is added, so
        // the count stays at 1.
        assertTrue(dart.cancel("aldabex_flutter_plugin_events"))
        call("initialize", mapOf("siteId" to "site-1", "mobileUid" to "token-3"))
        assertReachesSdk("init siteId=site-1 mobileUid=token-3")
        dart.pump(300)
        assertEquals(1, dart.events.size)

        // Listening again, and the register and unregister calls, each answer; a new listener gets the current token at once.
        assertTrue(dart.listen("aldabex_flutter_plugin_events"))
        // Three events are expected: token-3, delivered at once on listening, then token-4 from
        // this initialize.
        call("initialize", mapOf("siteId" to "site-1", "mobileUid" to "token-4"))
        assertTrue(dart.pumpUntil(5_000) { dart.events.size == 3 })
        // Unregistering stops updates, so token-5 adds no event. Registering again delivers the
        // current token-5 at once, then token-6 follows, for five events in all.
        assertEquals(DartSide.Reply("success"), call("unregisterAldabexTokenListener"))
        call("initialize", mapOf("siteId" to "site-1", "mobileUid" to "token-5"))
        assertReachesSdk("init siteId=site-1 mobileUid=token-5")
        assertEquals(DartSide.Reply("success"), call("registerAldabexTokenListener"))
        call("initialize", mapOf("siteId" to "site-1", "mobileUid" to "token-6"))
        assertTrue(dart.pumpUntil(5_000) { dart.events.size == 5 })
        dart.pump(300)
        // Sorted because the updates from subscribing and from initialize may arrive in either
        // order. The tokens must be exactly token-2 through token-6, with none lost or repeated.
        assertEquals((2..6).map { "token-$it" }, dart.events.map { (it.second as Map<*, *>)["aldabexToken"] }.sortedBy { "$it" })
    }
}
