/*
 * Serializable per-date trend entry; each measurement is nullable and defaults to null when
 * absent.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class TrendPoint(
    val date: String,
    val tempMax: Double? = null,
    val tempMin: Double? = null,
    val anomaly: Double? = null,
    val precipProbability: Int? = null,
)
