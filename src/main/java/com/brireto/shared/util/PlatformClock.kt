/*
 * Wall clock for the shared code. Calendar dates and clock times are given in China time (UTC+8),
 * the zone the NMC data is published in.
 */
package com.brireto.shared.util

object PlatformClock {
    private const val OFFSET_MILLIS = 8 * 3_600_000L

    fun nowMillis(): Long = System.currentTimeMillis()

    /** Today's date in UTC+8 as "yyyyMMdd". */
    fun today(): String = Dates.fromEpochDay(Math.floorDiv(nowMillis() + OFFSET_MILLIS, 86_400_000L))

    /** The UTC+8 clock time of [millis] as "HH:mm". */
    fun localHm(millis: Long): String {
        val minute = Math.floorMod(Math.floorDiv(millis + OFFSET_MILLIS, 60_000L), 1440L).toInt()
        return "${Dates.pad(minute / 60, 2)}:${Dates.pad(minute % 60, 2)}"
    }
}
