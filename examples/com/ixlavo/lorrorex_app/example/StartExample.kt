/*
 * The start: runs the app under Robolectric (LorrorexApplication from the manifest, then
 * MainActivity) and plays the Dart side from a file of calls, one a line, named by the system
 * property "calls" (examples/calls.txt by default):
 *   <channel> <method> [JSON arguments]    a method call; its reply is printed
 *   close <channel> <method> [JSON]        the same, but an activity it starts is closed at once
 *   listen <channel> / cancel <channel>    subscribe to / cancel an event channel; events are printed
 *   open <uri>                             a VIEW intent with that data, to MainActivity's onNewIntent
 * Lines starting with # are comments.
 */
package com.ixlavo.lorrorex_app.example

import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.google.gson.GsonBuilder
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartExample {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    @Test
    fun run() {
        giveSigningCertificate("lorrorex example signing certificate".toByteArray())
        printStandInLogs()
        val dart = DartSide()
        dart.onEvent = { channel, event -> println("event $channel ${gson.toJson(event)}") }
        for (line in File(System.getProperty("calls") ?: "examples/calls.txt").readLines()) {
            val text = line.trim()
            if (text.isEmpty() || text.startsWith("#")) continue
            println("> $text")
            val close = text.startsWith("close ")
            val words = text.removePrefix("close ").split(Regex("\\s+"), limit = 3)
            when (words[0]) {
                "listen" -> println(if (dart.listen(words[1])) "listening" else "no stream handler")
                "cancel" -> println(if (dart.cancel(words[1])) "cancelled" else "no stream handler")
                "open" -> dart.open(words[1])
                else -> printReply(dart.call(words[0], words[1], arguments(words.getOrNull(2)), close, timeoutMs = 5_000))
            }
            dart.pump(200)
            printStandInLogs()
        }
    }

    private var logsShown = 0

    /** What reached the stand-ins of the SDKs, from their logs. */
    private fun printStandInLogs() {
        val logs = ShadowLog.getLogs()
        logs.drop(logsShown).filter { it.tag in standInTags }.forEach { println("  log ${it.tag}: ${it.msg}") }
        logsShown = logs.size
    }

    private fun printReply(reply: DartSide.Reply) = println(when (reply.kind) {
        "success" -> "success ${gson.toJson(reply.value)}"
        "error" -> "error ${reply.code} ${reply.message}"
        "none" -> "no reply"
        else -> reply.kind
    })

    /** JSON as Flutter's codec hands it over: maps, lists, Int for whole numbers, Double. */
    private fun arguments(json: String?): Any? = json?.let { flutterValue(JSONTokener(it).nextValue()) }

    private fun flutterValue(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().apply { value.keys().forEach { put(it, flutterValue(value.get(it))) } }
        is JSONArray -> ArrayList<Any?>().apply { for (i in 0 until value.length()) add(flutterValue(value.get(i))) }
        is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
        else -> value
    }

    companion object {
        private val standInTags = setOf("AdjustOaid", "AdjustImei", "AldabexSDK", "RiskifiedBeacon", "Afterpay", "Cardinal", "Partnerize")

        /** Gives the app's package a signing certificate, as an installed APK has. */
        fun giveSigningCertificate(certificate: ByteArray) {
            val context = RuntimeEnvironment.getApplication()
            val signingInfo = Shadow.newInstanceOf(SigningInfo::class.java)
            shadowOf(signingInfo).setSignatures(arrayOf(Signature(certificate)))
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signingInfo = signingInfo
        }
    }
}
