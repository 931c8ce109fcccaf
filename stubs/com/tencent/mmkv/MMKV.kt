/*
 * Stand-in for MMKV (served, but its storage is native Android code that can't load here). Each
 * store id is kept in the app's SharedPreferences file of the same name, so values last across
 * starts; encode answers whether the write was committed. A Double is kept as its raw bits.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import java.io.File

class MMKV private constructor(private val preferences: SharedPreferences) {

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun encode(key: String, value: Boolean): Boolean = write { putBoolean(key, value) }
    fun encode(key: String, value: Int): Boolean = write { putInt(key, value) }
    fun encode(key: String, value: Long): Boolean = write { putLong(key, value) }
    fun encode(key: String, value: Float): Boolean = write { putFloat(key, value) }
    fun encode(key: String, value: Double): Boolean = write { putLong(key, value.toRawBits()) }
    fun encode(key: String, value: String?): Boolean = write { putString(key, value) }

    private fun write(change: SharedPreferences.Editor.() -> Unit): Boolean =
        preferences.edit().apply(change).commit()

    companion object {
        private var context: Context? = null

        /** Answers the root folder, as MMKV does. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return File(context.filesDir, "mmkv").absolutePath
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV {
            val context = checkNotNull(context) { "MMKV.initialize has not been called" }
            return MMKV(context.getSharedPreferences(mmapID, Context.MODE_PRIVATE))
        }
    }
}
