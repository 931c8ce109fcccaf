/*
 * Drives afterPayCheckOut and klarnaPay on the lorrorex_app channel and checks the answer of each.
 * Each call starts a payment activity, which DartSide runs until it finishes; its result returns
 * through MainActivity.onActivityResult. With close set, the activity is left by its close button
 * at once. Afterpay answers a plain string, and Klarna answers a JSON object that is parsed here.
 */
package com.ixlavo.lorrorex_app

import com.ixlavo.lorrorex_app.example.DartSide
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AfterpayKlarnaTest {
    private val dart = DartSide()
    /**
     * Valid base arguments. Each case overrides a single key, so that change alone decides the
     * outcome.
     */
    private val checkout = mapOf("minimumAmount" to "1.00", "maximumAmount" to "1000.00", "currencyCode" to "AUD",
        "countryCode" to "AU", "environment" to "SANDBOX", "redirectCheckoutUrl" to "https://checkout.test/?token=order-1")

    /**
     * In `checkout + change`, the right-hand map wins on shared keys.
     */
    private fun afterPay(change: Map<String, String>, close: Boolean = false) =
        dart.call("lorrorex_app", "afterPayCheckOut", checkout + change, close).value as String

    private fun klarna(clientToken: String, category: String, close: Boolean = false) =
        JSONObject(dart.call("lorrorex_app", "klarnaPay", mapOf("clientToken" to clientToken, "category" to category), close).value as String)

    @Test
    fun answersTheAfterpayCheckoutOutcome() {
        // An untouched checkout is expected to answer the token query parameter of
        // redirectCheckoutUrl ("order-1"). A URL without a token answers USER_INITIATED.
        assertEquals("order-1", afterPay(emptyMap()))
        assertEquals("USER_INITIATED", afterPay(mapOf("redirectCheckoutUrl" to "https://checkout.test/")))
        // Range, format and currency checks come back as "error: ..." strings in a success reply,
        // not as channel errors.
        assertTrue(afterPay(mapOf("minimumAmount" to "2000")).startsWith("error: minimumAmount 2000 is above"))
        assertTrue(afterPay(mapOf("maximumAmount" to "ten")).startsWith("error: maximumAmount ten is not a decimal"))
        assertTrue(afterPay(mapOf("currencyCode" to "XYZ")).startsWith("error: currencyCode XYZ"))
        // Closing at once is expected to answer "error: null data".
        assertEquals("error: null data", afterPay(emptyMap(), close = true))
    }

    @Test
    fun answersTheKlarnaPaymentOutcome() {
        // pay_later is expected to end authorized and pay_now finalized, and both are expected to
        // carry the same non-empty authToken for the same client token.
        val authorized = klarna("client-1", "pay_later")
        assertEquals(AUTHORIZATION_SUCCESS, authorized.getInt("statusCode"))
        assertTrue(authorized.getString("authToken").isNotEmpty())
        val finalized = klarna("client-1", "pay_now")
        assertEquals(FINALIZATION_SUCCESS, finalized.getInt("statusCode"))
        assertEquals(authorized.getString("authToken"), finalized.getString("authToken"))

        // A blank client token gives the server-feedback status with a message naming the
        // initialize action. USER_CANCELED is also MainActivity's default whenever no statusCode
        // comes back.
        val error = klarna(" ", "pay_later")
        assertEquals(SEVER_FEEDBACK_ERROR, error.getInt("statusCode"))
        assertEquals("Klarna error: client token is blank, action:initialize", error.getString("message"))
        assertEquals(USER_CANCELED, klarna("client-1", "pay_later", close = true).getInt("statusCode"))
    }
}
