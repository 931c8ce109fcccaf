/*
 * Stand-in for the Aldabex SDK's account id types (the SDK is not served).
 */
package com.aldabex.mobile.fortersdk.models

enum class AldabexAccountIDType { MERCHANT_ACCOUNT_ID, FACEBOOK_ID, GOOGLE_ID, TWITTER_ID, OTHER }
