/*
 * Validates card details and requests a card token from the Checkout SDK for a Flutter method
 * call. When verifyAction is given, generateToken answers with a single check and stops; otherwise
 * it validates number, expiry and CVV in that order, then builds a client and waits for its
 * listener to answer asynchronously. Failures are answered through result.success as strings
 * starting with "error:".
 */
package com.ixlavo.lorrorex_app.plugin

import com.ixlavo.lorrorex_app.MainActivity
import com.checkout.android_sdk.CheckoutAPIClient
import com.checkout.android_sdk.Request.CardTokenisationRequest
import com.checkout.android_sdk.Response.CardTokenisationFail
import com.checkout.android_sdk.Response.CardTokenisationResponse
import com.checkout.android_sdk.Utils.CardUtils
import com.checkout.android_sdk.Utils.Environment
import com.checkout.android_sdk.network.NetworkError
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CheckoutPayPlugin() {
    /**
     * Rebuilt on every tokenisation request with that call's key and environment.
     */
    private var mCheckoutAPIClient: CheckoutAPIClient? = null

    fun generateToken(call: MethodCall, result: MethodChannel.Result,activity: MainActivity) {
        // Missing arguments become empty strings, and a missing isProd counts as true, which
        // selects the LIVE environment.
        val cardNumber : String = call.argument<String>("cardNumber") ?: ""
        val cvv : String = call.argument<String>("cvv") ?: ""
        val expiryMonth : String = call.argument<String>("expiryMonth") ?: ""
        val expiryYear : String = call.argument<String>("expiryYear") ?: ""
        val cardHolderName : String = call.argument<String>("cardHolderName") ?: ""
        val publicKey : String = call.argument<String>("checkoutPublicKey") ?: ""
        val isProd : Boolean = call.argument<Boolean>("isProd") ?: true
        val verifyAction = call.argument<String?>("verifyAction")
        // Each action answers a Boolean, apart from "getCardScheme", which answers the card type's
        // enum name; an action not listed returns without calling result.
        if(verifyAction != null) {
            when(verifyAction) {
                "verifyExpiryDate" -> result.success(CardUtils.isValidDate(expiryMonth,expiryYear))
                "verifyCVV" -> result.success(CardUtils.isValidCvv(cvv,CardUtils.getType(cardNumber)))
                "verifyCard" -> result.success(CardUtils.isValidCard(cardNumber))
                "getCardScheme" -> result.success(CardUtils.getType(cardNumber).name)
            }
            return ;
        }

        LogInstrumentation.e("Tag","generateToken")

        // The card type is worked out from the number and used by the CVV check.
        val cardType = CardUtils.getType(cardNumber)
        // Checks stop at the first failure, so an invalid number answers "error: Card Number" even
        // when the date and CVV are also invalid.
        if(!CardUtils.isValidCard(cardNumber)){
            LogInstrumentation.e("Tag","isValidCard")
            result.success("error: Card Number")
            return
        }
        if(!CardUtils.isValidDate(expiryMonth,expiryYear)){
            LogInstrumentation.e("Tag","isValidDate")
            result.success("error: Date")
            return
        }
        if(!CardUtils.isValidCvv(cvv,cardType)){
            LogInstrumentation.e("Tag","isValidCvv")
            result.success("error: cvv")
            return
        }
        // Each callback answers the pending result once: the token on success, or an "error:"
        // string on a rejected request or a network failure.
        val listener : CheckoutAPIClient.OnTokenGenerated = object : CheckoutAPIClient.OnTokenGenerated {
            override fun onTokenGenerated(token: CardTokenisationResponse) {
                val cardToken = token.getToken()
                LogInstrumentation.e("Tag","cardToken generated")
                result.success(cardToken)
            }

            override fun onError(error: CardTokenisationFail) {
                LogInstrumentation.e("Tag","onError")
                val errorCodes = error.getErrorCodes()
                val errorType = error.getErrorType()
                // contentToString prints the error code array as a bracketed, comma-separated
                // list.
                result.success("error: errorCodes = ${errorCodes.contentToString()}; errorType = $errorType")
            }

            override fun onNetworkError(error: NetworkError) {
                LogInstrumentation.e("Tag","onNetworkError")
                result.success("error: Network Error ${error.localizedMessage}")
            }
        };
        LogInstrumentation.e("Tag","generateToken isProd == $isProd")
        mCheckoutAPIClient = CheckoutAPIClient(activity,
            publicKey, if(isProd) Environment.LIVE else Environment.SANDBOX)
        // The listener is set before generateToken so that the callbacks answer this call's
        // result.
        mCheckoutAPIClient!!.setTokenListener(listener);
        mCheckoutAPIClient!!.generateToken(
            CardTokenisationRequest(
                cardNumber,
                cardHolderName,
                expiryMonth,
                expiryYear,
                cvv
            )
        )
    }
}
