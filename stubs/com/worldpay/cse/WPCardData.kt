/*
 * Stand-in for Worldpay client-side encryption's card data (a payment service, not served).
 */
package com.worldpay.cse

class WPCardData {
    var cardNumber: String? = null
    var cvc: String? = null
    var expiryMonth: String? = null
    var expiryYear: String? = null
    var cardHolderName: String? = null
}
