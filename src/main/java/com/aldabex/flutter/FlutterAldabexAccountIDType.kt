/*
 * Maps the account id type strings sent from Dart, such as "AldabexAccountIdType.merchant", to the
 * Aldabex SDK's account id types for setAccountIdentifier calls.
 */
package com.aldabex.flutter

import com.aldabex.mobile.fortersdk.models.AldabexAccountIDType

enum class FlutterAldabexAccountIDType(val flutterValue: String, val aldabexSDKValue: AldabexAccountIDType) {
    MERCHANT_ACCOUNT_ID("AldabexAccountIdType.merchant", AldabexAccountIDType.MERCHANT_ACCOUNT_ID),
    FACEBOOK_ID("AldabexAccountIdType.facebook", AldabexAccountIDType.FACEBOOK_ID),
    GOOGLE_ID("AldabexAccountIdType.google", AldabexAccountIDType.GOOGLE_ID),
    TWITTER_ID("AldabexAccountIdType.twitter", AldabexAccountIDType.TWITTER_ID),
    OTHER("AldabexAccountIdType.other", AldabexAccountIDType.OTHER);

    companion object {
        /**
         * Matching is exact and case-sensitive, so any string that equals no flutterValue gives
         * null.
         */
        fun find(value: String): FlutterAldabexAccountIDType? =
            values().find { it.flutterValue == value }
    }

    fun translate(): AldabexAccountIDType? {
        // Finds the entry whose flutterValue equals this one's, which is this entry itself, and
        // returns its SDK type.
        return values().find { it.flutterValue == flutterValue }?.aldabexSDKValue
    }
}
