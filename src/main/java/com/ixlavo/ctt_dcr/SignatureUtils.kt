/*
 * Computes MD5, SHA-1 and SHA-256 fingerprints of the app's own signing certificate.
 * getAppSignatureFingerprint reads the signers through PackageManager and passes the first
 * signer's bytes to getFingerprint once per algorithm. Any failure along the way returns an empty
 * map instead of throwing.
 */
package com.ixlavo.ctt_dcr

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.security.MessageDigest

object SignatureUtils {

    fun getAppSignatureFingerprint(context: Context): Map<String, String> {
        val map: MutableMap<String, String> = mutableMapOf()
        try {
            val info: PackageInfo
            val manager = context.packageManager
            val packageName = context.packageName
            val signatures: Array<Signature?>?
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // API 29 and above
                val signingInfo= manager.getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
                signatures = signingInfo.apkContentsSigners
            } else {
                info = manager.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNATURES
                )
                signatures = info.signatures
            }
            // Only the first signer is hashed. With no signers the map stays empty, and a null
            // array throws inside the try, which also leaves it empty.
            if (signatures!!.size > 0) {
                val cert = signatures[0]!!.toByteArray()
                map["MD5"] = getFingerprint(cert, "MD5")
                map["SHA-1"] = getFingerprint(cert, "SHA-1")
                map["SHA-256"] = getFingerprint(cert, "SHA-256")
            }
        } catch (e: Exception) {
            LogInstrumentation.e("AppSignature", "Error: ${e.message}")
        }
        return map
    }

    private fun getFingerprint(signatureBytes: ByteArray, algorithm: String): String {
        try {
            val messageDigest = MessageDigest.getInstance(algorithm)
            val digestBytes = messageDigest.digest(signatureBytes)
            // Each digest byte becomes two uppercase hex digits, joined by colons. For example,
            // the bytes 0x0A and 0xFF give "0A:FF", and a 16-byte MD5 digest gives 47 characters.
            return digestBytes.joinToString(":") { "%02X".format(it) }
        } catch (e: Exception) {
            LogInstrumentation.e("AppSignature", "getFingerprint Error: ${e.message}")
            // On failure it returns an empty string, so the caller still stores a key for that
            // algorithm.
            return ""
        }
    }

}
