/*
 * Exposes the beacon wrapper to Dart over a method channel named ctt_riskified. Attaching to the
 * engine creates the channel, registers this handler and keeps the application context that
 * startBeacon needs. onMethodCall then checks the arguments, forwards them to the shared object
 * and replies with true, the id or an error. Detaching only unregisters the handler.
 */
package com.lorrorex.ctt_riskified

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class CttRiskifiedPlugin: FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel : MethodChannel
    /**
     * Set in onAttachedToEngine and read only when handling startBeacon.
     */
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ctt_riskified")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "startBeacon" -> {
                // Missing arguments become empty strings, so absent and empty values both fail the
                // check below with INVALID_ARGUMENTS instead of a null reaching the SDK.
                val domain = call.argument<String>("domain") ?: ""
                val sessionId = call.argument<String>("sessionId") ?: ""
                // debugInfo is optional and defaults to false when absent.
                val debugInfo = call.argument<Boolean>("debugInfo") ?: false
                if (domain.isEmpty() || sessionId.isEmpty()) {
                    result.error("INVALID_ARGUMENTS", "domain and sessionId must not be empty", null)
                    // Returning here matters because each Result may be answered only once, so
                    // falling through would also call success.
                    return
                }
                CttRiskified.startBeacon(domain, sessionId, debugInfo, context)
                result.success(true)
            }
            "updateSessionId" -> {
                val sessionId = call.argument<String>("sessionId") ?: ""
                if (sessionId.isEmpty()) {
                    result.error("INVALID_ARGUMENTS", "sessionId must not be empty", null)
                    return
                }
                CttRiskified.updateSessionId(sessionId)
                result.success(true)
            }
            "logRequest" -> {
                val actionUrl = call.argument<String>("actionUrl") ?: ""
                if (actionUrl.isEmpty()) {
                    result.error("INVALID_ARGUMENTS", "actionUrl must not be empty", null)
                    return
                }
                CttRiskified.logRequest(actionUrl)
                result.success(true)
            }
            "getRiskifiedDeviceId" -> {
                // No argument check here; the SDK value is sent back as is.
                result.success(CttRiskified.getRiskifiedDeviceId())
            }
            else -> {
                // Unknown method names get notImplemented, which Dart sees as a
                // MissingPluginException.
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the context field keeps its value until the next attach
        // replaces it.
        channel.setMethodCallHandler(null)
    }
}
