/*
 * Serializable air-quality summary: the AQI with its level label, the pollutant concentrations
 * (μg/m3), the primary pollutant and the US AQI where the source gives one.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class AirQuality(
    val aqi: Int? = null,
    val level: String = "",
    val pm25: Double? = null,
    val pm10: Double? = null,
    val o3: Double? = null,
    val no2: Double? = null,
    val so2: Double? = null,
    val co: Double? = null,
    val primary: String? = null,
    val usAqi: Int? = null,
)
