/*
 * Stand-in for the Cardinal 3-D Secure SDK's init callbacks (a payment service, not served).
 */
package com.cardinalcommerce.cardinalmobilesdk.services

import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse

interface CardinalInitService {
    fun onSetupCompleted(consumerSessionId: String)
    fun onValidated(validateResponse: ValidateResponse, serverJwt: String?)
}
