/*
 * Encrypts a card number and CVC through the eWAY Rapid SDK for a Flutter method call and replies
 * through that call's result. Every outcome is sent with result.success, so the Dart side has to
 * tell a map of encrypted values apart from a string that starts with "error: ".
 */
package com.ixlavo.lorrorex_app.plugin

import android.util.Log
import com.ewaypayments.sdk.android.RapidAPI
import com.ewaypayments.sdk.android.beans.NVPair
import com.ewaypayments.sdk.android.entities.EncryptItemsResponse
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class EwayPlugin {

    fun ewayEncrypt(call: MethodCall, result: MethodChannel.Result) {
        val card: String? = call.argument("card")
        val cvc: String? = call.argument("cvc")
        val rapidEndpoint: String? = call.argument("rapidEndpoint")
        // PublicAPIKey and RapidEndpoint are static settings on RapidAPI. They are set before the
        // asynchronous encrypt call and stay in place for any later call until they are set again.
        RapidAPI.PublicAPIKey = call.argument("key")
        RapidAPI.RapidEndpoint = rapidEndpoint
        val params = ArrayList<NVPair>()
        params.add(NVPair("cardNumber", card))
        params.add(NVPair("cvc", cvc))
        RapidAPI.asycEncryptValues(params, object : RapidAPI.RapidEncryptValuesListener {
            override fun onResponseReceivedSuccess(response: EncryptItemsResponse) {
                val items = response.items
                Log.e("TAG", ">>>>>>>>" + items?.size)
                // A non-empty response is flattened into a name-to-value map. If two pairs share a
                // name, the later one overwrites the earlier one.
                if (items!!.isNotEmpty()) {
                    val map: MutableMap<String, String> = HashMap()
                    for (nvPair in items) {
                        map[nvPair.name] = nvPair.value
                    }
                    result.success(map)
                } else {
                    result.success("error: no data")
                }
            }

            override fun onResponseReceivedError(errorResponse: String) {
            // The error, failure and exception callbacks all reply through result.success with an
            // "error: " string, never through result.error, so Dart receives them as ordinary
            // replies.
            result.success("error: $errorResponse")
            }

            override fun onResponseReceivedFailure(errorFailure: String) {
            result.success("error: $errorFailure")
            }

            override fun onResponseReceivedException(exception: EncryptItemsResponse) {

            result.success("error: " + exception.errors)
            }
        })
    }
}
