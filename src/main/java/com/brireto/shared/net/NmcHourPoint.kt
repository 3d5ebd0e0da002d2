/*
 * Models one hourly weather data point as a serializable value with time, condition text and code,
 * plus optional numeric readings.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys absent from the input decode to an empty string or null
 * instead of failing.
 */
@Serializable
data class NmcHourPoint(
    val time: String = "",
    val text: String = "",
    val code: String = "",
    val temperature: Double? = null,
    val precipitation: Double? = null,
    val humidity: Double? = null,
    val windDirectionDegree: Double? = null,
    val windSpeed: Double? = null,
    val pressure: Double? = null,
    val visibility: Double? = null,
    val totalCloudCover: Double? = null,
)
