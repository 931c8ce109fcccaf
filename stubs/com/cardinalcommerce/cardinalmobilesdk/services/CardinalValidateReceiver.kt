/*
 * Stand-in for the Cardinal 3-D Secure SDK's challenge result receiver (a payment service, not
 * served).
 */
package com.cardinalcommerce.cardinalmobilesdk.services

import android.content.Context
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse

fun interface CardinalValidateReceiver {
    fun onValidated(context: Context?, validateResponse: ValidateResponse, serverJwt: String?)
}
