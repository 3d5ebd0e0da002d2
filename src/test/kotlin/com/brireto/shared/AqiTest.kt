/*
 * Fixes the results of Aqi.compute and Aqi.levelText with worked inputs.
 */
package com.brireto.shared

import com.brireto.shared.data.Aqi
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class AqiTest {
    @Test
    fun computeTakesTheLargestSubIndexAndItsLevel() {
        // CO at 3600 gives the largest sub-index, 90, ahead of PM2.5 at 55 and PM10 at 50, so CO
        // is primary; usAqi passes through unchanged.
        val air = Aqi.compute(pm25 = 55.0, pm10 = 50.0, so2 = null, no2 = null, o3 = null, co = 3600.0, usAqi = 120)!!
        assertEquals(listOf<Any?>(90, "良", "CO", 120), listOf(air.aqi, air.level, air.primary, air.usAqi))
        assertNull(Aqi.compute(30.0, null, null, null, null, null)!!.primary) // no primary at AQI 50 or below
        // An ozone value of 900 gives the top value, 500.
        assertEquals(500, Aqi.compute(null, null, null, null, 900.0, null)!!.aqi)
        assertNull(Aqi.compute(null, null, null, null, null, null))
        // 100 is the top of one level and 101 starts the next; null gives the unknown label.
        assertEquals(listOf("良", "轻度污染", "严重污染", "未知"), listOf(100, 101, 301, null).map(Aqi::levelText))
    }
}
