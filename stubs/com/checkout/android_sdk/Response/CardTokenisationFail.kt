/*
 * Stand-in for Checkout.com's card tokenisation failure (a payment service, not served).
 */
package com.checkout.android_sdk.Response

class CardTokenisationFail(private val errorCodes: Array<String>, private val errorType: String) {
    fun getErrorCodes(): Array<String> = errorCodes
    fun getErrorType(): String = errorType
}
