/*
 * Stand-in for the Aldabex SDK's token listener (the SDK is not served): told each new token.
 */
package com.aldabex.mobile.fortersdk.integrationkit

interface AldabexTokenListener {
    fun onAldabexTokenUpdate(aldabexMobileUID: String)
}
