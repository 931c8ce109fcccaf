/*
 * Part of the Algolia service stand-in: one search over an index's records. Hits are the records
 * with a value containing the query (case-insensitive; an empty query matches all), kept by
 * facetFilters (AND of OR-groups of attribute:value) and numericFilters (AND of OR-groups of
 * "attribute op number"), then paged; facets count the values of each requested attribute over
 * the kept hits.
 */
package com.algolia.service

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

internal object LocalAlgoliaIndex {
    private val numericFilter = Regex("""^\s*(.+?)\s*(<=|>=|!=|<|>|=)\s*(-?\d+(?:\.\d+)?)\s*$""")

    fun search(indexName: String, records: List<JsonObject>, params: JsonObject): JsonObject {
        val query = (params["query"] as? JsonPrimitive)?.content.orEmpty()
        val facetFilters = orGroups(params["facetFilters"])
        val numericFilters = orGroups(params["numericFilters"])
        // Matching here is a case-insensitive substring test over every value, with no word
        // tokens, typo tolerance or ranking, so hits keep the records' own order. Algolia, by
        // contrast, ranks typo-tolerant matches.
        val kept = records.filter { record ->
            (query.isEmpty() || values(record).any { it.contains(query, ignoreCase = true) }) &&
                facetFilters.all { group -> group.any { matchesFacet(record, it) } } &&
                numericFilters.all { group -> group.any { matchesNumber(record, it) } }
        }
        val hitsPerPage = params.int("hitsPerPage") ?: 20
        val page = params.int("page") ?: 0
        val maxValuesPerFacet = params.int("maxValuesPerFacet") ?: 100
        val facets = strings(params["facets"])
        return buildJsonObject {
            put("hits", JsonArray(if (hitsPerPage > 0) kept.drop(page * hitsPerPage).take(hitsPerPage) else emptyList()))
            put("nbHits", kept.size)
            put("page", page)
            put("nbPages", if (hitsPerPage > 0) (kept.size + hitsPerPage - 1) / hitsPerPage else 0)
            put("hitsPerPage", hitsPerPage)
            put("processingTimeMS", 1)
            put("query", query)
            put("index", indexName)
            if (facets.isNotEmpty()) putJsonObject("facets") {
                for (facet in facets) putJsonObject(facet) {
                    kept.flatMap { record -> record[facet]?.let { values(it) }.orEmpty() }
                        .groupingBy { it }.eachCount().entries
                        .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
                        .take(maxValuesPerFacet)
                        .forEach { (value, count) -> put(value, count) }
                }
            }
        }
    }

    /** A filter list: each string is a group of its own, each inner list an OR-group. */
    private fun orGroups(filters: JsonElement?): List<List<String>> = when (filters) {
        null, JsonNull -> emptyList()
        is JsonPrimitive -> listOf(listOf(filters.content))
        is JsonArray -> filters.map { strings(it) }
        is JsonObject -> emptyList()
    }

    private fun strings(element: JsonElement?): List<String> = when (element) {
        is JsonArray -> element.mapNotNull { (it as? JsonPrimitive)?.content }
        is JsonPrimitive -> listOf(element.content)
        else -> emptyList()
    }

    private fun matchesFacet(record: JsonObject, filter: String): Boolean {
        // A negated filter such as brand:-x is compared literally here, while Algolia reads the
        // leading minus as "not".
        val attribute = filter.substringBefore(':')
        val value = filter.substringAfter(':', "")
        return record[attribute]?.let { values(it) }.orEmpty().any { it.equals(value, ignoreCase = true) }
    }

    private fun matchesNumber(record: JsonObject, filter: String): Boolean {
        // The range form attribute:low TO high does not fit this pattern, so it matches no record
        // here, though Algolia accepts it.
        val (attribute, op, number) = numericFilter.find(filter)?.destructured ?: return false
        val limit = number.toDouble()
        val numbers = record[attribute]?.let { values(it) }.orEmpty().mapNotNull { it.toDoubleOrNull() }
        return numbers.any {
            when (op) {
                "<" -> it < limit
                "<=" -> it <= limit
                "=" -> it == limit
                "!=" -> it != limit
                ">=" -> it >= limit
                else -> it > limit
            }
        }
    }

    /** Every scalar value under an element, as text. */
    private fun values(element: JsonElement): List<String> = when (element) {
        JsonNull -> emptyList()
        is JsonPrimitive -> listOf(element.content)
        is JsonArray -> element.flatMap { values(it) }
        is JsonObject -> element.values.flatMap { values(it) }
    }

    private fun JsonObject.int(name: String): Int? = (this[name] as? JsonPrimitive)?.let { it.intOrNull ?: it.doubleOrNull?.toInt() }
}
