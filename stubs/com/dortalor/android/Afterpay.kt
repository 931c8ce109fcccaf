/*
 * Stand-in for the Afterpay payment SDK (a payment service, not served). setConfiguration checks
 * the amounts and the currency; the checkout intent opens AfterpayCheckoutActivity, the stand-in's
 * checkout page, whose result the parse functions read.
 */
package com.dortalor.android

import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.Currency
import java.util.Locale

object Afterpay {
    internal const val EXTRA_CHECKOUT_URL = "checkoutUrl"
    internal const val EXTRA_ORDER_TOKEN = "orderToken"
    internal const val EXTRA_CANCELLATION_STATUS = "cancellationStatus"

    @JvmStatic
    fun setConfiguration(
        minimumAmount: String,
        maximumAmount: String,
        currencyCode: String,
        locale: Locale,
        environment: AfterpayEnvironment,
    ) {
        val minimum = requireNotNull(minimumAmount.toBigDecimalOrNull()) { "minimumAmount $minimumAmount is not a decimal" }
        val maximum = requireNotNull(maximumAmount.toBigDecimalOrNull()) { "maximumAmount $maximumAmount is not a decimal" }
        require(minimum <= maximum) { "minimumAmount $minimumAmount is above maximumAmount $maximumAmount" }
        val currency = try {
            Currency.getInstance(currencyCode)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("currencyCode $currencyCode is not an ISO 4217 code", e)
        }
        // This stub checks the configuration, then only logs it and keeps none of it, whereas the
        // Afterpay SDK stores it for its later calls.
        Log.i("Afterpay", "configured $minimum-$maximum $currency $locale $environment")
    }

    @JvmStatic
    fun createCheckoutIntent(context: Context, checkoutUrl: String): Intent =
        Intent(context, AfterpayCheckoutActivity::class.java).putExtra(EXTRA_CHECKOUT_URL, checkoutUrl)

    @JvmStatic
    fun parseCheckoutSuccessResponse(intent: Intent): String? = intent.getStringExtra(EXTRA_ORDER_TOKEN)

    @JvmStatic
    fun parseCheckoutCancellationResponse(intent: Intent): CancellationStatus? =
        intent.getStringExtra(EXTRA_CANCELLATION_STATUS)?.let { CancellationStatus.valueOf(it) }
}
