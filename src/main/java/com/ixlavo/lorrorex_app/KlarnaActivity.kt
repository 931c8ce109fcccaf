/*
 * Full-screen Klarna checkout that initializes a KlarnaPaymentView with a client token and
 * category from the intent, then drives it without user input. The callbacks chain in this order:
 * initialize, then onInitialized calls load, then onLoaded calls authorize after one second.
 * onAuthorized either finalizes or returns a result, and onFinalized returns a result. Each result
 * carries RESULT_CODE and an Intent built by buildResultData, and finish plays a bottom-out
 * animation.
 */
package com.ixlavo.lorrorex_app

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentsSDKError

class KlarnaActivity: Activity() {

    private var clientToken: String? = null
    private var category: String? = null
    /**
     * Bound to the main looper, so the delayed authorize runs on the UI thread; onDestroy clears
     * it.
     */
    val handler = Handler(Looper.getMainLooper())

    lateinit var paymentView: KlarnaPaymentView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_klarna)

        findViewById<ImageView>(R.id.img_close).setOnClickListener { finish() }

        clientToken = intent.getStringExtra("clientToken")
        category = intent.getStringExtra("category")
        paymentView = findViewById(R.id.klarna_paymentView)
        paymentView.setCategory(category)
        paymentView.registerPaymentViewCallback(object: KlarnaPaymentViewCallback{
            override fun onInitialized(view: KlarnaPaymentView) {
                view.load(null)
            }

            override fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean) {

            }

            override fun onLoaded(view: KlarnaPaymentView) {
                // Authorization waits 1000 ms after onLoaded; if the activity is destroyed first,
                // onDestroy removes this pending callback so authorize never runs.
                handler.postDelayed({
                    paymentView.authorize(false, null)
                }, 1000)
            }

            override fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizedRequired: Boolean?) {
                // A null finalizedRequired counts as not required, so the result is set at once;
                // only true defers the result to onFinalized.
                if (finalizedRequired != null && finalizedRequired == true) {
                    view.finalize(null)
                } else {
                    // A missing token counts as failure even when approved is true, and a null
                    // token is stored as a null extra.
                    if (approved && authToken != null) {
                        setResult(RESULT_CODE, buildResultData(authToken, AUTHORIZATION_SUCCESS, "Klarna authorized success! authToken: $authToken"))
                    } else {
                        setResult(RESULT_CODE, buildResultData(authToken, AUTHORIZATION_FAILED, "Klarna authorization failed"))
                    }
                    finish()
                }
            }

            // This callback sets the result but does not finish, so the activity stays open and a
            // later setResult can replace this result.
            override fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) {
                if (approved && authToken != null) {
                    setResult(RESULT_CODE, buildResultData(authToken, REAUTHORIZATION_SUCCESS, "Klarna reauthorized success! authToken: $authToken"))
                } else {
                    setResult(RESULT_CODE, buildResultData(authToken, REAUTHORIZATION_FAILED,"Klarna reauthorized failed"))
                }
            }

            override fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) {
                if (approved && authToken != null) {
                    setResult(RESULT_CODE, buildResultData(authToken,FINALIZATION_SUCCESS, "Klarna Finalized success! authToken: $authToken"))
                } else {
                    setResult(RESULT_CODE, buildResultData(authToken, FINALIZATION_FAILED,"Klarna Finalized failed"))
                }
                finish()
            }

            override fun onErrorOccurred(
                view: KlarnaPaymentView,
                error: KlarnaPaymentsSDKError
            ) {
                // Errors always return an empty token together with SEVER_FEEDBACK_ERROR, and the
                // SDK's message and action are put into the text.
                setResult(RESULT_CODE, buildResultData("", SEVER_FEEDBACK_ERROR,"Klarna error: ${error.message}, action:${error.action}"))
                finish()
            }
        })

        // A missing clientToken extra throws here, because of the non-null assertion.
        paymentView.initialize(clientToken!!, "opencettireapp://lorrorex.com")
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun finish() {
        super.finish()
        // On API 34 and above the newer close-transition call is used; older versions fall back to
        // the deprecated overridePendingTransition.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.bottom_silent, R.anim.bottom_out)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
        }
    }
}

/*
 * Defines the status codes that KlarnaActivity reports and the shared RESULT_CODE, which is 3527.
 * Success codes fall in the 2000s and failures in the 4000s. It also has a helper that packs
 * token, status and message into a result Intent.
 */
// 用户取消 Klarna 支付
const val USER_CANCELED = 0
// 授权成功
const val AUTHORIZATION_SUCCESS = 2000
// 重新授权成功
const val REAUTHORIZATION_SUCCESS = 2001
// 批准最终付款成功
const val FINALIZATION_SUCCESS = 2002
// 授权失败
const val AUTHORIZATION_FAILED = 4000
// 重新授权失败
const val REAUTHORIZATION_FAILED = 4001
// 批准最终付款失败
const val FINALIZATION_FAILED = 4002
// server feedback failed
const val SEVER_FEEDBACK_ERROR = 4003
// flutter handle klarna data
const val RESULT_CODE = 3527

/**
 * Null authToken or message are still written as extras, so readers get null for them.
 */
internal fun buildResultData(
    authToken: String? = null,
    statusCode: Int,
    message: String? = null
): Intent {
    return Intent().apply {
        putExtra("authToken", authToken)
        putExtra("statusCode", statusCode)
        putExtra("message", message)
    }
}
