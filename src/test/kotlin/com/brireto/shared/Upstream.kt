/*
 * Upstream answers for the tests: a MockEngine client that answers each request from the body
 * whose key begins its path (404 for any other path), and small NMC bodies.
 */
package com.brireto.shared

import com.brireto.shared.net.installDefaults
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

fun mockClient(vararg bodies: Pair<String, String>, requests: MutableList<String> = mutableListOf()): HttpClient =
    HttpClient(MockEngine { request ->
        requests += request.url.toString()
        val body = bodies.firstOrNull { request.url.encodedPath.startsWith(it.first) }?.second
        respond(body ?: "{}", if (body == null) HttpStatusCode.NotFound else HttpStatusCode.OK,
            headersOf(HttpHeaders.ContentType, "application/json"))
    }) { installDefaults() }

/** Current weather with a 9999 "no value" feels-like, a 9999 day that must be dropped, and air. */
const val NMC_WEATHER = """{"data":{
 "real":{"publish_time":"2026-12-25 08:00","weather":{"temperature":-2.5,"humidity":40,"airpressure":1021,
  "rain":0,"img":"7","feelst":9999},"wind":{"degree":90,"speed":2}},
 "predict":{"detail":[
  {"date":"2026-12-26","day":{"weather":{"temperature":"5","img":"1"}},"night":{"weather":{"temperature":"-6","img":"0"}},"precipitation":0.2},
  {"date":"2026-12-25","day":{"weather":{"temperature":"9999","img":"1"}},"night":{"weather":{"temperature":"-5","img":"0"}}}]},
 "air":{"aqi":88,"text":"良"}}}"""

/** China-time clock text [hours] from the current whole hour, in the form [pattern]. */
fun chinaHour(hours: Long, pattern: String): String = ZonedDateTime.now(ZoneOffset.ofHours(8))
    .withMinute(0).withSecond(0).withNano(0).plusHours(hours).format(DateTimeFormatter.ofPattern(pattern))

/** Hourly points at the current hour (10 °C, icon 2) and two hours on (14 °C, icon 7), plus one bad time. */
fun nmcHourly(): String = """{"data":{"hourly":[
 {"time":"${chinaHour(2, "yyyy MM/dd HH:mm")}","code":"7","temperature":14,"visibility":8,"totalCloudCover":90},
 {"time":"${chinaHour(0, "yyyy MM/dd HH:mm")}","code":"2","temperature":10,"visibility":20,"totalCloudCover":30},
 {"time":"soon","code":"0","temperature":99}]}}"""
