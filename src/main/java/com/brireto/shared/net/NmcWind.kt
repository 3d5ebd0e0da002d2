/*
 * Holds a decoded wind reading; absent fields fall back to empty or null.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

@Serializable
data class NmcWind(
    val direct: String = "",
    val degree: Double? = null,
    val power: String = "",
    val speed: Double? = null
)
