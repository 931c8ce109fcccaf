/*
 * Full-screen activity that hands a 3-D Secure URL to the Checkout PaymentForm and returns the
 * resulting token to its caller. The caller passes the challenge, success and failure URLs and a
 * prod flag as extras. The form reports back through the On3DSFinished listener, and every exit
 * slides out through the overridden finish.
 */
package com.ixlavo.lorrorex_app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import com.checkout.android_sdk.PaymentForm
import com.checkout.android_sdk.Utils.Environment

class Checkout3dsActivity: Activity() {

    private lateinit var mPaymentForm: PaymentForm;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout3ds)

        findViewById<ImageView>(R.id.img_close_3ds).setOnClickListener { finish() }

        // Missing extras come back as null and are passed to handle3DS unchanged; a missing isProd
        // falls back to false, which selects SANDBOX.
        val urlStr = intent.getStringExtra("url3ds");
        val successUrl = intent.getStringExtra("urlSuccess")
        val failedUrl = intent.getStringExtra("urlFail");
        val isProd = intent.getBooleanExtra("isProd", false)
        Log.e("TAG", "url3ds == " + urlStr)
        Log.e("TAG", "isProd == " + isProd)
        val m3DSecureListener: PaymentForm.On3DSFinished = object : PaymentForm.On3DSFinished {
            override fun onSuccess(token: String) {
                Log.e("TAG", "m3DSecureListener onSuccess")
                val intent = Intent()
                intent.putExtra("authToken", token)
                // The caller sees code 3905 with an authToken extra only on success; onError and
                // the close button finish without setResult, so the caller gets the default
                // canceled result.
                setResult(3905, intent)
                finish()
            }

            override fun onError(errorMessage: String) {
                Log.e("TAG", "m3DSecureListener onError: $errorMessage")
                finish()
            }
        }
        mPaymentForm = findViewById(R.id.checkout_card_form)


        mPaymentForm.setEnvironment(if (isProd) Environment.LIVE else Environment.SANDBOX)
        mPaymentForm.set3DSListener(m3DSecureListener)
        // Environment and listener must be set before handle3DS starts the flow, so the outcome
        // reaches m3DSecureListener.
        mPaymentForm.handle3DS(urlStr, successUrl, failedUrl)

    }

    override fun finish() {
        super.finish()
        // The transition is applied after super.finish so that every exit path, including the
        // close button, uses the same exit animation.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
    }
}
