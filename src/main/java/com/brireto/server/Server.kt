/*
 * Runs a Ktor HTTP server on Netty that answers weather requests by building a Place from query
 * parameters and asking WeatherService to load a bundle. Loaded bundles are kept in a map keyed by
 * every place field plus the air flag, each stamped with its load time in seconds. A request
 * checks that map first and serves a fresh hit directly. Otherwise it calls the service, prunes
 * stale entries, stores the new bundle and responds. Upstream failures become 502 responses and
 * are not stored.
 */
package com.brireto.server

import com.brireto.shared.appJson
import com.brireto.shared.data.WeatherService
import com.brireto.shared.model.Place
import com.brireto.shared.model.WeatherBundle
import com.brireto.shared.util.PlatformClock
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.util.concurrent.ConcurrentHashMap

/**
 * 公开 API 服务：
 *   GET /v1/weather?lat=&lon=&name=&admin1=&timezone=&cma=&nmc=&air=
 *   GET /v1/health
 * 内置内存缓存。
 */

private const val CACHE_TTL_SECONDS = 10 * 60L

fun main() {
    // A missing or non-numeric PORT falls back to 8080.
    val port = System.getenv("PORT")?.toIntOrNull() ?: 8080
    // wait = true keeps main blocked until the server stops.
    embeddedServer(Netty, port = port, host = "0.0.0.0") { module() }.start(wait = true)
}

fun Application.module(service: WeatherService = WeatherService()) {
    install(ContentNegotiation) { json(appJson) }
    install(CORS) {
        anyHost()
        allowHeader(HttpHeaders.ContentType)
    }

    // Each value pairs the load time in epoch seconds with its bundle; the concurrent map is
    // shared by all concurrent requests.
    val cache = ConcurrentHashMap<String, Pair<Long, WeatherBundle>>()

    routing {
        get("/healthz") { call.respondText("ok") }

        get("/v1/weather") {
            // A value that fails to parse as Double counts as missing, so both cases give 400.
            val lat = call.parameters["lat"]?.toDoubleOrNull()
            val lon = call.parameters["lon"]?.toDoubleOrNull()
            if (lat == null || lon == null) {
                call.response.status(HttpStatusCode.BadRequest)
                call.respond(ErrorResponse("lat 与 lon 为必填参数"))
                return@get
            }
            // String.toBoolean is true only for "true", ignoring case, so air=yes turns air off;
            // only an absent parameter defaults to true.
            val withAir = call.parameters["air"]?.toBoolean() ?: true
            val place = Place(
                id = call.parameters["id"] ?: "geo:$lat,$lon",
                name = call.parameters["name"] ?: "当前位置",
                admin1 = call.parameters["admin1"] ?: "",
                admin2 = call.parameters["admin2"] ?: "",
                lat = lat,
                lon = lon,
                timezone = call.parameters["timezone"] ?: "Asia/Shanghai",
                cmaCode = call.parameters["cma"] ?: "",
                nmcCode = call.parameters["nmc"] ?: "",
            )
            // With id omitted and lat=31.2, lon=121.5, the id part is "geo:31.2,121.5"; a
            // different name for the same point gets its own entry.
            val key = listOf(
                place.id, place.name, place.admin1, place.admin2,
                place.lat, place.lon, place.timezone,
                place.cmaCode, place.nmcCode, withAir,
            ).joinToString("|")
            // Seconds, matching the unit of CACHE_TTL_SECONDS.
            val now = PlatformClock.nowMillis() / 1000
            val cached = cache[key]
            // An entry 599 s old is served; at 600 s it is reloaded.
            if (cached != null && now - cached.first < CACHE_TTL_SECONDS) {
                call.response.header(HttpHeaders.CacheControl, "public, max-age=$CACHE_TTL_SECONDS")
                call.respond(cached.second)
                return@get
            }
            try {
                val bundle = service.load(place, withAir)
                // Pruning runs only after a successful load, so stale entries remain until some
                // miss succeeds.
                cache.entries.removeIf { now - it.value.first >= CACHE_TTL_SECONDS }
                cache[key] = now to bundle
                call.response.header(HttpHeaders.CacheControl, "public, max-age=$CACHE_TTL_SECONDS")
                call.respond(bundle)
            } catch (t: Throwable) {
                call.response.status(HttpStatusCode.BadGateway)
                // t.message may be null, so "unknown" fills in.
                call.respond(ErrorResponse("上游数据获取失败", t.message ?: "unknown"))
            }
        }

        get("/v1/health") {
            call.respond(HealthResponse("ok", PlatformClock.nowMillis() / 1000))
        }
    }
}
