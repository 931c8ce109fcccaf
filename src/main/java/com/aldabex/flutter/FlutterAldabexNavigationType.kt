/*
 * Maps the navigation type strings sent from Dart, such as "AldabexNavigationType.checkout", to the
 * Aldabex SDK's navigation types used by trackNavigation.
 */
package com.aldabex.flutter

import com.aldabex.mobile.fortersdk.models.NavigationType

enum class FlutterAldabexNavigationType(val flutterValue: String, val aldabexSDKValue: NavigationType) {
    PRODUCT("AldabexNavigationType.product", NavigationType.PRODUCT),
    ACCOUNT("AldabexNavigationType.account", NavigationType.ACCOUNT),
    SEARCH("AldabexNavigationType.search", NavigationType.SEARCH),
    CHECKOUT("AldabexNavigationType.checkout", NavigationType.CHECKOUT),
    CART("AldabexNavigationType.cart", NavigationType.CART),
    APP("AldabexNavigationType.app", NavigationType.APP),
    HELP("AldabexNavigationType.help", NavigationType.HELP);

    companion object {
        /**
         * Matching is exact and case-sensitive, so an unknown string gives null and the plugin
         * reports an invalid value.
         */
        fun find(value: String): FlutterAldabexNavigationType? =
            values().find { it.flutterValue == value }
    }

    fun translate(): NavigationType? {
        // Finds the entry with this entry's own flutterValue and returns its SDK type.
        return values().find { it.flutterValue == flutterValue }?.aldabexSDKValue
    }
}
