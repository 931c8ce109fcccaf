/*
 * Stand-in for the Afterpay SDK's badge image rendering modes (a payment service, not served).
 */
package com.dortalor.android.view

enum class AfterpayImageRenderingMode
