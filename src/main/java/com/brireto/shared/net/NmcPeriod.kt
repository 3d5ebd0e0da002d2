/*
 * Serializable period holding optional weather and wind, each decoded as null when its key is
 * absent.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

@Serializable
internal data class NmcPeriod(
    val weather: NmcWeather? = null,
    val wind: NmcWind? = null,
)
