/*
 * Stand-in for Checkout.com's card checks (a payment service, not served). The checks are real: the
 * scheme from the number's prefix, the Luhn sum with the scheme's lengths, the CVV's length for
 * the scheme, and an expiry month that has not passed.
 */
package com.checkout.android_sdk.Utils

import java.time.YearMonth

object CardUtils {

    enum class Cards(prefix: String, val lengths: IntRange, val cvvLength: Int) {
        AMEX("^3[47]", 15..15, 4),
        DINERSCLUB("^3(0[0-5]|[689])", 14..19, 3),
        JCB("^35", 16..19, 3),
        VISA("^4", 13..19, 3),
        MASTERCARD("^(5[1-5]|2[2-7])", 16..16, 3),
        DISCOVER("^(6011|64[4-9]|65)", 16..19, 3),
        MAESTRO("^(5[06-8]|6)", 12..19, 3),
        DEFAULT("", 12..19, 3);

        val pattern = Regex(prefix)
    }

    @JvmStatic
    fun getType(number: String): Cards {
        val digits = number.filterNot { it == ' ' }
        return Cards.values().first { it == Cards.DEFAULT || it.pattern.containsMatchIn(digits) }
    }

    @JvmStatic
    fun isValidCard(number: String): Boolean {
        val digits = number.filterNot { it == ' ' }
        if (digits.isEmpty() || !digits.all { it.isDigit() }) return false
        if (digits.length !in getType(digits).lengths) return false
        val sum = digits.reversed().mapIndexed { index, c ->
            val d = c - '0'
            if (index % 2 == 1) (if (d * 2 > 9) d * 2 - 9 else d * 2) else d
        }.sum()
        return sum % 10 == 0
    }

    @JvmStatic
    fun isValidCvv(cvv: String, type: Cards): Boolean = cvv.length == type.cvvLength && cvv.all { it.isDigit() }

    @JvmStatic
    fun isValidDate(month: String, year: String): Boolean {
        val m = month.toIntOrNull() ?: return false
        val y = year.toIntOrNull() ?: return false
        if (m !in 1..12) return false
        val fullYear = when (year.length) {
            2 -> 2000 + y
            4 -> y
            else -> return false
        }
        return !YearMonth.of(fullYear, m).isBefore(YearMonth.now())
    }
}
