/*
 * Stand-in for the Cardinal 3-D Secure SDK's validation response (a payment service, not served).
 */
package com.cardinalcommerce.cardinalmobilesdk.models

class ValidateResponse(val actionCode: CardinalActionCode, val errorDescription: String, val errorNumber: Int)
