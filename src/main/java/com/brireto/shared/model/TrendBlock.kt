/*
 * Serializable holder for trend points, a note, and an optional error.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

/**
 * Defaults let payloads missing these fields still decode.
 */
@Serializable
data class TrendBlock(
    val points: List<TrendPoint> = emptyList(),
    val note: String = "趋势数据，非精确预报",
    val error: String? = null,
)
