/*
 * Checks Dates arithmetic across month, year, leap-day and epoch boundaries.
 */
package com.brireto.shared

import com.brireto.shared.util.Dates
import kotlin.test.Test
import kotlin.test.assertEquals

class DatesTest {
    @Test
    fun datesRollOverMonthsAndYears() {
        assertEquals("20270110", Dates.addDays("20261225", 16))
        assertEquals("20240229", Dates.addDays("20240228", 1))
        // The index 2026*12+11+2 gives year 2027 with remainder 1, which is month 2.
        assertEquals(2027 to 2, Dates.addMonths(2026, 12, 2))
        assertEquals("19691231", Dates.fromEpochDay(Dates.epochDay(1970, 1, 1) - 1))
    }
}
