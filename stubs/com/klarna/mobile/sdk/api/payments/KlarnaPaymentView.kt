/*
 * Stand-in for Klarna's payment view (a payment service, not served). Each call answers the
 * registered callbacks on the main looper: initialize with onInitialized, or onErrorOccurred for
 * a blank client token; load with onLoaded; authorize with an approval and an auth token derived
 * from the client token, asking for finalize when autoFinalize is off and the category is
 * pay_now; finalize with onFinalized.
 */
package com.klarna.mobile.sdk.api.payments

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import java.util.UUID

class KlarnaPaymentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val callbacks = mutableListOf<KlarnaPaymentViewCallback>()
    private var paymentCategory: String? = null
    private var clientToken: String? = null

    fun setCategory(category: String?) {
        paymentCategory = category
    }

    fun registerPaymentViewCallback(callback: KlarnaPaymentViewCallback) {
        callbacks += callback
    }

    fun initialize(clientToken: String, returnURL: String) = answer {
        if (clientToken.isBlank()) {
            it.onErrorOccurred(this, KlarnaPaymentsSDKError("client token is blank", "initialize"))
        } else {
            this.clientToken = clientToken
            it.onInitialized(this)
        }
    }

    fun load(sessionData: String?) = answer { it.onLoaded(this) }

    fun authorize(autoFinalize: Boolean, sessionData: String?) = answer {
        it.onAuthorized(this, true, authToken(), !autoFinalize && paymentCategory == "pay_now")
    }

    fun finalize(sessionData: String?) = answer { it.onFinalized(this, true, authToken()) }

    private fun authToken(): String? = clientToken?.let { UUID.nameUUIDFromBytes(it.toByteArray()).toString() }

    private fun answer(call: (KlarnaPaymentViewCallback) -> Unit) {
        mainHandler.post { callbacks.toList().forEach(call) }
    }
}
