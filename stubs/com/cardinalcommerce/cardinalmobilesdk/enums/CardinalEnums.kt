/*
 * Stand-ins for the Cardinal 3-D Secure SDK's configuration enums (a payment service, not served).
 */
package com.cardinalcommerce.cardinalmobilesdk.enums

enum class CardinalEnvironment { STAGING, PRODUCTION }

enum class CardinalRenderType { OTP, SINGLE_SELECT, MULTI_SELECT, OOB, HTML }

enum class CardinalUiType { BOTH }
