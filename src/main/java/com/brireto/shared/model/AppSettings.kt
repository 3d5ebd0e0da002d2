/*
 * Holds the app's settings as one serializable value whose defaults list a single default place
 * and select it by id.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input fall back to these defaults, so older stored settings still
 * decode.
 */
@Serializable
data class AppSettings(
    val cities: List<Place> = listOf(DEFAULT_PLACE),
    val selectedId: String = DEFAULT_PLACE.id,
    val mode: DataMode = DataMode.LOCAL,
    val serverUrl: String = "https://weather-server.example",
    val theme: ThemeMode = ThemeMode.SYSTEM,
    val tempUnit: TempUnit = TempUnit.C,
    val windUnit: WindUnit = WindUnit.KMH,
    val hour24: Boolean = true,
    val aqiEnabled: Boolean = true,
)
