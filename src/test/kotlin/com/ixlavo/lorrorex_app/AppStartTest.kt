/*
 * Starts MainActivity once and checks that each of the four method channels answers. Three belong
 * to the plugins added in configureFlutterEngine and one is the app's own lorrorex_app channel.
 * The app's channel answers notImplemented for an unknown method.
 */
package com.ixlavo.lorrorex_app

import com.ixlavo.lorrorex_app.example.DartSide
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsWithItsFourMethodChannelsAnswering() {
        val dart = DartSide()
        assertEquals("aldabex_android_sdk", dart.call("aldabex_flutter_plugin_methods", "getSDKVersionSignature").value)
        assertEquals(false, dart.call("ctt_dcr", "isDebuggerConnected").value)
        assertEquals("success", dart.call("ctt_riskified", "getRiskifiedDeviceId").kind)
        assertEquals("success", dart.call("lorrorex_app", "getMigratedLocalCartCache").kind)
        assertEquals("notImplemented", dart.call("lorrorex_app", "noSuchMethod").kind)
    }
}
