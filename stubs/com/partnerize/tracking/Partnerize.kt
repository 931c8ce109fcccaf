/*
 * Stand-in for the Partnerize tracking SDK (not served, and its tracking server can't be had).
 * beginConversion reads the click reference from the link's clickref parameter and completes, on
 * the main looper, with the link without it (and a null reference when there is none).
 */
package com.partnerize.tracking

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

class Partnerize(context: Context) {

    fun beginConversion(uri: Uri, completable: CompletableClick) {
        val handler = Handler(Looper.getMainLooper())
        if (uri.isOpaque) {
            handler.post { completable.error(PartnerizeException("$uri has no query to read a click reference from")) }
            return
        }
        val clickRef = uri.getQueryParameter(Conversion.CLICK_REF)
        val clickUri = uri.buildUpon().clearQuery().apply {
            for (name in uri.queryParameterNames - Conversion.CLICK_REF) {
                uri.getQueryParameters(name).forEach { appendQueryParameter(name, it) }
            }
        }.build()
        handler.post { completable.complete(clickUri, clickRef) }
    }
}
