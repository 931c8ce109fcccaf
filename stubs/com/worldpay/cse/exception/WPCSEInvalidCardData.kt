/*
 * Stand-in for Worldpay client-side encryption's invalid card data error (a payment service, not
 * served); its message names each field that is wrong.
 */
package com.worldpay.cse.exception

class WPCSEInvalidCardData(invalidFields: List<String>) :
    WPCSEException("invalid card data: " + invalidFields.joinToString(", "))
