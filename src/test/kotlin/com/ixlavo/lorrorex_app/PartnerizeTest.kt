/*
 * Checks that a click reference taken from opened links is kept in shared preferences and later
 * sent with a conversion to a MockWebServer. The server's URL reaches the code through the
 * partnerize.tracking.url system property. Each test opens links through DartSide, calls
 * partnerizeUpload on the lorrorex_app channel, and then inspects the request the server got and
 * the stored reference.
 */
package com.ixlavo.lorrorex_app

import android.content.Context
import android.net.Uri
import com.ixlavo.lorrorex_app.example.DartSide
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PartnerizeTest {
    private val server = MockWebServer().apply { start() }
    /**
     * Properties initialise in declaration order, so server is already started when this reads its
     * URL for the property.
     */
    private val dart = DartSide().apply { System.setProperty("partnerize.tracking.url", server.url("/track").toString()) }
    private val order = mapOf("country" to "AU", "currency" to "AUD", "conversionRef" to "order-9", "customertype" to "new",
        "items" to listOf(mapOf("value" to 49.5, "category" to "shoes", "quantity" to 2, "sku" to "SKU-1", "metadata" to hashMapOf("size" to "42"))))

    /**
     * Reads the stored reference straight from the preferences file, giving null when none is
     * kept.
     */
    private fun clickRef() = dart.activity.getSharedPreferences("android_default_sp", Context.MODE_PRIVATE).getString("partnerize_click_ref", null)

    private fun upload() = dart.call("lorrorex_app", "partnerizeUpload", order).value

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun storesTheClickReferenceOfAppAndWrappedLinks() {
        // An app-scheme link stores its clickref, and a web link wrapping one in deep_link
        // replaces it. A web link without one leaves the stored value as it was.
        dart.open("com.lorrorex.storeapp-open://host/p?clickref=abc")
        assertEquals("abc", clickRef())
        dart.open("https://lorrorex.com/l?deep_link=" + Uri.encode("com.lorrorex.storeapp-open://host/p?clickref=def"))
        assertEquals("def", clickRef())
        dart.open("https://lorrorex.com/p?id=1")
        assertEquals("def", clickRef())
    }

    @Test
    fun uploadsTheConversionToTheTrackingServer() {
        server.enqueue(MockResponse())
        dart.open("com.lorrorex.storeapp-open://host/p?clickref=abc")
        assertEquals("success", upload())
        val url = server.takeRequest().requestUrl!!
        assertEquals("/track/conversion", url.encodedPath)
        // The query names differ from the order's keys. For example, conversionRef becomes
        // conversionref, each item field becomes item[0][...], and the metadata entry size becomes
        // item[0][size]. The numbers 49.5 and 2 arrive as text.
        assertEquals(listOf("abc", "AU", "AUD", "order-9", "new", "49.5", "shoes", "2", "SKU-1", "42"),
            listOf("clickref", "country", "currency", "conversionref", "customertype", "item[0][value]",
                "item[0][category]", "item[0][quantity]", "item[0][sku]", "item[0][size]").map { url.queryParameter(it) })
        // A successful upload clears the stored reference.
        assertNull(clickRef())
    }

    @Test
    fun uploadsWithoutItemsOrWithoutItemMetadata() {
        // With no items, item[0][category] is absent and firstOrNull gives the expected null. An
        // item without metadata must still upload.
        for (items in listOf(emptyList(), listOf(mapOf("value" to 10, "category" to "bags", "quantity" to 1, "sku" to "SKU-2")))) {
            server.enqueue(MockResponse())
            dart.open("com.lorrorex.storeapp-open://host/p?clickref=abc")
            assertEquals("success", dart.call("lorrorex_app", "partnerizeUpload", mapOf("country" to "AU", "items" to items)).value)
            assertEquals(items.firstOrNull()?.get("category"), server.takeRequest().requestUrl!!.queryParameter("item[0][category]"))
        }
    }

    @Test
    fun answersErrorWithoutAClickReferenceOrServer() {
        // With no stored reference the answer is error, and no request is sent.
        assertEquals("error", upload())
        assertEquals(0, server.requestCount)
        dart.open("com.lorrorex.storeapp-open://host/p?clickref=abc")
        // With the server gone the upload answers error, but the stored reference stays.
        server.shutdown()
        assertEquals("error", upload())
        assertTrue(clickRef() == "abc")
    }
}
