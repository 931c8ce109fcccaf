/*
 * Stand-in for Worldpay client-side encryption (a payment service, not served). It checks the card
 * data, reads the public key as keySeqNo#hexExponent#hexModulus and answers the card data, as
 * JSON, encrypted with RSA under that key and Base64-encoded.
 */
package com.worldpay.cse

import com.worldpay.cse.exception.WPCSEException
import com.worldpay.cse.exception.WPCSEInvalidCardData
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.RSAPublicKeySpec
import java.time.YearMonth
import java.util.Base64
import javax.crypto.Cipher
import org.json.JSONObject

class WorldpayCSE {
    private var publicKey: String? = null

    fun setPublicKey(publicKey: String?) {
        this.publicKey = publicKey
    }

    fun encrypt(cardData: WPCardData): String {
        val invalid = invalidFields(cardData)
        if (invalid.isNotEmpty()) throw WPCSEInvalidCardData(invalid)
        val (keySeqNo, key) = readKey(publicKey)
        val json = JSONObject()
            .put("keySeqNo", keySeqNo)
            .put("cardNumber", cardData.cardNumber)
            .put("cvc", cardData.cvc)
            .put("expiryMonth", cardData.expiryMonth)
            .put("expiryYear", cardData.expiryYear)
            .put("cardHolderName", cardData.cardHolderName)
        // Worldpay's library answers a JWE string; this stub instead RSA-encrypts the whole JSON
        // as one PKCS#1 block and Base64-encodes the result.
        try {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return Base64.getEncoder().encodeToString(cipher.doFinal(json.toString().toByteArray()))
        } catch (e: GeneralSecurityException) {
            throw WPCSEException("encryption failed: ${e.message}", e)
        }
    }

    private fun invalidFields(card: WPCardData): List<String> {
        val invalid = mutableListOf<String>()
        val number = card.cardNumber.orEmpty()
        if (number.length !in 12..19 || !number.all { it.isDigit() } || !luhn(number)) invalid += "cardNumber"
        val cvc = card.cvc
        if (cvc != null && (cvc.length !in 3..4 || !cvc.all { it.isDigit() })) invalid += "cvc"
        val month = card.expiryMonth?.toIntOrNull()
        if (month == null || month !in 1..12) invalid += "expiryMonth"
        val year = card.expiryYear
        if (year == null || year.length != 4 || year.toIntOrNull() == null) {
            invalid += "expiryYear"
        } else if (month != null && month in 1..12 && YearMonth.of(year.toInt(), month).isBefore(YearMonth.now())) {
            invalid += "expiryDate"
        }
        if (card.cardHolderName.isNullOrBlank()) invalid += "cardHolderName"
        return invalid
    }

    private fun luhn(digits: String): Boolean = digits.reversed().mapIndexed { index, c ->
        val d = (c - '0') * (index % 2 + 1)
        if (d > 9) d - 9 else d
    }.sum() % 10 == 0

    private fun readKey(key: String?): Pair<String, PublicKey> {
        val parts = key?.split("#")
        if (parts == null || parts.size != 3) throw WPCSEException("public key is not keySeqNo#exponent#modulus")
        try {
            val spec = RSAPublicKeySpec(BigInteger(parts[2], 16), BigInteger(parts[1], 16))
            return parts[0] to KeyFactory.getInstance("RSA").generatePublic(spec)
        } catch (e: Exception) {
            throw WPCSEException("public key can't be read: ${e.message}", e)
        }
    }
}
