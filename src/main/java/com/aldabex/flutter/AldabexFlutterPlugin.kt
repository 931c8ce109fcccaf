/*
 * Bridges Flutter's method and event channels to the Aldabex Android SDK. Each Dart call arrives in
 * onMethodCall, which maps the method name to a FlutterMethods entry. It then checks and
 * translates the arguments through the Flutter*Type enums, calls the matching SDK helper, and
 * answers through the Result, using FTRError codes and texts on failure. On the event channel,
 * onListen and onCancel store or clear the sink and register or unregister the token listener.
 * onAttachedToEngine must run before any call arrives, and the activity and coroutine scope follow
 * the activity lifecycle.
 */
package com.aldabex.flutter

import android.app.Activity
import android.content.Context

import com.aldabex.mobile.fortersdk.integrationkit.AldabexTokenListener
import com.aldabex.mobile.fortersdk.models.AldabexAccountIDType
import com.aldabex.mobile.fortersdk.models.NavigationType
import com.aldabex.mobile.fortersdk.models.TrackType

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class AldabexFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware, EventChannel.StreamHandler {

  /**
   * This is set when an activity attaches and cleared when it detaches. While it is null, the
   * branches that need a context or Application skip their work.
   */
  private var activity: Activity? = null
  private lateinit var methodChannel: MethodChannel
  private lateinit var eventsChannel: EventChannel
  /**
   * A new scope is created each time an activity attaches, on the Default dispatcher with a
   * SupervisorJob so that one failing child does not cancel its siblings. It is cancelled when the
   * engine detaches.
   */
  var pluginCoroutineScope: CoroutineScope? = null
  /**
   * Holds the sink only while Dart is listening on the event channel. Only onListen and onCancel
   * in this class change it.
   */
  var eventSink: EventChannel.EventSink? = null
    private set
  var aldabexTokenListener: AldabexTokenListener? = null

  companion object {
    /**
     * Both channel names must match the names used on the Dart side, or calls and events never
     * reach this plugin.
     */
    const val ALDABEX_SDK_EVENT_CHANNEL = "aldabex_flutter_plugin_events"
    const val ALDABEX_SDK_METHOD_CHANNEL = "aldabex_flutter_plugin_methods"
    const val EVENT_ALDABEX_TOKEN_UPDATE = "AldabexTokenUpdate"
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel = MethodChannel(
      flutterPluginBinding.binaryMessenger,
      ALDABEX_SDK_METHOD_CHANNEL)

    eventsChannel = EventChannel(flutterPluginBinding.binaryMessenger, ALDABEX_SDK_EVENT_CHANNEL)

    // With this object as handler, method calls go to onMethodCall and stream subscriptions go to
    // onListen and onCancel.
    methodChannel.setMethodCallHandler(this)
    eventsChannel.setStreamHandler(this)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
    // A fresh scope replaces any earlier one, because the config-change hooks below do nothing.
    pluginCoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // Nothing to do on configuration changes.
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // Nothing to do on configuration changes.
  }

  override fun onDetachedFromActivity() {
    activity = null
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Removes the handlers so that no call or subscription reaches the plugin after detach,
    // unregisters the token listener from the SDK, then cancels work still running in the plugin
    // scope.
    methodChannel.setMethodCallHandler(null)
    eventsChannel.setStreamHandler(null)
    unregisterAldabexTokenListener()
    pluginCoroutineScope?.cancel()
  }

  override fun onMethodCall(call: MethodCall, result: Result) {

    // Unknown method names are answered with notImplemented here, so the when below only sees
    // known entries.
    val flutterMethod = FlutterMethods.values().find { it.value == call.method }
    if (flutterMethod == null){
      result.notImplemented()
      return
    }

    when (flutterMethod) {
      FlutterMethods.GET_SDK_VERSION -> {
        // Returns a fixed string, not a version read from the SDK.
        result.success("aldabex_android_sdk")
      }

      FlutterMethods.ENABLE_DEV_LOGS_METHOD -> {
        this.enableDevLogs()
        result.success(null)
      }

      FlutterMethods.GENERATE_DEVICE_UID -> {
        // Builds the device id from the application context rather than from the activity itself.
        // With no activity attached, the call is answered with code 1000.
        activity?.let {
          val context: Context = it.applicationContext
          val deviceId = generateDeviceUid(context)
          result.success(deviceId)
        } ?: result.error(FTRError.GENERAL_ERROR.code, FTRError.GENERAL_ERROR.getDescription("no activity attached"), null)
      }
      // Checks run in this order: siteId present, mobileUid present, mobileUid not empty. Only the
      // first failure is reported; for example, a missing siteId gives code 1001 with "siteId
      // parameter is missing".
      FlutterMethods.INITIALIZE -> {
        val siteId = call.argument<String>("siteId")
        if (siteId == null) {
          result.error(FTRError.MISSING_PARAM.code, FTRError.MISSING_PARAM.getDescription("siteId"), null)
        }
        else {
          val mobileUid = call.argument<String>("mobileUid")
          if (mobileUid == null) {
            result.error(FTRError.MISSING_PARAM.code, FTRError.MISSING_PARAM.getDescription("mobileUid"), null)
          }
          else {
            if (mobileUid.isEmpty()) {
              result.error(FTRError.INVALID_VALUE.code, FTRError.INVALID_VALUE.getDescription("empty string"), null)
            }
            else {
              // Initialization needs the Application of the attached activity. With no activity,
              // this call is skipped but success is still returned.
              activity?.application?.let {
                initialize(it, siteId, mobileUid)
              }
              result.success(null)
            }
          }
        }
      }

      FlutterMethods.REGISTER_ALDABEX_TOKEN -> {
        this.registerAldabexTokenListener()
        result.success(null)
      }

      FlutterMethods.UNREGISTER_ALDABEX_TOKEN -> {
        this.unregisterAldabexTokenListener()
        result.success(null)
      }

      // Checks run in this order: type present, type known, accountID present, accountID not
      // empty. For example, "AldabexAccountIdType.google" becomes AldabexAccountIDType.GOOGLE_ID,
      // while "google" gives code 1004 with "accountType google is not a valid value".
      FlutterMethods.SET_ACCOUNT_IDENTIFIER -> {
        val type = call.argument<String>("type")
        var translatedType:AldabexAccountIDType? = null
        if (type == null) {
          result.error(FTRError.MISSING_PARAM.code, FTRError.MISSING_PARAM.getDescription("type"), null)
        }
        else {
          translatedType = FlutterAldabexAccountIDType.find(type)?.translate()
          if (translatedType == null) {
            result.error(FTRError.INVALID_VALUE.code, FTRError.INVALID_VALUE.getDescription("accountType $type"), null)
          }
          else {
            val accountID = call.argument<String>("accountID")
            if (accountID == null) {
              result.error(FTRError.MISSING_PARAM.code, FTRError.MISSING_PARAM.getDescription("accountID"), null)
            }
            else {
              if (accountID.isEmpty()) {
                result.error(FTRError.INVALID_VALUE.code, FTRError.INVALID_VALUE.getDescription("empty string"), null)
              }
              else {
                setAccountIdentifier(translatedType, accountID)
                result.success(null)
              }
            }
          }
        }
      }

      FlutterMethods.TRACK_ACTION -> {
        val type = call.argument<String>("type")
        var translatedType: TrackType? = null
        if (type == null) {
          result.error(FTRError.MISSING_PARAM.code, FTRError.MISSING_PARAM.getDescription("type"), null)
        } else {
          translatedType = FlutterAldabexTrackType.find(type)?.translate()
          if (translatedType == null) {
            result.error(FTRError.INVALID_VALUE.code, FTRError.INVALID_VALUE.getDescription("type $type"), null)
          }
          else {
            // The message is optional and is passed on even when it is null.
            val message = call.argument<String>("message")
            trackAction(translatedType, message)
            result.success(null)
          }
        }
      }

      FlutterMethods.TRACK_NAVIGATION -> {
        val type = call.argument<String>("type")
        var translatedType: NavigationType? = null
        if (type == null) {
          result.error(FTRError.MISSING_PARAM.code, FTRError.MISSING_PARAM.getDescription("type"), null)
        }
        else {
          // An unknown string such as "product" without its prefix gives null and is answered with
          // code 1004.
          translatedType = FlutterAldabexNavigationType.find(type)?.translate()
          if (translatedType == null) {
            result.error(FTRError.INVALID_VALUE.code, FTRError.INVALID_VALUE.getDescription("type $type"), null)
          }
          else {
            val screenName = call.argument<String>("screenName")
            if (screenName == null) {
              result.error(FTRError.MISSING_PARAM.code, FTRError.MISSING_PARAM.getDescription("screenName"), null)
            }
            else {
              // These three fields are optional. When all are absent, the shorter SDK call is
              // used; otherwise all three values, nulls included, go to the extended call.
              val pageId = call.argument<String?>("pageId")
              val pageCategory = call.argument<String?>("pageCategory")
              val otherInfo = call.argument<String?>("otherInfo")

              if (pageId == null && pageCategory == null && otherInfo == null) {
                trackNavigation(translatedType, screenName)
              }
              else {
                trackNavigationWithExtraData(translatedType, screenName, pageId, pageCategory, otherInfo)
              }
              result.success(null)
            }
          }
        }
      }
    }
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    // A null sink is ignored, so the token listener is registered only once Dart has a stream that
    // can receive events.
    if (events != null) {
      eventSink = events
      registerAldabexTokenListener()
    }
  }

  override fun onCancel(arguments: Any?) {
    // Undoes onListen: drops the sink and unregisters the token listener when Dart stops
    // listening.
    eventSink = null
    unregisterAldabexTokenListener()
  }
}
