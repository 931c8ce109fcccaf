/*
 * Stand-in for the Algolia search service (it can't be had here). It is the Ktor engine that the
 * Algolia client finds through java.util.ServiceLoader (META-INF/services), built on Ktor's
 * MockEngine. It answers the client's single-index query and its multiple-queries call at once,
 * from the records file that the system property algolia.records names ({"indexName": [records]}),
 * or from the sample records.json beside this file; an unknown index answers 404, as the service
 * does.
 */
package com.algolia.service

import io.ktor.client.HttpClientEngineContainer
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockEngineConfig
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.decodeURLPart
import io.ktor.http.headersOf
import io.ktor.http.parseQueryString
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class LocalAlgoliaEngineContainer : HttpClientEngineContainer {
    override val factory: HttpClientEngineFactory<*> = LocalAlgoliaEngine

    override fun toString() = "LocalAlgolia"
}

object LocalAlgoliaEngine : HttpClientEngineFactory<MockEngineConfig> {
    const val RECORDS_PROPERTY = "algolia.records"

    override fun create(block: MockEngineConfig.() -> Unit): HttpClientEngine = MockEngine.create {
        block()
        addHandler { request -> answer(request) }
    }

    private suspend fun MockRequestHandleScope.answer(request: HttpRequestData): HttpResponseData {
        val path = request.url.encodedPath.split('/').filter { it.isNotEmpty() }.map { it.decodeURLPart() }
        val body = Json.parseToJsonElement(String(request.body.toByteArray()).ifEmpty { "{}" }).jsonObject
        val records = readRecords()
        val searches = when {
            // Only the single-index query route and the multiple-queries route are served here.
            // Any other route, such as reading an object or an index's settings, answers 404,
            // while the Algolia service handles those.
            path.size == 4 && path[0] == "1" && path[1] == "indexes" && path[3] == "query" -> listOf(path[2] to paramsOf(body))
            // Any strategy field in the body is ignored and every query runs in full, unlike
            // Algolia, where stopIfEnoughMatches can skip later queries.
            path == listOf("1", "indexes", "*", "queries") -> body.getValue("requests").jsonArray.map {
                val request = it.jsonObject
                request.getValue("indexName").jsonPrimitive.content to paramsOf(request)
            }
            else -> return reply(HttpStatusCode.NotFound, """{"message":"Not found","status":404}""")
        }
        val unknown = searches.map { it.first }.firstOrNull { it !in records }
        if (unknown != null) {
            return reply(HttpStatusCode.NotFound, buildJsonObject {
                put("message", "Index $unknown does not exist")
                put("status", 404)
            }.toString())
        }
        val responses = searches.map { (index, params) -> LocalAlgoliaIndex.search(index, records.getValue(index), params) }
        val answer = if (searches.size == 1 && path[3] == "query") responses[0] else JsonObject(mapOf("results" to JsonArray(responses)))
        return reply(HttpStatusCode.OK, answer.toString())
    }

    /** A query comes as JSON, or as a URL-encoded params string with list values as JSON. */
    private fun paramsOf(request: JsonObject): JsonObject {
        val params = request["params"]?.jsonPrimitive?.content ?: return request
        return JsonObject(parseQueryString(params).entries().associate { (name, values) ->
            val value = values.last()
            name to if (name == "query") JsonPrimitive(value) else runCatching { Json.parseToJsonElement(value) }.getOrElse { JsonPrimitive(value) }
        })
    }

    private fun readRecords(): Map<String, List<JsonObject>> {
        val text = System.getProperty(RECORDS_PROPERTY)?.let { File(it).readText() }
            ?: LocalAlgoliaEngine::class.java.getResource("records.json")!!.readText()
        return Json.parseToJsonElement(text).jsonObject.mapValues { (_, records) -> records.jsonArray.map { it.jsonObject } }
    }

    private fun MockRequestHandleScope.reply(status: HttpStatusCode, json: String) =
        respond(json, status, headersOf(HttpHeaders.ContentType, "application/json"))
}
