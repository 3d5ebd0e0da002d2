/*
 * The "hourly" section of an Open-Meteo forecast reply: parallel arrays indexed like time.
 */
package com.brireto.shared.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Entries line up by index with time. Besides filling the hourly list, the entry for the current
 * hour supplies dew point, visibility and UV index to the current conditions, as
 * OpenMeteoClientTest checks: 12000.0 visibility there becomes 12.0.
 */
@Serializable
data class OmHourly(
    val time: List<String> = emptyList(),
    @SerialName("temperature_2m") val temperature: List<Double?> = emptyList(),
    @SerialName("precipitation_probability") val precipProb: List<Int?> = emptyList(),
    @SerialName("weather_code") val weatherCode: List<Int?> = emptyList(),
    @SerialName("is_day") val isDay: List<Int?> = emptyList(),
    @SerialName("dew_point_2m") val dewPoint: List<Double?> = emptyList(),
    val visibility: List<Double?> = emptyList(),
    @SerialName("uv_index") val uvIndex: List<Double?> = emptyList(),
)
