/*
 * Runs the server module in Ktor's testApplication and sends real HTTP requests to it. The health
 * routes are checked for their plain and JSON bodies. The weather route gets a WeatherService
 * whose upstream is a mockClient, so each test decides which NMC paths answer. The cache test
 * counts the upstream requests that mockClient records, to show that a repeated URL is answered
 * without contacting the upstream again.
 */
package com.brireto.server

import com.brireto.shared.NMC_WEATHER
import com.brireto.shared.appJson
import com.brireto.shared.data.WeatherService
import com.brireto.shared.mockClient
import com.brireto.shared.model.WeatherBundle
import com.brireto.shared.nmcHourly
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.testing.testApplication
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ServerTest {
    @Test
    fun healthAnswers() = testApplication {
        application { module() }
        assertEquals("ok", client.get("/healthz").bodyAsText())
        val health = client.get("/v1/health").bodyAsText()
        // The time field changes on every run, so only the JSON up to it is compared.
        assertTrue(health.startsWith("""{"status":"ok","time":"""), health)
    }

    @Test
    fun weatherAnswersTheBundleThenFromTheCache() = testApplication {
        val requests = mutableListOf<String>()
        val upstream = mockClient("/rest/weather" to NMC_WEATHER, "/rest/hourly" to nmcHourly(), requests = requests)
        application { module(WeatherService(upstream)) }
        // lat and lon are the required parameters; the name and nmc values given here come back in
        // the bundle's place, as checked below.
        val url = "/v1/weather?lat=39.9&lon=116.4&id=1:101010100&name=北京&cma=101010100&nmc=Wqsps"
        val first = client.get(url)
        assertEquals(HttpStatusCode.OK, first.status)
        assertEquals("public, max-age=600", first.headers[HttpHeaders.CacheControl])
        val bundle = appJson.decodeFromString<WeatherBundle>(first.bodyAsText())
        assertEquals(listOf("北京", "Wqsps"), listOf(bundle.place.name, bundle.place.nmcCode))
        assertEquals(88, bundle.air!!.aqi)
        val sent = requests.size
        assertEquals(first.bodyAsText(), client.get(url).bodyAsText())
        assertEquals(sent, requests.size) // the second answer comes from the cache
    }

    @Test
    fun weatherErrors() = testApplication {
        application { module(WeatherService(mockClient())) }
        val missing = client.get("/v1/weather?lat=39.9")
        assertEquals(HttpStatusCode.BadRequest, missing.status)
        assertEquals("""{"message":"lat 与 lon 为必填参数","detail":null}""", missing.bodyAsText())
        val refused = client.get("/v1/weather?lat=39.9&lon=116.4&nmc=Wqsps")
        assertEquals(HttpStatusCode.BadGateway, refused.status)
        assertEquals("""{"message":"上游数据获取失败","detail":"中央气象台数据暂不可用"}""", refused.bodyAsText())
    }
}
