/*
 * Serializable record pairing a date string with optional day and night periods and precipitation.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field.
 */
@Serializable
internal data class NmcDay(
    val date: String = "",
    val day: NmcPeriod? = null,
    val night: NmcPeriod? = null,
    val precipitation: Double? = null,
)
