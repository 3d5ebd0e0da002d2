/*
 * Builds one WeatherBundle for a place by fetching NMC city data and hourly points concurrently
 * and merging them. City data is required and hourly data is optional; empty sections become text
 * notes instead of errors.
 */
package com.brireto.shared.data

import com.brireto.shared.model.Place
import com.brireto.shared.model.WeatherBundle
import com.brireto.shared.net.NmcClient
import com.brireto.shared.net.createHttpClient
import com.brireto.shared.util.PlatformClock
import io.ktor.client.HttpClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Orchestrates the NMC fetches into a single [WeatherBundle]. */
class WeatherService(
    private val http: HttpClient = createHttpClient(),
) {

    private val nmc = NmcClient(http)

    /**
     * Throws for a blank station code or a null city result; a failing city fetch cancels the
     * hourly one through coroutineScope.
     */
    suspend fun load(place: Place, includeAir: Boolean): WeatherBundle = coroutineScope {
        if (place.nmcCode.isBlank()) {
            error("该地区没有中央气象台站点，暂不支持")
        }

        // Fire both requests in parallel; a failed hourly fetch degrades to an empty list.
        val cityDef = async { nmc.load(place.nmcCode) }
        val hourlyDef = async { runCatching { nmc.loadHourly(place.nmcCode).orEmpty() }.getOrDefault(emptyList()) }

        val city = cityDef.await() ?: error("中央气象台数据暂不可用")
        val hourly = hourlyDef.await()

        // Overlay the freshest hourly point onto "current conditions".
        val first = hourly.firstOrNull()
        // Only the first hourly point's non-null values replace city ones; a null city.current
        // stays null.
        val current = city.current?.copy(
            visibility = first?.visibilityKm ?: city.current.visibility,
            cloudCover = first?.cloudCoverPct ?: city.current.cloudCover,
        )

        // Sorting by date makes output order independent of the map's key order.
        val daily = city.daily.values.sortedBy { it.date }
        val notes = mutableListOf<String>()
        if (hourly.isEmpty()) notes += "逐小时预报暂不可用"
        if (daily.isEmpty()) notes += "逐日预报暂不可用"

        // Milliseconds are integer-divided, so 1999 ms gives 1 second.
        WeatherBundle(
            generatedAt = PlatformClock.nowMillis() / 1000,
            source = "nmc",
            place = place,
            current = current,
            hourly = hourly,
            daily = daily,
            air = if (includeAir) city.air else null,
            notes = notes,
        )
    }
}
