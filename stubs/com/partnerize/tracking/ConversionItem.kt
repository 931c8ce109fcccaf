/*
 * Stand-in for the Partnerize tracking SDK's conversion item (the SDK is not served).
 */
package com.partnerize.tracking

class ConversionItem private constructor(
    val value: String,
    val category: String,
    internal val quantity: Int,
    internal val sku: String?,
    val metadata: Map<String, String>,
) {
    class Builder(private val value: String, private val category: String) {
        private var quantity = 1
        private var sku: String? = null
        private var metadata: Map<String, String> = emptyMap()

        fun setQuantity(quantity: Int) = apply { this.quantity = quantity }
        fun setSku(sku: String) = apply { this.sku = sku }
        fun setMetadata(metadata: HashMap<String, String>) = apply { this.metadata = HashMap(metadata) }
        fun build() = ConversionItem(value, category, quantity, sku, metadata)
    }
}
