/*
 * Stand-in for the Cardinal 3-D Secure SDK's action codes (a payment service, not served).
 */
package com.cardinalcommerce.cardinalmobilesdk.models

enum class CardinalActionCode { SUCCESS, ERROR }
