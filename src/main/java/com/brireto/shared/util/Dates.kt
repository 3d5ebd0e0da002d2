/*
 * Calendar arithmetic on "yyyyMMdd" date keys and (year, month) pairs.
 */
package com.brireto.shared.util

import java.time.LocalDate
import java.time.format.DateTimeFormatter

object Dates {
    private val KEY = DateTimeFormatter.BASIC_ISO_DATE

    fun addDays(date: String, days: Int): String = LocalDate.parse(date, KEY).plusDays(days.toLong()).format(KEY)

    /** (year, month) of a "yyyyMMdd" key. */
    fun monthOf(date: String): Pair<Int, Int> = date.substring(0, 4).toInt() to date.substring(4, 6).toInt()

    /** The month [offset] months after (year, month), rolling over the year. */
    fun addMonths(year: Int, month: Int, offset: Int): Pair<Int, Int> {
        val index = year * 12 + (month - 1) + offset
        return Math.floorDiv(index, 12) to Math.floorMod(index, 12) + 1
    }

    fun pad(n: Int, width: Int): String = n.toString().padStart(width, '0')

    /** Days since 1970-01-01. */
    fun epochDay(year: Int, month: Int, day: Int): Long = LocalDate.of(year, month, day).toEpochDay()

    fun fromEpochDay(day: Long): String = LocalDate.ofEpochDay(day).format(KEY)
}
