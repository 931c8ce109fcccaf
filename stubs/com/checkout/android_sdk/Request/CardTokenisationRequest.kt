/*
 * Stand-in for Checkout.com's card tokenisation request (a payment service, not served).
 */
package com.checkout.android_sdk.Request

class CardTokenisationRequest(
    val number: String,
    val name: String,
    val expiryMonth: String,
    val expiryYear: String,
    val cvv: String,
)
