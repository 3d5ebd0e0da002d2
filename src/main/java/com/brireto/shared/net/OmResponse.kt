/*
 * Serializable response whose current, hourly and daily sections each decode to null when missing.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

@Serializable
data class OmResponse(
    val current: OmCurrent? = null,
    val hourly:  OmHourly?  = null,
    val daily:   OmDaily?   = null,
)
