/*
 * Stand-in for Flutter's FlutterActivity (the engine is a host program, not served here). onCreate
 * makes the engine, lets the subclass configure it and attaches the ActivityAware plugins to this
 * activity; onDestroy detaches them, and every plugin from the engine.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.plugins.attachToActivity(this)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        flutterEngine?.plugins?.run {
            detachFromActivity()
            removeAll()
        }
        super.onDestroy()
    }
}
