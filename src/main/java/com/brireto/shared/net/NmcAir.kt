/*
 * Air-quality JSON payload, with the key "forecasttime" mapped to forecastTime; defaults let
 * absent keys decode.
 */
package com.brireto.shared.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NmcAir(
    val aqi: Int? = null,
    val text: String = "",
    @SerialName("forecasttime") val forecastTime: String = "",
)
