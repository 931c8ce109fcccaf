/*
 * Stand-in for Worldpay client-side encryption's error (a payment service, not served).
 */
package com.worldpay.cse.exception

open class WPCSEException(message: String, cause: Throwable? = null) : Exception(message, cause)
