/*
 * Encrypts card details on the device with Worldpay client-side encryption and returns the
 * encrypted string over a Flutter method channel. Each call builds a new WorldpayCSE with the
 * public key sent by the caller, so no key or card data is kept between calls.
 */
package com.ixlavo.lorrorex_app.plugin

import android.util.Log
import com.worldpay.cse.WPCardData
import com.worldpay.cse.WorldpayCSE
import com.worldpay.cse.exception.WPCSEException
import com.worldpay.cse.exception.WPCSEInvalidCardData
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class WorldPayPlugin() {

     fun encryptCardInfo(call: MethodCall, result: MethodChannel.Result){
        val cardNumber: String? = call.argument("cardNumber")
        val cvc: String? = call.argument("cvc")
        val expiryMonth: String? = call.argument("expiryMonth")
        val expiryYear: String? = call.argument("expiryYear")
        val cardHolderName: String? = call.argument("cardHolderName")
        val worldpayPublicKey: String? = call.argument("worldpayPublicKey")
         val worldpayCSE = WorldpayCSE()
         worldpayCSE.setPublicKey(worldpayPublicKey);
         val cardData = WPCardData()
         cardData.cardNumber = cardNumber
         cardData.cvc = cvc
         cardData.expiryMonth = expiryMonth
         cardData.expiryYear = expiryYear
         cardData.cardHolderName = cardHolderName
         // Invalid card data and other CSE errors both end up in result.success as text starting
         // "error: " followed by the exception message, so the Dart side can tell a failure from
         // an encrypted string only by that prefix.
         try {
             val encryptedString: String = worldpayCSE.encrypt(cardData)
             result.success(encryptedString)
         } catch (e: WPCSEInvalidCardData) {

             // process invalid card details
             Log.e("TAG","error:" + e.localizedMessage)
             result.success("error: " + e.localizedMessage)
         } catch (e: WPCSEException) {
             Log.e("TAG","error:" + e.localizedMessage)

             // handles other cse errors
             result.success("error: " + e.localizedMessage)
         }

    }


}
