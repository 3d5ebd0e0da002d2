/*
 * One place in a geocoding reply; the region names may be absent.
 */
package com.brireto.shared.data

import kotlinx.serialization.Serializable

@Serializable
data class GeoResult(
    val id: Long,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val admin1: String? = null,
    val admin2: String? = null,
    val timezone: String = "Asia/Shanghai",
)
