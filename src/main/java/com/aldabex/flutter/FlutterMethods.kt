/*
 * Method names sent over the method channel from Dart. The plugin matches call.method against
 * value exactly and answers notImplemented for any other name.
 */
package com.aldabex.flutter

enum class FlutterMethods(val value: String) {
    ENABLE_DEV_LOGS_METHOD("enableDevLogs"),
    GET_SDK_VERSION("getSDKVersionSignature"),
    INITIALIZE("initialize"),
    SET_ACCOUNT_IDENTIFIER("setAccountIdentifier"),
    TRACK_ACTION("trackAction"),
    GENERATE_DEVICE_UID("generateDeviceUid"),
    TRACK_NAVIGATION("trackNavigation"),
    REGISTER_ALDABEX_TOKEN("registerAldabexTokenListener"),
    UNREGISTER_ALDABEX_TOKEN("unregisterAldabexTokenListener")
}
