/*
 * Exposes app-integrity checks to Dart over a method channel named "ctt_dcr". The engine attaches
 * the plugin first, which stores the application context and registers this object as the handler.
 * Calls are then dispatched by method name, and detaching removes the handler.
 */
package com.ixlavo.ctt_dcr

import android.content.Context
import android.os.Debug
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class CttDcrPlugin : FlutterPlugin, MethodCallHandler {
    // The MethodChannel that will the communication between Flutter and native Android
    //
    // This local reference serves to register the plugin with the Flutter Engine and unregister it
    // when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    /**
     * Set in onAttachedToEngine. onMethodCall reads it, so it depends on attachment having
     * happened first.
     */
    private lateinit var context: Context

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ctt_dcr")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        // Unknown method names get notImplemented, which the Dart side receives as a
        // missing-plugin error rather than a value.
        when (call.method) {
            "getAndroidSignatureFingerprints" -> result.success(SignatureUtils.getAppSignatureFingerprint(context = context))
            "getIosEmbeddedProvision" -> result.success(mapOf<String, String>())
            "isDebuggerConnected" -> result.success(Debug.isDebuggerConnected())
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
