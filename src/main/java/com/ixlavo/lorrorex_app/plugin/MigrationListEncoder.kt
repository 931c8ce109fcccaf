/*
 * Implements the shared_preferences list codec with Java serialization. encode writes a string
 * list through ObjectOutputStream and Base64-encodes the bytes, and decode reverses both steps.
 * MMKVPlugin uses only decode, after stripping the list prefix, to turn stored lists back into
 * plain strings.
 */
package com.ixlavo.lorrorex_app.plugin

import android.util.Base64
import io.flutter.plugins.sharedpreferences.SharedPreferencesListEncoder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/* Codec used for shared_preferences plugin to read and write List values */

internal class MigrationListEncoder : SharedPreferencesListEncoder {
    override fun encode(list: List<String?>): String {
        try {
            val byteOutStream = ByteArrayOutputStream()
            val objectOutStream = ObjectOutputStream(byteOutStream)
            objectOutStream.writeObject(list)
            objectOutStream.flush()
            return Base64.encodeToString(byteOutStream.toByteArray(), Base64.DEFAULT)
        } catch (e: RuntimeException) {
            throw RuntimeException(e)
        }
    }

    override fun decode(listString: String): List<String> {
        try {
            val bytes = Base64.decode(listString, Base64.DEFAULT)
            val inputStream = ObjectInputStream(ByteArrayInputStream(bytes))
            // The deserialized object must be a List, or the cast throws a ClassCastException.
            val resolvedList = inputStream.readObject() as List<*>

            val strList = mutableListOf<String>()
            // Elements that are not strings, including nulls, are dropped, so the result can be
            // shorter than the stored list. For example, ["a", null, "b"] decodes to ["a", "b"].
            resolvedList.forEach { item ->
                if (item is String) {
                    strList.add(item)
                }
            }

            return strList
        } catch (e: RuntimeException) {
            throw RuntimeException(e)
        }
    }
}
