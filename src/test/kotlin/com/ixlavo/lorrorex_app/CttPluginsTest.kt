/*
 * Calls the ctt_dcr and ctt_riskified channels through DartSide.call and checks their answers:
 * fingerprints of a given signing certificate, an empty iOS provision, no debugger, and the beacon
 * calls. The effect of the beacon calls is read back from the log lines under the tag
 * RiskifiedBeacon.
 */
package com.ixlavo.lorrorex_app

import com.ixlavo.lorrorex_app.example.DartSide
import com.ixlavo.lorrorex_app.example.StartExample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CttPluginsTest {

    @Test
    fun answersTheFingerprintsOfTheSigningCertificate() {
        // The expected fingerprints below hold only for this exact byte content, so changing the
        // text changes every one of them.
        StartExample.giveSigningCertificate("lorrorex test certificate".toByteArray())
        assertEquals(mapOf(
            "MD5" to "17:B8:F5:FC:DC:1F:1C:1B:07:80:71:7E:FD:A8:F8:33",
            "SHA-1" to "D3:8B:82:CC:81:FC:16:95:0E:F9:A9:3B:F0:5D:17:3E:67:5F:57:43",
            "SHA-256" to "83:15:3F:85:59:D4:8B:29:2D:75:EB:F8:CF:2F:85:B0:48:5C:CE:A8:A9:74:C0:1C:78:15:F0:9A:3A:2A:57:89",
        ), DartSide().call("ctt_dcr", "getAndroidSignatureFingerprints").value)
    }

    @Test
    fun answersNoFingerprintsWithoutSigners() {
        // This test gives no certificate, and the channel then answers an empty map rather than an
        // error.
        assertEquals(emptyMap<String, String>(), DartSide().call("ctt_dcr", "getAndroidSignatureFingerprints").value)
    }

    @Test
    fun answersAnEmptyProvisionAndNoDebugger() {
        val dart = DartSide()
        assertEquals(emptyMap<String, String>(), dart.call("ctt_dcr", "getIosEmbeddedProvision").value)
        assertEquals(false, dart.call("ctt_dcr", "isDebuggerConnected").value)
    }

    @Test
    fun handsBeaconCallsToRiskified() {
        val dart = DartSide()
        assertEquals(true, dart.call("ctt_riskified", "startBeacon", mapOf("domain" to "shop.test", "sessionId" to "s-1")).value)
        assertEquals(true, dart.call("ctt_riskified", "updateSessionId", mapOf("sessionId" to "s-2")).value)
        assertEquals(true, dart.call("ctt_riskified", "logRequest", mapOf("actionUrl" to "https://shop.test/cart")).value)
        // The log order follows the call order, and updateSessionId on the channel shows up as
        // updateSessionToken.
        assertEquals(listOf(
            "startBeacon shop=shop.test session=s-1",
            "updateSessionToken session=s-2",
            "logRequest url=https://shop.test/cart",
        ), ShadowLog.getLogsForTag("RiskifiedBeacon").map { it.msg })
        // The id is not compared with a fixed value. It only has to be non-empty and the same on a
        // second call.
        val deviceId = dart.call("ctt_riskified", "getRiskifiedDeviceId").value as String
        assertTrue(deviceId.isNotEmpty())
        assertEquals(deviceId, dart.call("ctt_riskified", "getRiskifiedDeviceId").value)
    }

    @Test
    fun refusesEmptyOrMissingBeaconArguments() {
        val dart = DartSide()
        for ((method, arguments) in listOf(
            "startBeacon" to mapOf("domain" to "shop.test"),
            "startBeacon" to mapOf("domain" to "", "sessionId" to "s-1"),
            "updateSessionId" to emptyMap(),
            "logRequest" to mapOf("actionUrl" to ""),
        )) {
            // The message names the failing case. Each entry either lacks sessionId or has an
            // empty required value, and every one must answer INVALID_ARGUMENTS.
            assertEquals("$method $arguments", "INVALID_ARGUMENTS", dart.call("ctt_riskified", method, arguments).code)
        }
        // A refused call must not reach the beacon log at all.
        assertTrue(ShadowLog.getLogsForTag("RiskifiedBeacon").isEmpty())
    }
}
