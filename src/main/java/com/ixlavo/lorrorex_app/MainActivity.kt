/*
 * The app's launcher activity. It registers the three plugins with the Flutter engine, as Flutter's
 * generated plugin registrant does, and answers the app's own channel "lorrorex_app" by handing
 * each method to its plugin. Activities started for a result answer their call in
 * onActivityResult, and the data of each intent it is given goes to Partnerize.
 */
package com.ixlavo.lorrorex_app

import android.content.Intent
import android.os.Bundle
import com.aldabex.flutter.AldabexFlutterPlugin
import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.google.gson.Gson
import com.ixlavo.ctt_dcr.CttDcrPlugin
import com.ixlavo.lorrorex_app.plugin.AfterPayPlugin
import com.ixlavo.lorrorex_app.plugin.AlgoliaPlugin
import com.ixlavo.lorrorex_app.plugin.CheckoutPayPlugin
import com.ixlavo.lorrorex_app.plugin.EwayPlugin
import com.ixlavo.lorrorex_app.plugin.MMKVPlugin
import com.ixlavo.lorrorex_app.plugin.PartnerizePlugin
import com.ixlavo.lorrorex_app.plugin.ThreeDSPlugin
import com.ixlavo.lorrorex_app.plugin.WorldPayPlugin
import com.lorrorex.ctt_riskified.CttRiskifiedPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity : FlutterActivity() {
    /**
     * Request codes for startActivityForResult, which onActivityResult switches on, so each must
     * differ from the others. Only CHECKOUT_WITH_AFTERPAY is not private, and its result goes to
     * afterPayPlugin rather than through pendingResults.
     */
    val CHECKOUT_WITH_AFTERPAY = 1001
    private val KLARNA_PAY = 1002
    private val CHECKOUT_3DS = 1003

    /**
     * Main-thread coroutine scope used only by algoliaSearch. onDestroy cancels it, and a search
     * still running then is cancelled with it.
     */
    private val mainScope = MainScope()
    /**
     * Made eagerly because onCreate and onNewIntent both use it, before any channel call arrives.
     */
    private val partnerizePlugin = PartnerizePlugin()
    /**
     * Replaced on each afterPayCheckOut call. onActivityResult hands the Afterpay result to the
     * latest instance, so after a second checkout starts, the earlier instance no longer receives
     * a result.
     */
    private var afterPayPlugin: AfterPayPlugin? = null
    /**
     * Set by initAlgolia. algoliaSearch needs it, so initAlgolia must be called first.
     */
    private var algoliaPlugin: AlgoliaPlugin? = null
    /**
     * Made lazily by threeDS() on the first getSessionId or auth3ds call, then reused.
     */
    private var threeDSPlugin: ThreeDSPlugin? = null
    /** Replies waiting for the result of an activity started for them, by request code. */
    private val pendingResults = mutableMapOf<Int, MethodChannel.Result>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // beginConversion gets the launch intent here and each later intent in onNewIntent. A VIEW
        // intent is handled the same way whether it starts the activity or reaches it while it is
        // running.
        partnerizePlugin.beginConversion(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the activity's intent the new one. A later partnerizeUpload, which
        // passes `intent`, then sees this intent rather than the launch intent.
        setIntent(intent)
        partnerizePlugin.beginConversion(intent, this)
    }

    /**
     * Registers the three plugins first, then the app's own channel. Each call handled below must
     * get exactly one answer on its result.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(AldabexFlutterPlugin())
        flutterEngine.plugins.add(CttDcrPlugin())
        flutterEngine.plugins.add(CttRiskifiedPlugin())

        // Methods are answered in three ways. Most answer within the handler. algoliaSearch
        // answers later from a coroutine. klarnaPay and checkout3ds park result in pendingResults
        // until their activity returns. An unknown method gets notImplemented.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "lorrorex_app").setMethodCallHandler { call, result ->
            when (call.method) {
                "getMigratedLocalCartCache" -> result.success(MMKVPlugin.getMigratedLocalCartCache())
                "afterPayCheckOut" -> AfterPayPlugin(this).also { afterPayPlugin = it }.afterPayCheckOut(call, result)
                "initAlgolia" -> {
                    // applicationID and apiKey are required: a missing one throws at !! before
                    // algoliaPlugin is replaced. useComHost defaults to false.
                    val applicationID = ApplicationID(call.argument<String>("applicationID")!!)
                    val apiKey = APIKey(call.argument<String>("apiKey")!!)
                    // Replaces any earlier client. The same ID and key go both to the constructor
                    // and to initAlgolia.
                    algoliaPlugin = AlgoliaPlugin(applicationID, apiKey).apply {
                        initAlgolia(call.argument<Boolean>("useComHost") ?: false, applicationID, apiKey)
                    }
                    // Answers null as soon as initAlgolia has returned.
                    result.success(null)
                }
                "algoliaSearch" -> {
                    // Read before launching, so a search made before initAlgolia throws here, in
                    // the handler. The coroutine also keeps this instance even if a later
                    // initAlgolia replaces the field during the search.
                    val plugin = algoliaPlugin!!
                    mainScope.launch { plugin.perform(call, result) }
                }
                "generateToken" -> CheckoutPayPlugin().generateToken(call, result, this)
                "ewayEncrypt" -> EwayPlugin().ewayEncrypt(call, result)
                "partnerizeUpload" -> partnerizePlugin.upload(intent, call, result, this)
                "getSessionId" -> threeDS(call).getSessionId(call, result, this)
                "auth3ds" -> threeDS(call).auth3ds(call, result, this)
                "encryptCardInfo" -> WorldPayPlugin().encryptCardInfo(call, result)
                "klarnaPay" -> startForResult(KLARNA_PAY, result, Intent(this, KlarnaActivity::class.java)
                    .putExtra("clientToken", call.argument<String>("clientToken"))
                    .putExtra("category", call.argument<String>("category")))
                "checkout3ds" -> startForResult(CHECKOUT_3DS, result, Intent(this, Checkout3dsActivity::class.java)
                    .putExtra("url3ds", call.argument<String>("url3ds"))
                    .putExtra("urlSuccess", call.argument<String>("urlSuccess"))
                    .putExtra("urlFail", call.argument<String>("urlFail"))
                    .putExtra("isProd", call.argument<Boolean>("isProd") ?: false))
                else -> result.notImplemented()
            }
        }
    }

    /** One ThreeDSPlugin, made on first use with that call's isProduction. */
    private fun threeDS(call: MethodCall): ThreeDSPlugin = threeDSPlugin
        ?: ThreeDSPlugin(this, call.argument<Boolean>("isProduction") ?: false).also { threeDSPlugin = it }

    /**
     * Parks result under its request code before starting the activity. A second start with the
     * same code, made before the first activity returns, replaces the parked result, so only the
     * later call is answered.
     */
    private fun startForResult(requestCode: Int, result: MethodChannel.Result, intent: Intent) {
        pendingResults[requestCode] = result
        startActivityForResult(intent, requestCode)
    }

    /**
     * Dispatches by request code, and any other code is ignored. remove() answers a parked result
     * at most once, and a result with nothing parked is dropped by ?.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The Afterpay result goes to the most recent AfterPayPlugin, which answers its own
            // call. If no checkout was made, ?. drops the result.
            CHECKOUT_WITH_AFTERPAY -> afterPayPlugin?.onActivityResult(resultCode, data)
            // Null data becomes an empty Intent. transformKlarnaResultToJson then reads no
            // statusCode and reports USER_CANCELED, with no token or message.
            KLARNA_PAY -> pendingResults.remove(requestCode)?.success(transformKlarnaResultToJson(data ?: Intent()))
            // The authToken extra is answered only when resultCode is 3905 and the extra is
            // present. Anything else is answered through success as an "error: ..." string; for
            // example, resultCode 0 gives "error: 3-D Secure not completed (result code 0)".
            CHECKOUT_3DS -> pendingResults.remove(requestCode)?.success(
                data?.getStringExtra("authToken").takeIf { resultCode == 3905 }
                    ?: "error: 3-D Secure not completed (result code $resultCode)")
        }
    }

    /**
     * Cancels the coroutine scope before the rest of the teardown in super.onDestroy.
     */
    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }
}

/*
 * Turns a Klarna result Intent into a JSON object string with authToken, statusCode and message,
 * using the same extra keys that buildResultData writes.
 */
internal fun transformKlarnaResultToJson(data: Intent): String {
    // authToken and message may be null when their extras are absent.
    val authToken = data.getStringExtra("authToken")
    // A missing statusCode reads as USER_CANCELED.
    val statusCode = data.getIntExtra("statusCode", USER_CANCELED)
    val message = data.getStringExtra("message")

    // 创建一个 Map 来存储解析后的键值对
    val resultMap = mapOf(
        "authToken" to authToken,
        "statusCode" to statusCode,
        "message" to message
    )

    // 使用 Gson 将 Map 转换为 JSON 字符串
    val gson = Gson()
    // This Gson is built without serializeNulls, so a null authToken or message is left out of the
    // JSON rather than written as null. An empty Intent therefore yields only the statusCode key.
    return gson.toJson(resultMap)
}
