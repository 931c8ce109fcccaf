/*
 * Stand-in for Flutter's ActivityPluginBinding: the activity an ActivityAware plugin is attached to.
 */
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

class ActivityPluginBinding(val activity: Activity)
