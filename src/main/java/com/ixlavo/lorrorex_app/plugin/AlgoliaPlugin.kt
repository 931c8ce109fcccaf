/*
 * Runs Algolia searches requested over a Flutter method channel. perform turns the channel's list
 * of query maps into IndexQuery objects, then sends a single query to search and any other count
 * to multipleQueries. Both serialize each ResponseSearch to JSON with kotlinx and parse it back
 * with fastjson into a plain Map, and both answer with a map whose "status" is "success" or
 * "error". initAlgolia may swap the client for one with reordered hosts, and later searches use
 * whichever client is current.
 */
package com.ixlavo.lorrorex_app.plugin

import com.algolia.search.client.ClientSearch
import com.algolia.search.configuration.ConfigurationSearch
import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.algolia.search.model.Attribute
import com.algolia.search.model.IndexName
import com.algolia.search.model.multipleindex.IndexQuery
import com.algolia.search.model.multipleindex.MultipleQueriesStrategy
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.search.Query
import com.algolia.search.model.settings.Distinct
import com.algolia.search.transport.RequestOptions
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.Feature
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.json.Json

class AlgoliaPlugin(applicationID: ApplicationID, apiKey: APIKey
) {

     /**
      * Built from the constructor's ids with default hosts; initAlgolia may replace it, so it must
      * run before searching for its host order to apply.
      */
     var client: ClientSearch = ClientSearch(ConfigurationSearch(applicationID, apiKey))

    /**
     * Returns without changes when useComHost is false; otherwise the new client uses the ids
     * passed here, not the constructor's.
     */
    fun initAlgolia(useComHost: Boolean, applicationID: ApplicationID, apiKey: APIKey){
        if (!useComHost) return

        // Put the algolianet.com hosts ahead of the others
        val defaultHosts = client.hosts
        // groupBy keeps each group's original order, so [x.algolia.net, a.algolianet.com,
        // b.algolianet.com] becomes [a.algolianet.com, b.algolianet.com, x.algolia.net]; orEmpty
        // covers a group with no hosts.
        val byComHost = defaultHosts.groupBy { it.url.contains("algolianet.com") }
        val sortedHosts = byComHost[true].orEmpty() + byComHost[false].orEmpty()

        LogInstrumentation.d("TAG", "args: >>>>>>>>>>>>> initAlgolia >>>>>>>>")
        LogInstrumentation.d("TAG", "args: $sortedHosts")

        client = ClientSearch(ConfigurationSearch(applicationID, apiKey, hosts = sortedHosts))
    }

    suspend fun perform(call: MethodCall, result: MethodChannel.Result) {
        val querys : List<Map<String, Any>>? = call.argument("query")
        LogInstrumentation.d("TAG", "args: $querys")
        // The only path answered through result.error; search failures come back as a success map
        // with status "error".
        if (querys == null) {
            result.error("AlgoliaNativeError", "Missing arguments", null)
            return
        }


        val sdkQueryParameters: MutableList<IndexQuery> = mutableListOf()
        for (queryParameters in querys){
            // These casts throw when a key is missing or has another type, and the exception
            // leaves perform, since no try surrounds this loop.
            val indexId: String = queryParameters["index"] as String
            val queryText: String = queryParameters["query"] as String
            val hitsPerPage: Int = queryParameters["hitsPerPage"] as Int
            val distinct: Int = queryParameters["distinct"] as Int
            val page: Int = queryParameters["page"] as Int
            // The safe cast turns a missing or non-Int value into null, which leaves the query's
            // own maxValuesPerFacet untouched.
            val maxValuesPerFacet: Int? = queryParameters["maxValuesPerFacet"] as? Int

            val hashFacets = hashSetOf<Attribute>()
            val facetsArray = queryParameters["facets"] as List<String>

            for (facet in facetsArray){
                hashFacets.add(Attribute(facet))
            }

            val facetFilters = mutableListOf<List<String>>()

            // A bare string becomes a one-element group and a nested list stays a group, so
            // ["brand:A", ["color:red", "color:blue"]] gives [["brand:A"], ["color:red",
            // "color:blue"]].
            val jsonArray = queryParameters["facetFilters"] as List<Any>
            for (item in jsonArray) {
                if (item is String) {
                    facetFilters.add(listOf(item))
                } else {
                    facetFilters.add(item as List<String>) }
            }

            val numericFilters = mutableListOf<List<String>>()

            val numericFilterArray = queryParameters["numericFilters"] as List<Any>
            for (item in numericFilterArray) {
                if (item is String) {
                    numericFilters.add(listOf(item))
                } else {
                    numericFilters.add(item as List<String>) }
            }

            val httpDistinct = Distinct(distinct)
            val query = Query(queryText,
                facetFilters=facetFilters,
                numericFilters = numericFilters,
                facets=hashFacets,
                page=page,
                hitsPerPage=hitsPerPage,
                distinct=httpDistinct)

            if (maxValuesPerFacet != null) {
                query.maxValuesPerFacet=maxValuesPerFacet
            }

            val indexQuery = IndexQuery(IndexName(indexId), query)
            sdkQueryParameters.add(indexQuery)

        }

        LogInstrumentation.e("TAG", "queries.size: ${sdkQueryParameters.size}")

        // Exactly one query uses a single-index search; zero or several go to multipleQueries.
        when (sdkQueryParameters.size) {
            1 -> {
                val index = sdkQueryParameters.first()
                search(index.indexName,index.query,result)
            }
            else -> {
                multipleQueries(sdkQueryParameters.toList(),
                    null,
                    null,result)
            }
        }

    }

    suspend fun search(indexName: IndexName,
                               query: Query,result: MethodChannel.Result
    ) {
        try {
            val index = client.initIndex(indexName)
            val searchResponse = index.search(
                query = query
            )

            val encodeToString = Json.encodeToString(ResponseSearch.serializer(), searchResponse)

            // Disabling UseBigDecimal makes decimals arrive as Double, which the channel's
            // standard codec can encode.
            val jsonResponse = JSON.parseObject(
                encodeToString,
                Map::class.java,
                JSON.DEFAULT_PARSER_FEATURE and Feature.UseBigDecimal.mask.inv() // decimals as Double, not BigDecimal
            ) as Map<*, *>

            // The single response is wrapped in a list, so the caller gets the same "data" shape
            // as from multipleQueries.
            result.success(mapOf("status" to "success",
                "data" to listOf(jsonResponse)))
        } catch (e: Exception) {
            LogInstrumentation.e("TAG", "catch Exception: ${e.localizedMessage}")
            result.success(mapOf("status" to "error","data" to e.localizedMessage))
        }
    }

    suspend fun multipleQueries(queries: List<IndexQuery>,
                                        strategy: MultipleQueriesStrategy? = null,
                                        requestOptions: RequestOptions? = null,result: MethodChannel.Result
    ) {
        try {
            val searchResponses = client.multipleQueries(
                queries = queries,
                requestOptions = requestOptions
            )

            val hashQueries: MutableList<Map<*, *>> = mutableListOf()

            // Responses come in the order of the queries, so each entry in hashQueries matches the
            // query at the same position.
            for (searchResponse in searchResponses.results) {
                val hashResponse = JSON.parseObject(
                    Json.encodeToString(
                        ResponseSearch.serializer(),
                        searchResponse
                    ),
                    Map::class.java,
                    JSON.DEFAULT_PARSER_FEATURE and Feature.UseBigDecimal.mask.inv() // decimals as Double, not BigDecimal
                ) as Map<*, *>

                hashQueries.add(hashResponse)
            }
            result.success(mapOf("status" to "success",
                "data" to hashQueries.toList()))
        } catch (e: Exception) {
            result.success(mapOf("status" to "error","data" to e.localizedMessage))
        }
    }

}
