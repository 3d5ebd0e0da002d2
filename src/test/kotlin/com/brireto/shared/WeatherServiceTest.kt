/*
 * Checks that WeatherService.load merges the NMC city reply and the hourly reply into one bundle,
 * and that a missing part becomes a note or an exception.
 */
package com.brireto.shared

import com.brireto.shared.data.WeatherService
import com.brireto.shared.model.DEFAULT_PLACE
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class WeatherServiceTest {
    @Test
    fun loadMergesCityAndHourlyData() = runBlocking {
        val bundle = WeatherService(mockClient("/rest/weather" to NMC_WEATHER, "/rest/hourly" to nmcHourly()))
            .load(DEFAULT_PLACE, includeAir = true)
        assertEquals(DEFAULT_PLACE, bundle.place)
        assertEquals(-2.5, bundle.current!!.temperature)
        // The first hourly point fills in visibility and cloud cover.
        assertEquals(20.0 to 30, bundle.current!!.visibility to bundle.current!!.cloudCover)
        assertEquals(48, bundle.hourly.size)
        assertEquals(listOf("20261226"), bundle.daily.map { it.date })
        assertEquals(88, bundle.air!!.aqi)
        assertEquals(emptyList(), bundle.notes)
    }

    @Test
    fun missingPartsBecomeNotesOrErrors() = runBlocking {
        val noHourly = WeatherService(mockClient("/rest/weather" to NMC_WEATHER)).load(DEFAULT_PLACE, includeAir = false)
        // includeAir false leaves air null even though the reply has air data.
        assertNull(noHourly.air)
        assertEquals(listOf("逐小时预报暂不可用"), noHourly.notes)
        // Without hourly data, visibility stays unset because it is taken from the first hourly
        // point.
        assertNull(noHourly.current!!.visibility)
        val refused = WeatherService(mockClient())
        assertEquals("中央气象台数据暂不可用", assertFailsWith<IllegalStateException> { refused.load(DEFAULT_PLACE, true) }.message)
        // An empty nmcCode also throws IllegalStateException.
        assertFailsWith<IllegalStateException> { refused.load(DEFAULT_PLACE.copy(nmcCode = ""), true) }
        Unit
    }
}
