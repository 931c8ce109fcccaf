/*
 * Stand-in for the Partnerize tracking SDK's error (the SDK is not served).
 */
package com.partnerize.tracking

class PartnerizeException(message: String) : Exception(message)
