/*
 * Stand-in for Firebase Performance's OkHttp wrapper (its dependencies don't resolve here): it
 * records nothing and hands the call on to OkHttp.
 */
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Callback

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun enqueue(call: Call, callback: Callback) {
        call.enqueue(callback)
    }
}
