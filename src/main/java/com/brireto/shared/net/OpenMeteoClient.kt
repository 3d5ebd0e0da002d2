/*
 * Fetches one forecast from the Open-Meteo HTTP API and turns the parallel arrays in its response
 * into app model objects: current conditions, a run of hourly points and a list of daily points.
 * Missing values are either filled with defaults or cause the entry to be skipped. The hour of the
 * current reading gives an index into the hourly arrays. That index supplies dew point, visibility
 * and UV for the current conditions and also sets where the hourly list starts. A day/hour lookup
 * built from the hourly arrays then adds the 08:00 and 20:00 weather code and temperature to each
 * daily point.
 */
package com.brireto.shared.net

import com.brireto.shared.model.CurrentWeather
import com.brireto.shared.model.DailyPoint
import com.brireto.shared.model.HourlyPoint
import com.brireto.shared.model.Place
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * Holds no state besides the injected client, so calls to forecast are independent of each other.
 */
class OpenMeteoClient(private val http: HttpClient) {

    /**
     * Fetches current conditions, up to 48 hourly points from the current hour on and
     * up to 17 daily points for [place].
     */
    suspend fun forecast(place: Place): ForecastData {
        // With past_days 1 and forecast_days 16, the daily arrays can hold 17 entries, which
        // matches the daily cap below. The hourly arrays begin before the present, so the hourly
        // list cannot simply start at index 0.
        val resp: OmResponse = http.get("https://api.open-meteo.com/v1/forecast") {
            parameter("latitude", place.lat)
            parameter("longitude", place.lon)
            parameter("timezone", "auto")
            parameter("past_days", 1)
            parameter("forecast_days", 16)
            parameter(
                "current",
                "temperature_2m,relative_humidity_2m,apparent_temperature,is_day," +
                    "precipitation,weather_code,cloud_cover,pressure_msl," +
                    "wind_speed_10m,wind_direction_10m,wind_gusts_10m"
            )
            parameter(
                "hourly",
                "temperature_2m,precipitation_probability,weather_code,is_day," +
                    "dew_point_2m,visibility,uv_index"
            )
            parameter(
                "daily",
                "weather_code,temperature_2m_max,temperature_2m_min," +
                    "precipitation_probability_max,sunrise,sunset,uv_index_max"
            )
        }.body()

        val hourly = resp.hourly
        val daily = resp.daily
        val cur = resp.current

        // Index into the hourly arrays of the entry whose hour matches the current time.
        val curHourIndex = if (hourly != null && cur != null) {
            // The first 13 characters keep the date and hour but drop the minutes. For example, a
            // reading at 14:45 matches the hourly entry for 14:00. With no match, or with either
            // section missing, the index is -1, and getOrNull(-1) then yields null for dew point,
            // visibility and UV.
            val prefix = cur.time.take(13)
            hourly.time.indexOfFirst { it.startsWith(prefix) }
        } else {
            -1
        }

        // If the current section is absent, every numeric field falls back to zero, isDay falls
        // back to true and time to an empty string.
        val currentWeather = CurrentWeather(
            time = cur?.time ?: "",
            temperature = cur?.temperature ?: 0.0,
            apparentTemperature = cur?.apparent ?: 0.0,
            humidity = cur?.humidity ?: 0,
            precipitation = cur?.precipitation ?: 0.0,
            weatherCode = cur?.weatherCode ?: 0,
            isDay = (cur?.isDay ?: 1) == 1,
            cloudCover = cur?.cloudCover ?: 0,
            pressure = cur?.pressure ?: 0.0,
            windSpeed = cur?.windSpeed ?: 0.0,
            windDirection = cur?.windDirection ?: 0,
            windGust = cur?.windGust ?: 0.0,
            dewPoint = hourly?.dewPoint?.getOrNull(curHourIndex),
            // hourly visibility is in meters; converted to km
            visibility = hourly?.visibility?.getOrNull(curHourIndex)?.let { it / 1000.0 },
            uvIndex = hourly?.uvIndex?.getOrNull(curHourIndex),
        )

        // Hourly points start at the current hour, or at the first entry if it isn't found.
        val hoursStart = curHourIndex.coerceAtLeast(0)

        val hours = ArrayList<HourlyPoint>()
        if (hourly != null) {
            for (h in hoursStart until hourly.time.size) {
                // The cap counts points actually added, so hours skipped for a missing temperature
                // do not use up any of the 48 slots.
                if (hours.size >= 48) break
                val t = hourly.time[h]
                // hours without a temperature are skipped
                val temp = hourly.temperature.getOrNull(h) ?: continue
                hours.add(
                    HourlyPoint(
                        time = t,
                        temperature = temp,
                        precipitationProbability = hourly.precipProb.getOrNull(h) ?: 0,
                        weatherCode = hourly.weatherCode.getOrNull(h) ?: 0,
                        isDay = (hourly.isDay.getOrNull(h) ?: 1) == 1,
                    )
                )
            }
        }

        // Hourly weather code + temperature by day and hour.
        // Key: yyyyMMdd, inner key: hour of day 0..23.
        val hourlyByDay = HashMap<String, HashMap<Int, Pair<Int, Double?>>>()
        if (hourly != null) {
            hourly.time.forEachIndexed { i, t ->
                // format: "yyyy-MM-ddTHH:mm"
                if (t.length >= 16) {
                    val dayKey = t.substring(0, 10).replace("-", "") // yyyyMMdd
                    // Characters 11 and 12 are the hour, so "T08:00" gives 8. Entries with no
                    // weather code are left out, so their lookups later yield null, while a
                    // missing temperature is kept as null.
                    val hour = t.substring(11, 13).toIntOrNull() ?: return@forEachIndexed
                    val code = hourly.weatherCode.getOrNull(i) ?: return@forEachIndexed
                    // If a day and hour appear twice, the later entry overwrites the earlier one.
                    hourlyByDay.getOrPut(dayKey) { HashMap() }[hour] = code to hourly.temperature.getOrNull(i)
                }
            }
        }

        val days = ArrayList<DailyPoint>()
        if (daily != null) {
            for (i in daily.time.indices) {
                if (days.size >= 17) break
                // The label uses the same yyyyMMdd form as the hourly day key, so the lookups at
                // hours 8 and 20 below find the matching day.
                val label = daily.time[i].replace("-", "") // yyyyMMdd
                // days without a high or low temperature are skipped
                days.add(
                    DailyPoint(
                        date = label,
                        weatherCode = daily.weatherCode.getOrNull(i) ?: 0,
                        tempMax = daily.tempMax.getOrNull(i) ?: continue,
                        tempMin = daily.tempMin.getOrNull(i) ?: continue,
                        precipitationProbability = daily.precipProb.getOrNull(i) ?: 0,
                        sunrise = daily.sunrise.getOrNull(i).orEmpty(),
                        sunset = daily.sunset.getOrNull(i).orEmpty(),
                        uvIndex = daily.uvIndex.getOrNull(i),
                        morningCode = hourlyByDay[label]?.get(8)?.first,
                        morningTemp = hourlyByDay[label]?.get(8)?.second,
                        eveningCode = hourlyByDay[label]?.get(20)?.first,
                        eveningTemp = hourlyByDay[label]?.get(20)?.second,
                    )
                )
            }
        }

        // Either list may be empty if its section was missing or every entry was skipped.
        return ForecastData(currentWeather, hours, days)
    }
}
