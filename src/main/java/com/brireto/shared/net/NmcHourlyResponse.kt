/*
 * Decoded reply of the NMC hourly endpoint: data.hourly holds the hourly entries.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

@Serializable
internal data class NmcHourlyResponse(val data: NmcHourlyData? = null)

@Serializable
internal data class NmcHourlyData(val hourly: List<NmcHourPoint> = emptyList())
