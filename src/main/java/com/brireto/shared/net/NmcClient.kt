/*
 * Fetches weather data for a station code from two NMC REST endpoints through the shared Ktor
 * client. load turns the current-weather response into a snapshot of current conditions, daily
 * forecasts keyed by date, air quality and publish time. loadHourly parses and sorts hourly
 * entries, then resamples them onto a 48-step grid that starts at the current whole hour. Both
 * calls send the same two headers and pass the code through installParam.
 */
package com.brireto.shared.net

import com.brireto.shared.model.HourlyPoint
import com.brireto.shared.util.PlatformClock
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

class NmcClient(private val http: HttpClient) {

    /**
     * Returns null for a blank code or a response without data. If several daily entries share a
     * date, associateBy keeps the last one.
     */
    suspend fun load(code: String): NmcSnapshot? {
        if (code.isBlank()) return null
        val resp: NmcResponse = http.get("https://www.nmc.cn/rest/weather") {
            header(HttpHeaders.Referrer, "https://www.nmc.cn/")
            header(
                HttpHeaders.UserAgent,
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 Chrome/120 Mobile Safari/537.36",
            )
            installParam(code)
        }.body()
        val data = resp.data ?: return null
        return NmcSnapshot(
            current = data.real?.toCurrent(),
            daily = data.predict?.detail.orEmpty()
                .mapNotNull { it.toDaily() }
                .associateBy { it.date },
            airQuality = data.air?.toAirQuality(),
            publishTime = data.real?.publish_time.orEmpty(),
        )
    }

    /**
     * 48-Stunden-Stundenprognose vom NMC. Die Anzeigezeiten werden fix um
     * +480 min (UTC+8) verschoben.
     * Liefert `null`, wenn weniger als zwei brauchbare Stundenwerte kommen.
     */
    suspend fun loadHourly(code: String): List<HourlyPoint>? {
        if (code.isBlank()) return null
        val resp: NmcHourlyResponse = http.get("https://www.nmc.cn/rest/hourly") {
            header(HttpHeaders.Referrer, "https://www.nmc.cn/")
            header(
                HttpHeaders.UserAgent,
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 Chrome/120 Mobile Safari/537.36",
            )
            installParam(code)
        }.body()

        // Entries with an unparseable time or no temperature are dropped, and missing
        // precipitation, visibility and cloud cover become 0.0. Sorting by minute lets indexOfLast
        // and index + 1 pick the pair that brackets each target.
        val parsed = resp.data?.hourly.orEmpty()
            .mapNotNull { entry ->
                val min = parseNmcTime(entry.time) ?: return@mapNotNull null
                val temp = entry.temperature ?: return@mapNotNull null
                ParsedHour(
                    minute = min,
                    temp = temp,
                    code = nmcIconToWmo(entry.code),
                    precip = entry.precipitation ?: 0.0,
                    visibility = entry.visibility ?: 0.0,
                    cloud = entry.totalCloudCover ?: 0.0,
                )
            }
            .sortedBy { it.minute }
        if (parsed.size < 2) return null

        val nowMin = PlatformClock.nowMillis() / 60_000
        // Floors to the start of the hour, e.g. nowMin 1000 becomes 960.
        val startMin = (nowMin / 60) * 60
        val out = ArrayList<HourlyPoint>(48)
        // Stundenraster: linear zwischen dem letzten Punkt <= Ziel und dem nächsten interpolieren.
        repeat(48) { i ->
            val targetMin = startMin + (i * 60L)
            // Before the first entry index is -1, so a and b are both the first point; after the
            // last entry b falls back to a. In both cases t is 0 and the values are held flat.
            val index = parsed.indexOfLast { it.minute <= targetMin }
            val a = parsed.getOrNull(index) ?: parsed.first()
            val b = parsed.getOrNull(index + 1) ?: a
            // Example: a at 600, b at 720 and target 660 give t = 0.5, a temperature midway, and
            // code, precipitation, visibility and cloud taken from b.
            val t = if (b.minute == a.minute) 0.0 else
                ((targetMin - a.minute).toDouble() / (b.minute - a.minute)).coerceIn(0.0, 1.0)
            val temp = a.temp + (b.temp - a.temp) * t
            // Wetter-Code vom näheren Nachbar.
            val code = if (t < 0.5) a.code else b.code
            val precip = if (t < 0.5) a.precip else b.precip
            val displayLocalMin = targetMin + 480
            // Hour within the shifted day, e.g. 1930 % 1440 = 490, and 490 / 60 = 8.
            val hour = (displayLocalMin % 1440 / 60).toInt()
            val time = isoFromMinutes(displayLocalMin)
            // The range is inclusive, so 18:00 still counts as day.
            val isDay = hour in 6..18
            out += HourlyPoint(
                time = time,
                temperature = temp,
                0,
                weatherCode = code,
                isDay = isDay,
                precipitation = precip.takeIf { it > 0.0 },
                visibilityKm = (if (t < 0.5) a.visibility else b.visibility)
                    .takeIf { it > 0.0 },
                cloudCoverPct = (if (t < 0.5) a.cloud else b.cloud).toInt(),
            )
        }
        return out
    }

    private fun HttpRequestBuilder.installParam(code: String) {
        url.parameters.append("stationid", code)
    }
}
