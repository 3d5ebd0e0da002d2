/*
 * Weather reading decoded by kotlinx.serialization, where absent keys fall back to null numbers or
 * empty strings.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * temperature stays a raw JsonPrimitive, so a JSON number or string both decode.
 */
@Serializable
data class NmcWeather(
    val temperature: JsonPrimitive? = null,
    val humidity: Double? = null,
    val airpressure: Double? = null,
    val rain: Double? = null,
    val info: String = "",
    val img: String = "",
    val feelst: Double? = null,
)
