/*
 * The "hourly" section of an Open-Meteo air-quality reply; a pollutant the reply lacks stays null.
 */
package com.brireto.shared.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AqHourly(
    val time: List<String> = emptyList(),
    @SerialName("pm2_5") val pm25: List<Double?>? = null,
    val pm10: List<Double?>? = null,
    @SerialName("sulphur_dioxide") val so2: List<Double?>? = null,
    @SerialName("nitrogen_dioxide") val no2: List<Double?>? = null,
    val ozone: List<Double?>? = null,
    @SerialName("carbon_monoxide") val co: List<Double?>? = null,
)
