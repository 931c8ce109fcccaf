/*
 * Starts an Afterpay checkout from a Flutter method call and answers that call later with the
 * outcome. afterPayCheckOut configures the SDK, launches the checkout activity and keeps the
 * pending result; onActivityResult must then be called with the activity's outcome, which it sends
 * back before clearing that state. Every outcome goes through result.success, with failures as
 * strings starting with "error:".
 */
package com.ixlavo.lorrorex_app.plugin

import android.app.Activity
import android.content.Intent

import com.dortalor.android.Afterpay
import com.dortalor.android.AfterpayEnvironment
import com.dortalor.android.CancellationStatus
import com.ixlavo.lorrorex_app.MainActivity
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.Locale

class AfterPayPlugin(private val context : MainActivity) {
    /**
     * Set only after the checkout activity starts and cleared in onActivityResult, so one pending
     * call is held at a time and a new checkout replaces it.
     */
    private var currentResult: MethodChannel.Result? = null
    private var currentCall : MethodCall? = null

    fun afterPayCheckOut(call : MethodCall,result: MethodChannel.Result) {
        val minimumAmount = call.argument<String>("minimumAmount")
        val maximumAmount = call.argument<String>("maximumAmount")
        val currencyCode = call.argument<String>("currencyCode")
        val countryCode = call.argument<String>("countryCode")
        val environment = call.argument<String>("environment")
        val redirectCheckoutUrl = call.argument<String>("redirectCheckoutUrl")

        // "UK" gives Locale.UK (en_GB); any other code becomes English for that country, so "AU"
        // gives en_AU. A null countryCode throws here, outside the try.
        val locale = if(countryCode == "UK") {
            Locale.UK
        } else {
            Locale("en",countryCode!!)
        }

        try{
            // A missing amount or currency code throws inside the try and is answered as an
            // "error:" string; any environment but "SANDBOX", null included, selects PRODUCTION.
            Afterpay.setConfiguration(minimumAmount!!,maximumAmount!!,currencyCode!!,
                locale, if(environment == "SANDBOX") AfterpayEnvironment.SANDBOX else AfterpayEnvironment.PRODUCTION
            )

        } catch(e: Exception){
            LogInstrumentation.e("TAG",e.toString())
            result.success("error: ${e.localizedMessage}")
            return
        }

        val intent = Afterpay.createCheckoutIntent(context,redirectCheckoutUrl!!)

        context.startActivityForResult(intent,context.CHECKOUT_WITH_AFTERPAY)
        this.currentCall = call
        this.currentResult = result
    }

    fun onActivityResult(resultCode: Int, data: Intent?) {
        // Null data answers "error: null data"; RESULT_OK is parsed as success; any other code is
        // parsed as a cancellation and sent as its status text.
        if(data != null) {
            if (resultCode == Activity.RESULT_OK) {
                val success = Afterpay.parseCheckoutSuccessResponse(data)
                this.currentResult?.success(success)
            } else {
                val status = Afterpay.parseCheckoutCancellationResponse(data)
                LogInstrumentation.e("TAG", "status==$status")
                this.currentResult?.success(status.toString())
            }
        } else {
            this.currentResult?.success("error: null data")
        }
        // With both fields cleared, a repeated delivery does nothing, because the ?. calls above
        // find null.
        this.currentCall = null;
        this.currentResult = null;
    }

}
