/*
 * Error codes and message texts the plugin returns to Dart for failed calls. For example,
 * MISSING_PARAM with "siteId" gives "siteId parameter is missing" under code 1001.
 */
package com.aldabex.flutter

enum class FTRError(val code: String) {
    GENERAL_ERROR("1000"),
    MISSING_PARAM("1001"),
    INVALID_VALUE("1004");

    fun getDescription(input: String): String {
        return when (this) {
            FTRError.GENERAL_ERROR -> {
                input
            }
            FTRError.MISSING_PARAM -> {
                "$input parameter is missing"
            }
            FTRError.INVALID_VALUE -> {
                "$input is not a valid value"
            }
        }
    }
}
