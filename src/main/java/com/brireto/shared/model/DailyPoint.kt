/*
 * Holds one day's forecast as a serializable record; decoding requires date, tempMax and tempMin,
 * while every other field falls back to its default when absent.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

/**
 * A missing weatherCode decodes as 0, so it cannot be told apart from an explicit 0.
 */
@Serializable
data class DailyPoint(
    val date: String,
    val weatherCode: Int = 0,
    val tempMax: Double,
    val tempMin: Double,
    val precipitationProbability: Int = 0,
    val sunrise: String = "",
    val sunset: String = "",
    val uvIndex: Double? = null,
    val morningCode: Int? = null,
    val eveningCode: Int? = null,
    val morningTemp: Double? = null,
    val eveningTemp: Double? = null,
    val precipitationMm: Double? = null,
)
