/*
 * The "daily" section of an Open-Meteo forecast reply: parallel arrays indexed like time.
 */
package com.brireto.shared.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each list is read by the same index as time, so entry i of tempMax belongs to day time[i].
 * Values are nullable so one missing reading doesn't fail the decode; OpenMeteoClientTest shows a
 * day whose high is null being left out.
 */
@Serializable
data class OmDaily(
    val time: List<String> = emptyList(),
    @SerialName("weather_code") val weatherCode: List<Int?> = emptyList(),
    @SerialName("temperature_2m_max") val tempMax: List<Double?> = emptyList(),
    @SerialName("temperature_2m_min") val tempMin: List<Double?> = emptyList(),
    @SerialName("precipitation_probability_max") val precipProb: List<Int?> = emptyList(),
    val sunrise: List<String?> = emptyList(),
    val sunset: List<String?> = emptyList(),
    @SerialName("uv_index_max") val uvIndex: List<Double?> = emptyList(),
)
