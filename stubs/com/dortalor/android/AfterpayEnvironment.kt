/*
 * Stand-in for the Afterpay SDK's environments (a payment service, not served).
 */
package com.dortalor.android

enum class AfterpayEnvironment { SANDBOX, PRODUCTION }
