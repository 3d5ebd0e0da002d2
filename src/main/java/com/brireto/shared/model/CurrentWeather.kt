/*
 * Holds one snapshot of current weather readings as an immutable, serializable data class with no
 * behaviour of its own.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits keys;
 * dewPoint, visibility and uvIndex are then null rather than zero.
 */
@Serializable
data class CurrentWeather(
    val time: String = "",
    val temperature: Double = 0.0,
    val apparentTemperature: Double = 0.0,
    val humidity: Int = 0,
    val precipitation: Double = 0.0,
    val weatherCode: Int = 0,
    val isDay: Boolean = true,
    val cloudCover: Int = 0,
    val pressure: Double = 0.0,
    val windSpeed: Double = 0.0,
    val windDirection: Int = 0,
    val windGust: Double = 0.0,
    val dewPoint: Double? = null,
    val visibility: Double? = null,
    val uvIndex: Double? = null,
)
