/*
 * Defines the status codes that KlarnaActivity reports and the shared RESULT_CODE, which is 3527.
 * Success codes fall in the 2000s and failures in the 4000s. It also has a helper that packs
 * token, status and message into a result Intent.
 */
@file:JvmName("KlarnaActivityKt")

package com.ixlavo.lorrorex_app

import android.content.Intent

// 用户取消 Klarna 支付
const val USER_CANCELED = 0
// 授权成功
const val AUTHORIZATION_SUCCESS = 2000
// 重新授权成功
const val REAUTHORIZATION_SUCCESS = 2001
// 批准最终付款成功
const val FINALIZATION_SUCCESS = 2002
// 授权失败
const val AUTHORIZATION_FAILED = 4000
// 重新授权失败
const val REAUTHORIZATION_FAILED = 4001
// 批准最终付款失败
const val FINALIZATION_FAILED = 4002
// server feedback failed
const val SEVER_FEEDBACK_ERROR = 4003
// flutter handle klarna data
const val RESULT_CODE = 3527

/**
 * Null authToken or message are still written as extras, so readers get null for them.
 */
internal fun buildResultData(
    authToken: String? = null,
    statusCode: Int,
    message: String? = null
): Intent {
    return Intent().apply {
        putExtra("authToken", authToken)
        putExtra("statusCode", statusCode)
        putExtra("message", message)
    }
}
