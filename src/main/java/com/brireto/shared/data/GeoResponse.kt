/*
 * A serialized geocoding reply; a missing results field gives an empty list.
 */
package com.brireto.shared.data

import kotlinx.serialization.Serializable

@Serializable
data class GeoResponse(
    val results: List<GeoResult> = emptyList(),
)
