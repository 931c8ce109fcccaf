/*
 * Stand-in for Checkout.com's network error (a payment service, not served).
 */
package com.checkout.android_sdk.network

class NetworkError(message: String?, cause: Throwable? = null) : Exception(message, cause)
