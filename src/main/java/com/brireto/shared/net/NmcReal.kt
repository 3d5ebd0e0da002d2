/*
 * Holds one decoded real-time observation; because every property has a default, absent JSON keys
 * decode without error.
 */
package com.brireto.shared.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NmcReal(
    @SerialName("publish_time")
    val publishTime: String = "",
    val weather: NmcWeather? = null,
    val wind: NmcWind? = null,
    val sunriseSunset: NmcSun? = null,
)
