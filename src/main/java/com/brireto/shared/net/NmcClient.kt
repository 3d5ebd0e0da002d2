/*
 * Fetches weather data for a station code from two NMC REST endpoints through the shared Ktor
 * client. load turns the current-weather response into a snapshot of current conditions, daily
 * forecasts keyed by date, air quality and publish time. loadHourly parses and sorts hourly
 * entries, then resamples them onto a 48-step grid that starts at the current whole hour. Both
 * calls send the same two headers and pass the code through appendStationId.
 */
package com.brireto.shared.net

import com.brireto.shared.model.AirQuality
import com.brireto.shared.model.CurrentWeather
import com.brireto.shared.model.DailyPoint
import com.brireto.shared.model.HourlyPoint
import com.brireto.shared.util.Dates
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
            appendStationId(code)
        }.body()
        val data = resp.data ?: return null
        return NmcSnapshot(
            current = data.real?.toCurrent(),
            daily = data.predict?.detail.orEmpty()
                .mapNotNull { it.toDaily() }
                .associateBy { it.date },
            air = data.air?.toAirQuality(),
            publishTime = data.real?.publishTime.orEmpty(),
        )
    }

    /**
     * 48-hour hourly forecast from NMC. Display times are shifted by a fixed
     * +480 min (UTC+8).
     * Returns `null` when fewer than two usable hourly values arrive.
     */
    suspend fun loadHourly(code: String): List<HourlyPoint>? {
        if (code.isBlank()) return null
        val resp: NmcHourlyResponse = http.get("https://www.nmc.cn/rest/hourly") {
            header(HttpHeaders.Referrer, "https://www.nmc.cn/")
            header(
                HttpHeaders.UserAgent,
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 Chrome/120 Mobile Safari/537.36",
            )
            appendStationId(code)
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
        // Hourly grid: interpolate linearly between the last point <= target and the next one.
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
            // Weather code from the nearer neighbour.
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
                precipitationProbability = 0,
                weatherCode = code,
                isDay = isDay,
                precipitationMm = precip.takeIf { it > 0.0 },
                visibilityKm = (if (t < 0.5) a.visibility else b.visibility)
                    .takeIf { it > 0.0 },
                cloudCoverPct = (if (t < 0.5) a.cloud else b.cloud).toInt(),
            )
        }
        return out
    }

    private fun HttpRequestBuilder.appendStationId(code: String) {
        url.parameters.append("stationid", code)
    }
}

/*
 * Converts NMC response models into the app's CurrentWeather, DailyPoint and AirQuality types, and
 * handles its time strings. Sentinel readings at or beyond ±9999 are turned into defaults through
 * valid(). A missing temperature drops the whole record by returning null.
 */

/** "yyyy MM/dd HH:mm" (UTC+8) ➜ epoch minutes (UTC). */
internal fun parseNmcTime(text: String): Long? {
    // Splitting on space, slash and colon gives year, month, day, hour and minute; fewer parts or
    // any non-numeric part returns null.
    val p = text.split(' ', '/', ':')
    if (p.size < 5) return null
    val y = p[0].toIntOrNull() ?: return null
    val mo = p[1].toIntOrNull() ?: return null
    val d = p[2].toIntOrNull() ?: return null
    val h = p[3].toIntOrNull() ?: return null
    val mi = p[4].toIntOrNull() ?: return null
    val day = Dates.epochDay(y, mo, d)
    // For 08:00 local time, the 480 hour minutes cancel the 480-minute offset, giving midnight UTC
    // of the same epoch day.
    return day * 1440L + h * 60L + mi - 8 * 60 // UTC+8 ➜ UTC, minute precision
}

internal fun isoFromMinutes(localMinutes: Long): String {
    // floor division so negative minutes land on the previous day
    val day = if (localMinutes >= 0L) localMinutes / 1440L else (localMinutes - 1439L) / 1440L
    val minute = (localMinutes - day * 1440L).toInt()
    val ds = Dates.fromEpochDay(day)
    val h = minute / 60
    val mi = minute % 60
    // Dates.fromEpochDay is sliced as an eight-character year, month and day string and rejoined
    // with hyphens.
    return "${ds.substring(0, 4)}-${ds.substring(4, 6)}-${ds.substring(6, 8)}T${Dates.pad(h, 2)}:${Dates.pad(mi, 2)}"
}

