/*
 * Stand-in for the Cardinal 3-D Secure SDK (a payment service, not served). init answers a
 * consumer session id derived from the server JWT, or onValidated with an error when the JWT is
 * missing or configure has not run; cca_continue answers SUCCESS when a transaction id and a
 * payload are given, else an error. Answers come from another thread, as the SDK's do.
 */
package com.cardinalcommerce.cardinalmobilesdk

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver
import java.util.UUID
import kotlin.concurrent.thread

class Cardinal private constructor() {
    @Volatile
    private var parameters: CardinalConfigurationParameters? = null

    fun configure(context: Context, parameters: CardinalConfigurationParameters) {
        Log.i(TAG, "configure ${parameters.environment} for ${context.packageName}")
        this.parameters = parameters
    }

    fun init(serverJwt: String?, service: CardinalInitService) {
        val configured = parameters
        thread {
            when {
                configured == null -> service.onValidated(error("Cardinal.configure has not been called", 1001), serverJwt)
                serverJwt.isNullOrBlank() -> service.onValidated(error("server JWT is missing", 1002), serverJwt)
                else -> service.onSetupCompleted(UUID.nameUUIDFromBytes(serverJwt.toByteArray()).toString())
            }
        }
    }

    fun cca_continue(transactionId: String?, payload: String?, currentActivity: Activity, receiver: CardinalValidateReceiver) {
        thread {
            val response = if (transactionId.isNullOrEmpty() || payload.isNullOrEmpty()) {
                error("transactionId and payload are required", 1003)
            } else {
                ValidateResponse(CardinalActionCode.SUCCESS, "", 0)
            }
            receiver.onValidated(currentActivity, response, null)
        }
    }

    private fun error(description: String, number: Int) = ValidateResponse(CardinalActionCode.ERROR, description, number)

    companion object {
        private const val TAG = "Cardinal"
        private val instance = Cardinal()

        @JvmStatic
        fun getInstance(): Cardinal = instance
    }
}
