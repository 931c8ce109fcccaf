/*
 * Stand-in for the Flutter engine's BinaryMessenger (the engine is not served here). It keeps each
 * channel's handler by name, and the Dart side (the example and the tests) calls invokeMethod,
 * listen and cancel on it. Arguments are handed over as Flutter's codec gives them: maps, lists,
 * String, Boolean, Int for whole numbers and Double for decimals.
 */
package io.flutter.plugin.common

import android.util.Log

class BinaryMessenger {
    private val methodHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    private val streamHandlers = mutableMapOf<String, EventChannel.StreamHandler>()

    internal fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) methodHandlers.remove(channel) else methodHandlers[channel] = handler
    }

    internal fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler?) {
        if (handler == null) streamHandlers.remove(channel) else streamHandlers[channel] = handler
    }

    /**
     * Dart's invokeMethod. A channel with no handler answers notImplemented, and an exception
     * thrown by the handler answers the error "error", as the engine does.
     */
    fun invokeMethod(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = methodHandlers[channel] ?: return result.notImplemented()
        try {
            handler.onMethodCall(MethodCall(method, arguments), result)
        } catch (e: RuntimeException) {
            result.error("error", e.toString(), Log.getStackTraceString(e))
        }
    }

    /** Dart's receiveBroadcastStream().listen: answers false when the channel has no handler. */
    fun listen(channel: String, arguments: Any?, events: EventChannel.EventSink): Boolean {
        val handler = streamHandlers[channel] ?: return false
        handler.onListen(arguments, events)
        return true
    }

    /** Dart's cancel of the subscription: answers false when the channel has no handler. */
    fun cancel(channel: String, arguments: Any?): Boolean {
        val handler = streamHandlers[channel] ?: return false
        handler.onCancel(arguments)
        return true
    }
}
