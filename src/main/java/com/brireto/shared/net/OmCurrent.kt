/*
 * The "current" section of an Open-Meteo forecast reply, under the API's variable names.
 */
package com.brireto.shared.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply without a "current" section, or one lacking any variable,
 * still decodes; in OpenMeteoClientTest an empty object yields an empty time. The serial names are
 * the API's variable names, and the properties carry shorter names for the rest of the code.
 */
@Serializable
data class OmCurrent(
    val time: String = "",
    @SerialName("temperature_2m") val temperature: Double? = null,
    @SerialName("apparent_temperature") val apparent: Double? = null,
    @SerialName("relative_humidity_2m") val humidity: Int? = null,
    val precipitation: Double? = null,
    @SerialName("weather_code") val weatherCode: Int? = null,
    @SerialName("is_day") val isDay: Int? = null,
    @SerialName("cloud_cover") val cloudCover: Int? = null,
    @SerialName("pressure_msl") val pressure: Double? = null,
    @SerialName("wind_speed_10m") val windSpeed: Double? = null,
    @SerialName("wind_direction_10m") val windDirection: Int? = null,
    @SerialName("wind_gusts_10m") val windGust: Double? = null,
)
