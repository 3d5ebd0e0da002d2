/*
 * Checks AirQualityClient.load against a canned Open-Meteo air-quality reply and an empty one.
 */
package com.brireto.shared

import com.brireto.shared.model.DEFAULT_PLACE
import com.brireto.shared.net.AirQualityClient
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class AirQualityClientTest {
    @Test
    fun loadAveragesHoursUpToNowAndFallsBackToCurrent() = runBlocking {
        val body = """{"current":{"time":"2026-12-25T10:00","pm2_5":99.0,"pm10":80.0,"us_aqi":70},
         "hourly":{"time":["2026-12-25T09:00","2026-12-25T10:00","2026-12-25T11:00"],
          "pm2_5":[40.0,60.0,500.0],"pm10":[null,null,null]}}"""
        // PM2.5 averages the 09:00 and 10:00 hours, so 40 and 60 give 50. All of PM10's hourly
        // values are null, so the current reading of 80 is used instead.
        val air = AirQualityClient(mockClient("/v1/air-quality" to body)).load(DEFAULT_PLACE)!!
        assertEquals(50.0 to 80.0, air.pm25 to air.pm10) // 11:00 lies after the current reading
        assertEquals(listOf<Any?>(69, "良", "PM2.5", 70), listOf(air.aqi, air.level, air.primary, air.usAqi))
        // A reply with no sections gives null, not an empty summary.
        assertNull(AirQualityClient(mockClient("/v1/air-quality" to "{}")).load(DEFAULT_PLACE))
    }
}
