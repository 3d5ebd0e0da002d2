/*
 * Holds one hourly forecast entry that kotlinx.serialization can encode and decode; only time and
 * temperature have no default.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when fields are absent, and the nullable measurements stay null
 * rather than zero.
 */
@Serializable
data class HourlyPoint(
    val time: String,
    val temperature: Double,
    val precipitationProbability: Int = 0,
    val weatherCode: Int = 0,
    val isDay: Boolean = true,
    val precipitationMm: Double? = null,
    val visibilityKm: Double? = null,
    val cloudCoverPct: Int? = null,
)
