/*
 * Checks the card methods of the lorrorex_app channel: Checkout tokens and card checks, the 3-D
 * Secure page, 3-D Secure sessions through ThreeDSPlugin, Worldpay encryption and eWAY encryption.
 * Each call goes through DartSide and reads only the reply's value. The failures checked here come
 * back as success replies whose string starts with "error: ", not as channel errors.
 */
package com.ixlavo.lorrorex_app

import com.ixlavo.lorrorex_app.example.DartSide
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import javax.crypto.Cipher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardPaymentsTest {
    private val dart = DartSide()
    /**
     * A valid card that expires far ahead. Each case overrides only the keys it tests.
     */
    private val card = mapOf("cardNumber" to "4242424242424242", "cvv" to "100", "expiryMonth" to "12",
        "expiryYear" to "2099", "cardHolderName" to "Jane Doe", "checkoutPublicKey" to "pk_test_1")

    private fun call(method: String, arguments: Map<String, Any?>, close: Boolean = false) =
        dart.call("lorrorex_app", method, arguments, close).value

    @Test
    fun tokenisesAValidCard() {
        val token = call("generateToken", card) as String
        // A blank public key is answered with the errorCodes and errorType text as a string.
        assertTrue(token, token.startsWith("tok_"))
        assertEquals("error: errorCodes = [public_key_invalid]; errorType = request_unauthorized",
            call("generateToken", card + ("checkoutPublicKey" to " ")))
    }

    @Test
    fun checksTheCardThenTheDateThenTheCvv() {
        // With several faults at once, only the first in the order card number, date, cvv is
        // reported. Here a bad check digit is reported ahead of the past year.
        assertEquals("error: Card Number", call("generateToken", card + mapOf("cardNumber" to "4242424242424241", "expiryYear" to "2001")))
        assertEquals("error: Date", call("generateToken", card + mapOf("expiryMonth" to "13", "cvv" to "1")))
        assertEquals("error: cvv", call("generateToken", card + ("cardNumber" to "378282246310005")))
        // verifyAction makes the call answer a single check as a Boolean, or the scheme name for
        // getCardScheme. The two-digit year 20 fails the date check.
        assertEquals(false, call("generateToken", card + mapOf("verifyAction" to "verifyExpiryDate", "expiryYear" to "20")))
        assertEquals(true, call("generateToken", card + mapOf("verifyAction" to "verifyCVV", "cardNumber" to "378282246310005", "cvv" to "1234")))
        assertEquals(true, call("generateToken", card + ("verifyAction" to "verifyCard")))
        assertEquals("MASTERCARD", call("generateToken", card + mapOf("verifyAction" to "getCardScheme", "cardNumber" to "5555555555554444")))
    }

    @Test
    fun answersTheTokenOfTheThreeDSecurePageOrItsFailure() {
        val page = mapOf("url3ds" to "https://acs.test/page?cko-session-id=sid_1", "urlSuccess" to "https://ok.test", "urlFail" to "https://fail.test")
        // The answer is the cko-session-id query parameter of url3ds. Without that parameter, or
        // when the page is closed at once, the answer starts with "error: ".
        assertEquals("sid_1", call("checkout3ds", page))
        assertTrue((call("checkout3ds", page + ("url3ds" to "https://acs.test/page")) as String).startsWith("error: "))
        assertTrue((call("checkout3ds", page, close = true) as String).startsWith("error: "))
    }

    @Test
    fun startsCardinalSessionsAndContinuesChallenges() {
        // The first 3-D Secure call's isProduction decides how MainActivity's single ThreeDSPlugin
        // is built, and later calls reuse that plugin.
        val sessionId = call("getSessionId", mapOf("serverJwt" to "header.payload.signature", "isProduction" to false)) as String
        assertTrue(sessionId.isNotEmpty() && !sessionId.startsWith("error"))
        assertEquals("error: server JWT is missing", call("getSessionId", emptyMap()))
        // auth3ds answers "success" given transactionId and payload, and an error string when
        // payload is missing.
        assertEquals("success", call("auth3ds", mapOf("transactionId" to "tx-1", "payload" to "p-1")))
        assertTrue((call("auth3ds", mapOf("transactionId" to "tx-1")) as String).startsWith("error: "))
    }

    @Test
    fun encryptsCardInfoForWorldpay() {
        // A fresh 2048-bit RSA pair lets the test decrypt, with the private key, what
        // encryptCardInfo produces.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val public = keys.public as RSAPublicKey
        val arguments = mapOf("cardNumber" to "4444333322221111", "cvc" to "123", "expiryMonth" to "6", "expiryYear" to "2099",
            "cardHolderName" to "Jane Doe", "worldpayPublicKey" to "7#${public.publicExponent.toString(16)}#${public.modulus.toString(16)}")
        val encrypted = call("encryptCardInfo", arguments) as String
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        // Base64 decode, then RSA with PKCS#1 v1.5 padding, gives a JSON object of the card.
        val card = JSONObject(String(cipher.doFinal(Base64.getDecoder().decode(encrypted))))
        assertEquals("4444333322221111", card.getString("cardNumber"))
        assertEquals("7", card.getString("keySeqNo"))

        // Every invalid field is listed, not just the first.
        assertEquals("error: invalid card data: cardNumber, expiryMonth",
            call("encryptCardInfo", arguments + mapOf("cardNumber" to "4444333322221112", "expiryMonth" to "0")))
    }

    @Test
    fun encryptsCardValuesWithEway() {
        // Answers a map with cardNumber and cvc encrypted, each starting with "eCrypted:" and not
        // holding the plain digits. Without a key, the call answers an error string instead.
        val encrypted = call("ewayEncrypt", mapOf("card" to "4444333322221111", "cvc" to "123", "key" to "epk", "rapidEndpoint" to "SANDBOX")) as Map<*, *>
        assertEquals(setOf("cardNumber", "cvc"), encrypted.keys)
        assertTrue(encrypted.values.all { (it as String).startsWith("eCrypted:") && "4444" !in it })
        assertEquals("error: PublicAPIKey is not set", call("ewayEncrypt", mapOf("card" to "4444333322221111", "cvc" to "123")))
    }
}
