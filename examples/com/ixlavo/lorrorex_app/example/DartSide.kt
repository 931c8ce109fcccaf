/*
 * Plays the Dart caller and Android's part for the app under Robolectric: it starts MainActivity
 * as Android does, calls the channels through the Flutter engine stand-in's messenger and waits
 * for each reply, keeps the events of the channels it listens to, delivers VIEW intents, and runs
 * each activity that MainActivity starts for a result, handing its result back.
 */
package com.ixlavo.lorrorex_app.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import com.ixlavo.lorrorex_app.MainActivity
import com.ixlavo.lorrorex_app.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class DartSide(intent: Intent? = null) {
    val controller: ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    private val messenger: BinaryMessenger get() = activity.flutterEngine!!.dartExecutor.binaryMessenger
    val events = mutableListOf<Pair<String, Any?>>()
    var onEvent: (String, Any?) -> Unit = { _, _ -> }

    /** A reply of the platform side: success with a value, error, notImplemented, or none. */
    data class Reply(val kind: String, val value: Any? = null, val code: String? = null, val message: String? = null)

    /** Calls a method and waits for its reply; close leaves a started activity by its close button. */
    fun call(channel: String, method: String, arguments: Any? = null, close: Boolean = false, timeoutMs: Long = 10_000): Reply {
        var reply: Reply? = null
        messenger.invokeMethod(channel, method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Reply("success", result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = Reply("error", code = errorCode, message = errorMessage)
            }
            override fun notImplemented() { reply = Reply("notImplemented") }
        })
        pumpUntil(timeoutMs) {
            shadowOf(activity).nextStartedActivityForResult?.let { runStarted(it.intent, close) }
            reply != null
        }
        return reply ?: Reply("none")
    }

    fun listen(channel: String): Boolean = messenger.listen(channel, null) { event ->
        events += channel to event
        onEvent(channel, event)
    }

    fun cancel(channel: String): Boolean = messenger.cancel(channel, null)

    /** Delivers a VIEW intent with this data to the running MainActivity. */
    fun open(uri: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        pump(200)
    }

    /** Lets the main looper run, delayed posts too, while other threads work, until done or timeout. */
    fun pumpUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > deadline) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
        return true
    }

    fun pump(ms: Long) {
        pumpUntil(ms) { false }
    }

    /** Android's part: runs the started activity until it finishes, then hands its result back. */
    @Suppress("UNCHECKED_CAST")
    private fun runStarted(started: Intent, close: Boolean) {
        val type = Class.forName(started.component!!.className) as Class<Activity>
        // setup() would let the main looper run (making it visible): a close comes before that.
        val built = Robolectric.buildActivity(type, started)
        val child = if (close) built.create().start().postCreate(null).resume() else built.setup()
        if (close) {
            val closeButton = listOf(R.id.img_close, R.id.img_close_3ds).firstNotNullOfOrNull { child.get().findViewById<ImageView>(it) }
            if (closeButton != null) closeButton.performClick() else child.get().finish()
        }
        pumpUntil(10_000) { child.get().isFinishing }
        val result = shadowOf(child.get())
        val resultCode = result.resultCode
        val data = result.resultIntent
        child.pause().stop().destroy()
        shadowOf(activity).receiveResult(started, resultCode, data)
    }
}
