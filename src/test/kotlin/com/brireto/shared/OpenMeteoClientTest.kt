/*
 * Feeds OpenMeteoClient.forecast a canned forecast reply and an empty one. The canned reply shows
 * three things. Current conditions borrow dew point, visibility and UV from the hourly slot of the
 * current hour. Hours without a temperature, and days without a high, are dropped. Each day's
 * morning and evening come from its 08:00 and 20:00 hours.
 */
package com.brireto.shared

import com.brireto.shared.model.DEFAULT_PLACE
import com.brireto.shared.net.OpenMeteoClient
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class OpenMeteoClientTest {
    private val body = """{
     "current":{"time":"2026-12-25T14:45","temperature_2m":4.5,"weather_code":3,"is_day":1},
     "hourly":{"time":["2026-12-25T08:00","2026-12-25T14:00","2026-12-25T15:00","2026-12-25T20:00"],
      "temperature_2m":[1.0,5.0,null,3.0],"weather_code":[2,3,61,0],"precipitation_probability":[10,20,30,40],
      "is_day":[1,1,1,0],"dew_point_2m":[0,-4.0,0,0],"visibility":[0,12000.0,0,0],"uv_index":[0,2.5,0,0]},
     "daily":{"time":["2026-12-25","2026-12-26"],"weather_code":[3,0],"temperature_2m_max":[6.0,null],
      "temperature_2m_min":[-1.0,0.0],"precipitation_probability_max":[20,0],"uv_index_max":[3.0,1.0]}}"""

    @Test
    fun forecastStartsAtTheCurrentHourAndFillsDays() = runBlocking {
        val data = OpenMeteoClient(mockClient("/v1/forecast" to body)).forecast(DEFAULT_PLACE)
        val current = data.current
        // 14:45 falls in the 14:00 slot, which supplies dew point −4.0, UV 2.5 and a visibility of
        // 12000 that becomes 12.0.
        assertEquals(listOf<Any?>("2026-12-25T14:45", 4.5, -4.0, 12.0, 2.5),
            listOf(current.time, current.temperature, current.dewPoint, current.visibility, current.uvIndex))
        // Hours before the current one and hours without a temperature are left out.
        assertEquals(listOf("2026-12-25T14:00", "2026-12-25T20:00"), data.hourly.map { it.time })
        // The probabilities follow the kept hours, 14:00 and 20:00.
        assertEquals(listOf(20, 40), data.hourly.map { it.precipitationProbability })
        // The day without a high is left out; the others get 08:00 and 20:00 from the hourly data.
        val day = data.daily.single()
        // 08:00 gives code 2 and 1.0, and 20:00 gives code 0 and 3.0.
        assertEquals(listOf<Any?>("20261225", 6.0, 2, 1.0, 0, 3.0),
            listOf(day.date, day.tempMax, day.morningCode, day.morningTemp, day.eveningCode, day.eveningTemp))
    }

    @Test
    fun missingSectionsGiveDefaults() = runBlocking {
        val data = OpenMeteoClient(mockClient("/v1/forecast" to "{}")).forecast(DEFAULT_PLACE)
        // Without a current section the temperature falls back to 0.0 and isDay to true, while dew
        // point stays null.
        assertEquals(listOf<Any?>("", 0.0, true, null), listOf(data.current.time, data.current.temperature, data.current.isDay, data.current.dewPoint))
        assertEquals(0, data.hourly.size + data.daily.size)
    }
}
