/*
 * Decoded reply envelope; missing msg, code or data keys fall back to their defaults.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

@Serializable
internal data class NmcResponse(
    val msg: String = "",
    val code: Int = 0,
    val data: NmcData? = null,
)
