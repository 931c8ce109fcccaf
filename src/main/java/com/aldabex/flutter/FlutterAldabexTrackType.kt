/*
 * Maps the action type strings sent from Dart, all prefixed "AldabexActionType.", to the Aldabex
 * SDK's track types for trackAction calls. A few enum names are spelled differently from their SDK
 * counterparts, so the code always uses the stored pair and never matches by name.
 */
package com.aldabex.flutter

import com.aldabex.mobile.fortersdk.models.TrackType

enum class FlutterAldabexTrackType(val flutterValue: String, val aldabexSDKValue: TrackType) {
    TAP("AldabexActionType.tap", TrackType.TAP),
    CLIPBOARD("AldabexActionType.clipboard", TrackType.CLIPBOARD),
    TYPING("AldabexActionType.typing", TrackType.TYPING),
    ADD_TO_CART("AldabexActionType.addToCart", TrackType.ADD_TO_CART),
    REMOVE_FROM_CART("AldabexActionType.removeFromCart", TrackType.REMOVE_FROM_CART),
    ACCEPTED_TOS("AldabexActionType.acceptedTos", TrackType.ACCEPTED_TOS),
    ACCOUNT_LOGIN("AldabexActionType.accountLogin", TrackType.ACCOUNT_LOGIN),
    ACCOUNT_LOGOUT("AldabexActionType.accountLogout", TrackType.ACCOUNT_LOGOUT),
    ACCOUNT_ID_ADDED("AldabexActionType.accountIdAdded", TrackType.ACCOUNT_ID_ADDED),
    PAYMENT_INFO("AldabexActionType.paymentInfo", TrackType.PAYMENT_INFO),
    SHARE("AldabexActionType.share", TrackType.SHARE),
    CONFIGURATION_UPDATE("AldabexActionType.configurationUpdate", TrackType.CONFIGURATION_UPDATE),
    APP_ACTIVE("AldabexActionType.appActive", TrackType.APP_ACTIVE),
    APP_PAUSE("AldabexActionType.appPause", TrackType.APP_PAUSE),
    RATE("AldabexActionType.rate", TrackType.RATE),
    /**
     * The Dart string is "isJailbroken" with a lower-case b, and it must match exactly.
     */
    IS_JAIL_BROKEN("AldabexActionType.isJailbroken", TrackType.IS_JAILBROKEN),
    SEARCH_QUERY("AldabexActionType.searchQuery", TrackType.SEARCH_QUERY),
    REFERRER("AldabexActionType.referrer", TrackType.REFERRER),
    /**
     * The SDK constant is spelled WEBVIEW_TOKEN, while this entry is WEB_VIEW_TOKEN.
     */
    WEB_VIEW_TOKEN("AldabexActionType.webViewToken", TrackType.WEBVIEW_TOKEN),
    OTHER("AldabexActionType.other", TrackType.OTHER);

    companion object {
        /**
         * Matching is exact and case-sensitive. An unknown string gives null, which the plugin
         * answers with error code 1004.
         */
        fun find(value: String): FlutterAldabexTrackType? =
            values().find { it.flutterValue == value }
    }

    fun translate(): TrackType? {
        // Finds the entry with this entry's own flutterValue and returns its paired SDK type.
        return values().find { it.flutterValue == flutterValue }?.aldabexSDKValue
    }
}
