/*
 * Stand-in for the Flutter engine (a host program, not served here). It runs no Dart: it holds the
 * messenger that the Dart side's stand-in talks through, and the plugins added to it, which it
 * attaches to the engine and, while there is one, to the hosting activity.
 */
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger))

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val added = mutableListOf<FlutterPlugin>()
        private var activityBinding: ActivityPluginBinding? = null

        fun add(plugin: FlutterPlugin) {
            added += plugin
            plugin.onAttachedToEngine(binding)
            activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
        }

        fun attachToActivity(activity: Activity) {
            val activityBinding = ActivityPluginBinding(activity).also { activityBinding = it }
            added.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
        }

        fun detachFromActivity() {
            activityBinding = null
            added.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        }

        fun removeAll() {
            added.forEach { it.onDetachedFromEngine(binding) }
            added.clear()
        }
    }
}
