/*
 * The "current" section of an Open-Meteo air-quality reply, under the API's variable names.
 */
package com.brireto.shared.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AqCurrent(
    val time: String = "",
    @SerialName("pm2_5") val pm25: Double? = null,
    val pm10: Double? = null,
    @SerialName("sulphur_dioxide") val so2: Double? = null,
    @SerialName("nitrogen_dioxide") val no2: Double? = null,
    val ozone: Double? = null,
    @SerialName("carbon_monoxide") val co: Double? = null,
    @SerialName("us_aqi") val usAqi: Int? = null,
)
