/*
 * Stand-in for the Partnerize tracking SDK's customer types (the SDK is not served).
 */
package com.partnerize.tracking

enum class CustomerType { NEW, EXISTING }
