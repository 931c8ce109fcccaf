/*
 * Stand-in for Checkout.com's card tokenisation client (a payment service, not served). It answers
 * on the main looper, as the SDK does after its network call: a token derived from the request
 * (other cards, other tokens), or a tokenisation failure when the public key is blank.
 */
package com.checkout.android_sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.checkout.android_sdk.Request.CardTokenisationRequest
import com.checkout.android_sdk.Response.CardTokenisationFail
import com.checkout.android_sdk.Response.CardTokenisationResponse
import com.checkout.android_sdk.Utils.Environment
import com.checkout.android_sdk.network.NetworkError
import java.security.MessageDigest

class CheckoutAPIClient(context: Context, private val key: String, private val environment: Environment) {
    private var listener: OnTokenGenerated? = null

    fun setTokenListener(listener: OnTokenGenerated) {
        this.listener = listener
    }

    fun generateToken(request: CardTokenisationRequest) {
        val listener = listener ?: return
        Handler(Looper.getMainLooper()).post {
            if (key.isBlank()) {
                listener.onError(CardTokenisationFail(arrayOf("public_key_invalid"), "request_unauthorized"))
            } else {
                val source = listOf(environment, key, request.number, request.name, request.expiryMonth, request.expiryYear, request.cvv)
                val digest = MessageDigest.getInstance("SHA-256").digest(source.joinToString("|").toByteArray())
                listener.onTokenGenerated(CardTokenisationResponse("tok_" + digest.take(13).joinToString("") { "%02x".format(it) }))
            }
        }
    }

    interface OnTokenGenerated {
        fun onTokenGenerated(token: CardTokenisationResponse)
        fun onError(error: CardTokenisationFail)
        fun onNetworkError(error: NetworkError)
    }
}
