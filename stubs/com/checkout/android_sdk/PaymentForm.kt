/*
 * Stand-in for Checkout.com's payment form view (a payment service, not served). handle3DS plays
 * the issuer's 3-D Secure page: on the main looper it answers onSuccess with the session id that
 * the page's URL carries in its cko-session-id parameter, or onError when the URL has none.
 */
package com.checkout.android_sdk

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.checkout.android_sdk.Utils.Environment

class PaymentForm @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var environment = Environment.SANDBOX
    private var listener: On3DSFinished? = null

    fun setEnvironment(environment: Environment) {
        this.environment = environment
    }

    fun set3DSListener(listener: On3DSFinished) {
        this.listener = listener
    }

    fun handle3DS(url: String?, successUrl: String?, failUrl: String?) {
        Handler(Looper.getMainLooper()).post {
            val sessionId = url?.let { Uri.parse(it).getQueryParameter("cko-session-id") }
            if (sessionId.isNullOrEmpty()) {
                listener?.onError("3-D Secure failed ($environment): no session id in $url, redirected to $failUrl")
            } else {
                listener?.onSuccess(sessionId)
            }
        }
    }

    interface On3DSFinished {
        fun onSuccess(token: String)
        fun onError(errorMessage: String)
    }
}
