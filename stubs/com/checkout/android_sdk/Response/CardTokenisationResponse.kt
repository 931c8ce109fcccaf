/*
 * Stand-in for Checkout.com's card tokenisation response (a payment service, not served).
 */
package com.checkout.android_sdk.Response

class CardTokenisationResponse(private val token: String) {
    fun getToken(): String = token
}
