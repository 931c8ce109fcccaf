/*
 * Tracks affiliate conversions with the Partnerize SDK in two steps that share a click reference
 * through the "android_default_sp" preferences file. beginConversion handles an incoming intent's
 * URI: it unwraps a deep_link parameter and the app's own scheme, then stores the click reference
 * the SDK returns. Later, Flutter calls upload, which reads that reference and builds a Conversion
 * from the method arguments. It sends the conversion with OkHttp and removes the stored reference
 * once a response arrives. Until a click has been recorded, upload answers "error".
 */
package com.ixlavo.lorrorex_app.plugin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.ixlavo.lorrorex_app.MainActivity
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.partnerize.tracking.CompletableClick
import com.partnerize.tracking.Conversion
import com.partnerize.tracking.ConversionItem
import com.partnerize.tracking.CustomerType
import com.partnerize.tracking.Partnerize
import com.partnerize.tracking.PartnerizeException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class PartnerizePlugin {
    fun beginConversion(intent: Intent, activity: MainActivity) {
        // Intents that carry no data URI are ignored.
        if (intent.data != null) {
            beginConversionWithUri(intent.data!!, activity)
        }
    }

    fun beginConversionWithUri(uri: Uri, activity: MainActivity) {

        Log.i("Partnerize", "intent.data ==$uri")
        // The SDK instance is created on each call from the application context, not from the
        // activity itself.
        val partnerize = Partnerize(activity.applicationContext)
        try {

            var newUri = uri
            val deepLinkUrl = uri.getQueryParameter("deep_link")
            if (deepLinkUrl != null) {
                newUri = Uri.parse(deepLinkUrl)
            }

            val scheme = newUri.scheme
            if (scheme != null) {
                if (scheme.startsWith("com.lorrorex.storeapp-open")) {
                    val urlString = newUri.toString()
                    // Replace the app scheme with https.
                    val newUrlString = urlString.replace("com.lorrorex.storeapp-open://", "https://")
                    newUri = Uri.parse(newUrlString)
                }
            }

            partnerize.beginConversion(
                newUri,
                object : CompletableClick {
                    // Runs asynchronously. Each non-null clickRef overwrites the stored one, and a
                    // null clickRef leaves the stored value unchanged.
                    override fun complete(clickUri: Uri?, clickRef: String?) {
                        Log.i("Partnerize", "beginConversion callback == $clickUri, $clickRef")
                        if (clickRef != null) {
                            val preferences = activity.getSharedPreferences("android_default_sp", Context.MODE_PRIVATE)
                            preferences.edit().putString("partnerize_click_ref", clickRef).apply()
                        }
                    }

                    // An SDK error leaves the stored click reference unchanged.
                    override fun error(exception: PartnerizeException) {
                    }
                }
            )
        } catch (e: Exception) {
            // Exceptions from URI parsing or the SDK are only logged and are not rethrown.
            Log.i("Partnerize", "beginConversion caught exception == " + e.message)
        }
    }

    fun upload(intent: Intent, call: MethodCall, result: MethodChannel.Result, activity: MainActivity){
        val preferences = activity.getSharedPreferences("android_default_sp", Context.MODE_PRIVATE)
        val clickRef = preferences.getString("partnerize_click_ref", null)

        // Without a stored click reference nothing is sent, and Dart receives "error".
        if (clickRef == null){
            result.success("error")
            return
        }

        val conversionBuilder = Conversion(intent, clickRef)
        val conversionCountry = call.argument<String>("country")
        val conversionCurrency = call.argument<String>("currency")
        val conversionVoucher = call.argument<String>("voucher")
        val conversionRef = call.argument<String>("conversionRef")
        val customerTypeStr = call.argument<String>("customertype")
        val customerRef = call.argument<String>("custref")
        val conversionItems = call.argument<List<Map<*, *>>>("items")

        Log.i("Partnerize", "item ==" + conversionItems?.toString())

        var conversionItemArray: Array<ConversionItem> = arrayOf()

        // Each item map is read through string conversion: value, category and sku with toString,
        // quantity parsed as an integer, and metadata cast to a HashMap, empty when absent. For
        // example, {value: 49.5, category: "shoes", quantity: 2} gives the value "49.5" and a
        // quantity of 2.
        conversionItems?.forEach { conversion ->
            val conversionItem = ConversionItem.Builder(conversion["value"].toString(), conversion["category"].toString())
                .setQuantity(conversion["quantity"].toString().toInt())
                .setSku(conversion["sku"].toString())
                .setMetadata(conversion["metadata"] as HashMap<String, String>? ?: hashMapOf())
                .build()
            Log.i("Partnerize", "item ==" + conversionItem.metadata)
            // An array's size is fixed, so += builds a new array, one element larger, for each
            // item.
            conversionItemArray += conversionItem
        }

        Log.i("Partnerize", "conversionItemArray.size ==" + conversionItemArray.size)

        Log.i("Partnerize", "ConversionItem.value ==${conversionItemArray.firstOrNull()?.value}")
        Log.i("Partnerize", "ConversionItem.category ==${conversionItemArray.firstOrNull()?.category}")
        Log.i("Partnerize", "conversionRef ==$conversionRef")
        // Any customertype other than "new", including a missing one, is sent as an existing
        // customer.
        val customerType: CustomerType = if (customerTypeStr == "new") {
            CustomerType.NEW
        } else {
            CustomerType.EXISTING
        }

        val conversion = conversionBuilder.buildUpon()
            .setConversionItems(conversionItemArray)
            .setCountry(conversionCountry)
            .setCurrency(conversionCurrency)
            .setVoucher(conversionVoucher)
            .setConversionRef(conversionRef)
            .setCustomerRef(customerRef)
            .setCustomerType(customerType)
            .build()
        val outputItems = conversion.conversionItems
        Log.i("Partnerize", "conversionItems ==${outputItems.size}")
        Log.i("Partnerize", "conversionItems.get(0).value ==${outputItems.firstOrNull()?.value}")
        if (conversion.clickRef == null){
            result.success("error")
            return
        }
        // The conversion's string form is used as the tracking URL and requested with a plain GET.
        val url = conversion.toString()
        Log.i("Partnerize", "url ==$url")
        // FirebasePerfOkHttpClient.enqueue records the call with Firebase Performance Monitoring
        // and runs it asynchronously.
        FirebasePerfOkHttpClient.enqueue(
            OkHttpClient().newCall(Request.Builder().url(url).build()),
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // OkHttp callbacks run on a background thread, so the reply is posted to the
                    // UI thread, where MethodChannel results must be delivered.
                    activity.runOnUiThread {
                        Log.e("Partnerize", "Partnerize conversion error")
                        result.success("error")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                    activity.runOnUiThread {
                        Log.i("Partnerize", "Partnerize conversion success")
                        // Any HTTP response counts as success, whatever its status code. It clears
                        // the click reference so the same click is not reported again.
                        preferences.edit().remove("partnerize_click_ref").apply()
                        result.success("success")
                    }
                }
            },
        )
    }
}
