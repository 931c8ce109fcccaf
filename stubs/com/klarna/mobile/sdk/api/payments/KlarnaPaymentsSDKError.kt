/*
 * Stand-in for Klarna's payment SDK error (a payment service, not served).
 */
package com.klarna.mobile.sdk.api.payments

class KlarnaPaymentsSDKError(val message: String, val action: String)
