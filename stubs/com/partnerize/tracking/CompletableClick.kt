/*
 * Stand-in for the Partnerize tracking SDK's click callback (the SDK is not served).
 */
package com.partnerize.tracking

import android.net.Uri

interface CompletableClick {
    fun complete(clickUri: Uri?, clickRef: String?)
    fun error(exception: PartnerizeException)
}
