/*
 * Stand-in for the Partnerize tracking SDK's conversion (the SDK is not served). Its string form
 * is the conversion's tracking URL: every field and item, URL-encoded, under the base address that
 * the system property partnerize.tracking.url names (by default a server on this machine).
 */
package com.partnerize.tracking

import android.content.Intent
import java.net.URLEncoder

class Conversion private constructor(
    val clickRef: String?,
    val conversionItems: Array<ConversionItem>,
    private val fields: Map<String, String>,
) {
    /** The click reference given, or else the one the intent's link carries. */
    constructor(intent: Intent, clickRef: String?) :
        this(clickRef ?: intent.data?.takeUnless { it.isOpaque }?.getQueryParameter(CLICK_REF), emptyArray(), emptyMap())

    fun buildUpon() = Builder(this)

    override fun toString(): String {
        val query = mutableListOf(CLICK_REF to clickRef.orEmpty())
        query += fields.toList()
        conversionItems.forEachIndexed { i, item ->
            query += "item[$i][value]" to item.value
            query += "item[$i][category]" to item.category
            query += "item[$i][quantity]" to item.quantity.toString()
            item.sku?.let { query += "item[$i][sku]" to it }
            item.metadata.forEach { (name, value) -> query += "item[$i][$name]" to value }
        }
        val base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trimEnd('/')
        return "$base/conversion?" + query.joinToString("&") { (name, value) -> encode(name) + "=" + encode(value) }
    }

    class Builder internal constructor(conversion: Conversion) {
        private val clickRef = conversion.clickRef
        private var items = conversion.conversionItems
        private val fields = LinkedHashMap(conversion.fields)

        fun setConversionItems(items: Array<ConversionItem>) = apply { this.items = items }
        fun setCountry(country: String?) = set("country", country)
        fun setCurrency(currency: String?) = set("currency", currency)
        fun setVoucher(voucher: String?) = set("voucher", voucher)
        fun setConversionRef(conversionRef: String?) = set("conversionref", conversionRef)
        fun setCustomerRef(customerRef: String?) = set("custref", customerRef)
        fun setCustomerType(customerType: CustomerType) = set("customertype", customerType.name.lowercase())
        fun build() = Conversion(clickRef, items, fields)

        private fun set(name: String, value: String?) = apply {
            if (value == null) fields.remove(name) else fields[name] = value
        }
    }

    companion object {
        internal const val CLICK_REF = "clickref"
        const val BASE_URL_PROPERTY = "partnerize.tracking.url"
        private const val DEFAULT_BASE_URL = "http://127.0.0.1:8089/partnerize"

        private fun encode(text: String) = URLEncoder.encode(text, "UTF-8")
    }
}
