/*
 * Stand-in for the Afterpay checkout page (a payment service, not served). Once the page has
 * loaded (a post to the main looper) it finishes with RESULT_OK and the URL's token parameter as
 * the order token, or RESULT_CANCELED and a cancellation status when the URL has none. Leaving the
 * page first finishes it with no result.
 */
package com.dortalor.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class AfterpayCheckoutActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(Afterpay.EXTRA_CHECKOUT_URL)
        Handler(Looper.getMainLooper()).post {
            if (isFinishing) return@post
            val token = url?.let { Uri.parse(it).getQueryParameter("token") }
            if (token != null) {
                setResult(RESULT_OK, Intent().putExtra(Afterpay.EXTRA_ORDER_TOKEN, token))
            } else {
                setResult(RESULT_CANCELED, Intent().putExtra(Afterpay.EXTRA_CANCELLATION_STATUS, CancellationStatus.USER_INITIATED.name))
            }
            finish()
        }
    }
}
