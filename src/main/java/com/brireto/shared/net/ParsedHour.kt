package com.brireto.shared.net

/** One usable NMC hourly entry, its time in epoch minutes (UTC), before resampling. */
internal data class ParsedHour(
    val minute: Long,
    val temp: Double,
    val code: Int,
    val precip: Double,
    val visibility: Double,
    val cloud: Double,
)
