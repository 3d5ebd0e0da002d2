/*
 * Serializable response holding optional current and hourly parts.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

/**
 * Null defaults let JSON omit either field without decoding failing.
 */
@Serializable
data class AqResponse(val current: AqCurrent? = null, val hourly: AqHourly? = null)
