/*
 * Stand-in for Checkout.com's environments (a payment service, not served).
 */
package com.checkout.android_sdk.Utils

enum class Environment { LIVE, SANDBOX }
