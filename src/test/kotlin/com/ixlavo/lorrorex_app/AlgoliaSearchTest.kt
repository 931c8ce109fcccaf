/*
 * Runs Algolia searches through the lorrorex_app channel against the sample records. Each test's
 * DartSide calls initAlgolia first, because algoliaSearch needs the client it creates. A search
 * sends a list of queries and gets back a map whose data list holds one response per query, in
 * order.
 */
package com.ixlavo.lorrorex_app

import com.ixlavo.lorrorex_app.example.DartSide
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Searches the sample records shipped beside the Algolia stand-in. */
@RunWith(RobolectricTestRunner::class)
class AlgoliaSearchTest {
    /**
     * initAlgolia runs in apply, so every test starts with a client already made.
     */
    private val dart = DartSide().apply {
        call("lorrorex_app", "initAlgolia", mapOf("applicationID" to "APP", "apiKey" to "key", "useComHost" to true))
    }

    /**
     * hitsPerPage 2 caps each response at two hits, and page 0 is the first page. facets asks for
     * counts per brand.
     */
    private fun query(text: String, index: String = "products", facetFilters: List<Any> = emptyList(), numericFilters: List<Any> = emptyList()) =
        mapOf("index" to index, "query" to text, "hitsPerPage" to 2, "distinct" to 0, "page" to 0, "facets" to listOf("brand"),
            "facetFilters" to facetFilters, "numericFilters" to numericFilters)

    private fun search(vararg queries: Map<String, Any>) =
        dart.call("lorrorex_app", "algoliaSearch", mapOf("query" to queries.toList())).value as Map<*, *>

    /**
     * Hit names in the order the response lists them.
     */
    private fun names(response: Any?) = ((response as Map<*, *>)["hits"] as List<*>).map { (it as Map<*, *>)["name"] }

    @Test
    fun answersOneQueryWithHitsCountsAndFacets() {
        val response = (search(query("LOAFER"))["data"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("Leather Loafer", "Suede Loafer"), names(response))
        assertEquals(189.5, ((response["hits"] as List<*>)[0] as Map<*, *>)["price"])
        // Two hits at two per page make one page.
        assertEquals(listOf(2, 1, 0, 2), listOf("nbHits", "nbPages", "page", "hitsPerPage").map { response[it] })
        assertEquals(mapOf("brand" to mapOf("Ardo" to 1, "Brema" to 1)), response["facets"])
    }

    @Test
    fun answersTwoQueriesInOrder() {
        val data = search(query("scarf"), query("sneaker"))["data"] as List<*>
        assertEquals(listOf(listOf("Silk Scarf"), listOf("Canvas Sneaker")), data.map { names(it) })
    }

    @Test
    fun narrowsHitsByFacetAndNumericFilters() {
        fun nbHits(query: Map<String, Any>) = ((search(query)["data"] as List<*>)[0] as Map<*, *>)["nbHits"]
        assertEquals(2, nbHits(query("", facetFilters = listOf("brand:Ardo"))))
        // A nested list ORs its filters: Ardo or Celo gives 3. Entries at the top level AND: Ardo
        // shoes under 100 gives 1.
        assertEquals(3, nbHits(query("", facetFilters = listOf(listOf("brand:Ardo", "brand:Celo")))))
        assertEquals(1, nbHits(query("", facetFilters = listOf("brand:Ardo", "category:shoes"), numericFilters = listOf("price<100"))))
        // Numeric filters nest the same way: price>=800 or price=130 matches 2.
        assertEquals(2, nbHits(query("", numericFilters = listOf(listOf("price>=800", "price=130")))))
    }

    @Test
    fun answersErrorsForAnUnknownIndexAndAMissingQuery() {
        // An unknown index answers success with "error" in the map's status. A call without its
        // query list instead answers a channel error with code AlgoliaNativeError.
        val unknown = search(query("x", index = "nothing"))
        assertEquals("error", unknown["status"])
        assertEquals("AlgoliaNativeError", dart.call("lorrorex_app", "algoliaSearch", emptyMap<String, Any>()).code)
    }
}
