/*
 * Serializable weather snapshot for one place; only generatedAt, source and place are required,
 * and every other field has a default.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

/**
 * When decoding, fields missing from the input take these defaults.
 */
@Serializable
data class WeatherBundle(
    val schemaVersion: Int = 1,
    val generatedAt: Long,
    val source: String,
    val place: Place,
    val current: CurrentWeather? = null,
    val hourly: List<HourlyPoint> = emptyList(),
    val daily: List<DailyPoint> = emptyList(),
    val trend: TrendBlock? = null,
    val air: AirQuality? = null,
    val cachedAt: Long? = null,
    val notes: List<String> = emptyList(),
)
