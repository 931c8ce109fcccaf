/*
 * Turns a Klarna result Intent into a JSON object string with authToken, statusCode and message,
 * using the same extra keys that buildResultData writes.
 */
@file:JvmName("MainActivityKt")

package com.ixlavo.lorrorex_app

import android.content.Intent
import com.google.gson.Gson

internal fun transformKlarnaResultToJson(data: Intent): String {
    val authToken = data.getStringExtra("authToken")
    // A missing statusCode reads as 0, which equals USER_CANCELED.
    val statusCode = data.getIntExtra("statusCode", 0)
    val message = data.getStringExtra("message")

    // 创建一个 Map 来存储解析后的键值对
    val resultMap = mapOf(
        "authToken" to authToken,
        "statusCode" to statusCode,
        "message" to message
    )

    // 使用 Gson 将 Map 转换为 JSON 字符串
    val gson = Gson()
    return gson.toJson(resultMap)
}
