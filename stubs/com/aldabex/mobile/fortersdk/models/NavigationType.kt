/*
 * Stand-in for the Aldabex SDK's navigation types (the SDK is not served).
 */
package com.aldabex.mobile.fortersdk.models

enum class NavigationType { PRODUCT, ACCOUNT, SEARCH, CHECKOUT, CART, APP, HELP }