private fun Double?.valid(): Double? = if (this != null && !(this >= 9999.0) && !(this <= -9999.0)) this else null

internal fun NmcReal.toCurrent(): CurrentWeather? {
    val w = weather ?: return null
    // Without a parsable temperature the reading is dropped rather than defaulted.
    val temp = w.temperature?.content?.toDoubleOrNull() ?: return null
    return CurrentWeather(
        time = publishTime.replace(" ", "T"),
        temperature = temp,
        apparentTemperature = w.feelst.valid() ?: temp,
        humidity = w.humidity.valid()?.toInt() ?: 0,
        precipitation = w.rain.valid() ?: 0.0,
        weatherCode = nmcIconToWmo(w.img),
        isDay = isDaytime(sunriseSunset),
        cloudCover = 0,
        pressure = w.airpressure.valid() ?: 0.0,
        windSpeed = (wind?.speed.valid() ?: 0.0) * 3.6, // m/s ➜ km/h
        windDirection = wind?.degree.valid()?.toInt() ?: 0,
        uvIndex = 0.0,
    )
}

private fun isDaytime(sun: NmcSun?): Boolean {
    if (sun == null || sun.sunrise.isBlank() || sun.sunset.isBlank()) return true
    // Only hours are compared; an unparsable clock, sunrise or sunset falls back to 12, 6 or 18.
    val nowH = PlatformClock.localHm(PlatformClock.nowMillis()).take(2).toIntOrNull() ?: 12
    val rise = sun.sunrise.substringAfter(' ').take(2).toIntOrNull() ?: 6
    val set = sun.sunset.substringAfter(' ').take(2).toIntOrNull() ?: 18
    // The range is inclusive, so with a sunset hour of 18 the whole 18:xx hour still counts as
    // day.
    return nowH in rise..set
}

internal fun NmcDay.toDaily(): DailyPoint? {
    // Skip days whose temperatures carry the 9999 placeholder.
    val max = day?.weather?.temperature?.content?.toDoubleOrNull() ?: return null
    val min = night?.weather?.temperature?.content?.toDoubleOrNull() ?: return null
    if (max >= 9999 || min >= 9999) return null
    val dayCode = nmcIconToWmo(day?.weather?.img ?: "")
    val nightCode = nmcIconToWmo(night?.weather?.img ?: "")
    return DailyPoint(
        date = date.replace("-", ""),
        weatherCode = dayCode,
        tempMax = max,
        tempMin = min,
        precipitationProbability = 0,
        morningCode = dayCode,
        eveningCode = nightCode,
        morningTemp = max,
        eveningTemp = min,
        precipitationMm = precipitation,
    )
}

internal fun NmcAir.toAirQuality(): AirQuality? = aqi?.let {
    // A null aqi yields null; otherwise the AQI and its text label pass through unchanged.
    AirQuality(aqi = it, level = text)
}

/**
 * NMC weather icon code ➜ WMO weather code; unknown or unparsable codes map to 3.
 */
fun nmcIconToWmo(icon: String): Int = when (icon.toIntOrNull() ?: 99) {
    0 -> 0
    1 -> 2
    2 -> 3
    3 -> 80
    4 -> 95
    5 -> 96
    6 -> 68
    7 -> 61
    8 -> 63
    9, 10, 11, 12 -> 65
    13 -> 85
    14 -> 71
    15 -> 73
    16, 17 -> 75
    18 -> 45
    19 -> 66
    20 -> 45
    21 -> 61
    22 -> 63
    23, 24, 25 -> 65
    26 -> 71
    27 -> 73
    28 -> 75
    29, 30, 31 -> 45
    53 -> 45
    else -> 3
}
