/*
 * Tests NmcClient against the canned NMC_WEATHER and nmcHourly bodies. It covers the mapping of
 * current, daily and air data, the resampling of hourly points onto a 48-hour grid, and the null
 * results when answers are missing or too short. nmcHourly's times are relative to the current
 * China hour, so the hourly checks do not depend on when the test runs.
 */
package com.brireto.shared

import com.brireto.shared.net.NmcClient
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class NmcClientTest {
    private val client = NmcClient(mockClient("/rest/weather" to NMC_WEATHER, "/rest/hourly" to nmcHourly()))

    @Test
    fun loadMapsCurrentDailyAndAirAndDropsNoValueReadings() = runBlocking {
        val snapshot = client.load("Wqsps")!!
        val current = snapshot.current!!
        assertEquals(-2.5, current.temperature)
        assertEquals(-2.5, current.apparentTemperature) // feelst 9999 is no value
        assertEquals(61, current.weatherCode) // icon 7 is rain
        assertEquals(7.2, current.windSpeed, 1e-9) // 2 m/s in km/h
        assertEquals(listOf("20261226"), snapshot.daily.keys.toList()) // the 9999 day is dropped
        val day = snapshot.daily.getValue("20261226")
        // Morning comes from the day half and evening from the night half: icons 1 and 0 become
        // codes 2 and 0.
        assertEquals(listOf(2, 0, 5.0, -6.0), listOf(day.morningCode, day.eveningCode, day.tempMax, day.tempMin))
        assertEquals(88 to "良", snapshot.air!!.aqi to snapshot.air!!.level)
    }

    @Test
    fun loadHourlyParsesChinaTimeAndInterpolatesOntoTheHourGrid() = runBlocking {
        val hours = client.loadHourly("Wqsps")!!
        assertEquals(48, hours.size)
        assertEquals(chinaHour(0, "yyyy-MM-dd'T'HH:mm"), hours[0].time)
        // 10 °C at hour 0 and 14 °C at hour 2 give 12 at hour 1 by interpolation. After the last
        // point the value holds at 14 through hour 47.
        assertEquals(listOf(10.0, 12.0, 14.0, 14.0), listOf(hours[0], hours[1], hours[2], hours[47]).map { it.temperature })
        assertEquals(listOf(3, 61), listOf(hours[0].weatherCode, hours[1].weatherCode)) // nearer neighbour from t = 0.5
        // Visibility is 20 at hour 0 and 8 at hour 2, the raw point values.
        assertEquals(listOf(20.0, 8.0), listOf(hours[0].visibilityKm, hours[2].visibilityKm))
    }

    @Test
    fun missingOrTooFewAnswersGiveNull() = runBlocking {
        val requests = mutableListOf<String>()
        val refused = NmcClient(mockClient(requests = requests))
        assertNull(refused.load("Nope"))
        assertNull(refused.loadHourly("Nope"))
        // The refused load and loadHourly each send one request and get 404.
        assertEquals(2, requests.size)
        assertNull(refused.load(" "))
        assertEquals(2, requests.size) // a blank code sends nothing
        // Only the first entry has a temperature, which is too few points to resample, so
        // loadHourly gives null.
        val oneHour = """{"data":{"hourly":[{"time":"2026 12/25 08:00","code":"0","temperature":1},{"time":"2026 12/25 09:00","code":"0"}]}}"""
        assertNull(NmcClient(mockClient("/rest/hourly" to oneHour)).loadHourly("Wqsps"))
        // Only the refused client records into requests, and each URL it sent carries the station
        // code.
        assertTrue(requests.all { "stationid=Nope" in it })
    }
}
