/*
 * Fetches air-quality data for a place from the Open-Meteo air-quality API and turns it into one
 * AirQuality. Each pollutant is the mean of up to 24 hourly readings ending at the current
 * reading's time, or the current reading when no hourly value is usable, and these go with the
 * API's US AQI to Aqi.compute.
 */
package com.brireto.shared.net

import com.brireto.shared.data.Aqi
import com.brireto.shared.model.AirQuality
import com.brireto.shared.model.Place
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class AirQualityClient(private val http: HttpClient) {
    suspend fun load(place: Place): AirQuality? {
        val res: AqResponse = http.get("https://air-quality-api.open-meteo.com/v1/air-quality") {
            parameter("latitude", place.lat)
            parameter("longitude", place.lon)
            parameter("timezone", "auto")
            // One past day gives the hourly series enough history for a full 24-hour window even
            // early in the day.
            parameter("past_days", 1)
            parameter("forecast_days", 1)
            parameter("current", "pm10,pm2_5,carbon_monoxide,nitrogen_dioxide,sulphur_dioxide,ozone,us_aqi")
            parameter("hourly", "pm10,pm2_5,carbon_monoxide,nitrogen_dioxide,sulphur_dioxide,ozone")
        }.body()

        val current = res.current
        val hourly = res.hourly
        // end is the current reading's time; fall back to the last hourly timestamp.
        val end = current?.time ?: hourly?.time?.lastOrNull().orEmpty()
        // Timestamps compare as strings, so idx counts hourly entries at or before end; with 39
        // such entries the window is indices 15 to 38.
        val idx = hourly?.time?.count { it <= end } ?: 0

        // Averages the non-null values of up to 24 hours ending at idx.
        fun mean(arr: List<Double?>?): Double? {
            // With no entries at or before end, mean returns null, so each pollutant falls back to
            // its current reading.
            if (idx <= 0) return null
            val start = maxOf(0, idx - 24)
            return arr?.subList(start, idx)?.filterNotNull()?.takeIf { it.isNotEmpty() }?.let { it.sum() / it.size }
        }

        val pm25 = mean(hourly?.pm25) ?: current?.pm25
        val pm10 = mean(hourly?.pm10) ?: current?.pm10
        val so2 = mean(hourly?.so2) ?: current?.so2
        val no2 = mean(hourly?.no2) ?: current?.no2
        val ozone = mean(hourly?.ozone) ?: current?.ozone
        val co = mean(hourly?.co) ?: current?.co

        return Aqi.compute(
            pm25, pm10, so2, no2,
            ozone, co, current?.usAqi,
        )
    }
}
