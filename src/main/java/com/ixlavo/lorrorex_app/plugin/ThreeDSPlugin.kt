/*
 * Wraps the Cardinal 3-D Secure SDK for calls that arrive over a Flutter method channel.
 * Construction gets the Cardinal instance and configures it, so configuration always runs before
 * the other two methods. getSessionId starts a session from a server JWT and replies with the
 * consumer session id. auth3ds continues a challenge for a transaction and replies "success" or an
 * error text. Every outcome, failures included, goes through result.success, with failures as
 * strings starting "error: ", so the Dart caller must check for that prefix.
 */
package com.ixlavo.lorrorex_app.plugin

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cardinalcommerce.cardinalmobilesdk.Cardinal
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalRenderType
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalUiType
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver
import com.cardinalcommerce.shared.userinterfaces.UiCustomization
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray

/**
 * isProduction picks the SDK environment only at construction; assigning it later does not
 * reconfigure the Cardinal instance.
 */
class ThreeDSPlugin(var context: Activity, var isProduction: Boolean ) {

    var cardinal : Cardinal
    init {
        println("main constructor init")
        // Must be assigned before configCardinal runs, because configCardinal calls configure on
        // this field.
        this.cardinal = Cardinal.getInstance()
        configCardinal(isProduction, context)
    }

    fun configCardinal(isProduction: Boolean, context: Context){
        Log.e("TAG", "cardinal config")
        // Config
        val cardinalConfigurationParameters = CardinalConfigurationParameters()

        // Set your environment. For testing use Staging, and set Production when you are ready to go live.
        if(isProduction){
            cardinalConfigurationParameters.environment = CardinalEnvironment.PRODUCTION
        }else{
            cardinalConfigurationParameters.environment = CardinalEnvironment.STAGING
        }

        cardinalConfigurationParameters.requestTimeout = 8000

        cardinalConfigurationParameters.challengeTimeout = 5

        // Set up the rendering types you're support
        val renderTypes = JSONArray();
        // Builds the list of challenge render types given to the SDK as supported, one entry per
        // enum constant.
        renderTypes.put(CardinalRenderType.OTP);
        renderTypes.put(CardinalRenderType.SINGLE_SELECT);
        renderTypes.put(CardinalRenderType.MULTI_SELECT);
        renderTypes.put(CardinalRenderType.OOB);
        renderTypes.put(CardinalRenderType.HTML);
        cardinalConfigurationParameters.setRenderType(renderTypes);

        // Set up the UI types you're supporting
        cardinalConfigurationParameters.uiType = CardinalUiType.BOTH;

        // A UiCustomization with no settings applied is passed, so no custom styling is supplied
        // for challenge screens.
        cardinalConfigurationParameters.setUICustomization(UiCustomization())

        // Make sure you're setting your configuration per the described above prior to calling the Cardinal.configure method.
        cardinal.configure(context, cardinalConfigurationParameters);
    }

     /**
      * The reply is deferred: result is answered later from one of the init callbacks, not before
      * this method returns.
      */
     fun getSessionId(call: MethodCall, result: MethodChannel.Result, context: Activity){
        val serverJwt: String? = call.argument("serverJwt")
        Log.e("TAG", "cardinal == " + cardinal)
        // Logs only whether the JWT is present, never its value.
        Log.e("TAG", "serverJwt == " + if (serverJwt == null) "null" else "<redacted>")
        cardinal.init(serverJwt,
            object: CardinalInitService {
                override fun onSetupCompleted(consumerSessionId: String) {
                    Log.e("TAG", "onSetupCompleted consumerSessionId == " + consumerSessionId)
                    // SDK callbacks are moved to the UI thread before replying, because Flutter
                    // channel replies must be sent on the platform main thread.
                    context.runOnUiThread {
                        result.success(consumerSessionId)
                    }
                }
                // This callback is treated as a setup failure, and its description is returned as
                // a success value with a prefix; for example, a description "Timeout" becomes
                // "error: Timeout".
                override fun onValidated(validateResponse: ValidateResponse, serverJwt: String?) {
                    Log.e("TAG", "onValidated ValidateResponse == " + validateResponse.errorDescription)
                    context.runOnUiThread {
                        result.success("error: " + validateResponse.errorDescription)
                    }
                }
            })
    }

    /**
     * Continues a challenge with the transactionId and payload from the call, and passes the
     * Activity for the SDK to use. The receiver replies asynchronously, on the UI thread.
     */
    fun auth3ds(call: MethodCall, result: MethodChannel.Result, context: Activity){
        val transactionId: String? = call.argument("transactionId")
        val payload: String? = call.argument("payload")
        Log.e("TAG", "cardinal == " + cardinal)
        Log.e("TAG", "transactionId == " + transactionId)
        Log.e("TAG", "payload == " + payload)
        cardinal.cca_continue(transactionId, payload, context,
            CardinalValidateReceiver { _, response, serverJwt ->
                Log.e("TAG", "p2 == " + serverJwt)
                Log.e("TAG", "p1 == " + response.actionCode + ", errorDescription = " + response.errorDescription + " >> " + response.errorNumber)
                context.runOnUiThread {
                    // Only CardinalActionCode.SUCCESS maps to "success". Any other action code
                    // returns "error: " followed by the response's errorDescription.
                    if (CardinalActionCode.SUCCESS == response.actionCode) {
                        result.success("success")
                    } else {
                        // Handle error
                        result.success("error: " + response.errorDescription)
                    }
                }
            })
    }


}
