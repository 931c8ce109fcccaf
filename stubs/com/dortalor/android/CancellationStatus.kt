/*
 * Stand-in for the Afterpay SDK's checkout cancellation status (a payment service, not served).
 */
package com.dortalor.android

enum class CancellationStatus { USER_INITIATED }
