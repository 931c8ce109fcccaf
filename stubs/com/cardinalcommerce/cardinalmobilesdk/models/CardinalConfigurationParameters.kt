/*
 * Stand-in for the Cardinal 3-D Secure SDK's configuration (a payment service, not served).
 */
package com.cardinalcommerce.cardinalmobilesdk.models

import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalUiType
import com.cardinalcommerce.shared.userinterfaces.UiCustomization
import org.json.JSONArray

class CardinalConfigurationParameters {
    var environment: CardinalEnvironment = CardinalEnvironment.STAGING
    var requestTimeout: Int = 8000
    var challengeTimeout: Int = 5
    var uiType: CardinalUiType = CardinalUiType.BOTH
    /**
     * Only stored: nothing reads them here, whereas the SDK styles its challenges with them.
     */
    private var renderTypes = JSONArray()
    private var customization = UiCustomization()

    fun setRenderType(renderType: JSONArray) {
        renderTypes = renderType
    }

    fun setUICustomization(uiCustomization: UiCustomization) {
        customization = uiCustomization
    }
}
