/*
 * Converts NMC response models into the app's CurrentWeather, DailyPoint and AirQuality types, and
 * handles its time strings. Sentinel readings at or beyond ±9999 are turned into defaults through
 * valid(). A missing temperature drops the whole record by returning null.
 */
package com.brireto.shared.net

import com.brireto.shared.model.AirQuality
import com.brireto.shared.model.CurrentWeather
import com.brireto.shared.model.DailyPoint
import com.brireto.shared.util.Dates
import com.brireto.shared.util.PlatformClock

/** "yyyy MM/dd HH:mm" (UTC+8) ➜ epoch minutes (UTC). */
internal fun parseNmcTime(text: String): Long? {
    // Splitting on space, slash and colon gives year, month, day, hour and minute; fewer parts or
    // any non-numeric part returns null.
    val p = text.split(' ', '/', ':')
    if (p.size < 5) return null
    val y = p[0].toIntOrNull() ?: return null
    val mo = p[1].toIntOrNull() ?: return null
    val d = p[2].toIntOrNull() ?: return null
    val h = p[3].toIntOrNull() ?: return null
    val mi = p[4].toIntOrNull() ?: return null
    val day = Dates.epochDay(y, mo, d)
    // For 08:00 local time, the 480 hour minutes cancel the 480-minute offset, giving midnight UTC
    // of the same epoch day.
    return day * 1440L + h * 60L + mi - 8 * 60 // UTC+8 ➜ UTC, minute precision
}

internal fun isoFromMinutes(localMinutes: Long): String {
    // floor division so negative minutes land on the previous day
    val day = if (localMinutes >= 0L) localMinutes / 1440L else (localMinutes - 1439L) / 1440L
    val minute = (localMinutes - day * 1440L).toInt()
    val ds = Dates.fromEpochDay(day)
    val h = minute / 60
    val mi = minute % 60
    // Dates.fromEpochDay is sliced as an eight-character year, month and day string and rejoined
    // with hyphens.
    return "${ds.substring(0, 4)}-${ds.substring(4, 6)}-${ds.substring(6, 8)}T${Dates.pad(h, 2)}:${Dates.pad(mi, 2)}"
}

private fun Double?.valid(): Double? = if (this != null && !(this >= 9999.0) && !(this <= -9999.0)) this else null

private fun CurrentWeather?.orFallback(fallback: CurrentWeather): CurrentWeather = this ?: fallback

internal fun NmcReal.toCurrent(): CurrentWeather? {
    val w = weather ?: return null
    // Without a parsable temperature the reading is dropped rather than defaulted.
    val temp = w.temperature?.content?.toDoubleOrNull() ?: return null
    val windSpd = wind?.speed
    val windDir = wind?.degree
    return CurrentWeather(
        time = publish_time.replace(" ", "T"),
        temperature = temp,
        apparentTemperature = w.feelst.valid() ?: temp,
        humidity = w.humidity.valid()?.toInt() ?: 0,
        precipitation = w.rain.valid() ?: 0.0,
        weatherCode = nmcIconToWmo(w.img),
        isDay = isDaytime(sunriseSunset),
        cloudCover = 0,
        pressure = w.airpressure.valid() ?: 0.0,
        windSpeed = (windSpd.valid() ?: 0.0) * 3.6, // m/s ➜ km/h
        windDirection = windDir.valid()?.toInt() ?: 0,
        uvIndex = 0.0,
    )
}

private fun isDaytime(sun: NmcSun?): Boolean {
    if (sun == null || sun.sunrise.isBlank() || sun.sunset.isBlank()) return true
    // Only hours are compared; an unparsable clock, sunrise or sunset falls back to 12, 6 or 18.
    val nowH = PlatformClock.localHm(PlatformClock.nowMillis()).take(2).toIntOrNull() ?: 12
    val rise = sun.sunrise.substringAfter(' ').take(2).toIntOrNull() ?: 6
    val set = sun.sunset.substringAfter(' ').take(2).toIntOrNull() ?: 18
    // The range is inclusive, so with a sunset hour of 18 the whole 18:xx hour still counts as
    // day.
    return nowH in rise..set
}

internal fun NmcDay.toDaily(): DailyPoint? {
    // Skip days whose temperatures carry the 9999 placeholder.
    val max = day?.weather?.temperature?.content?.toDoubleOrNull() ?: return null
    val min = night?.weather?.temperature?.content?.toDoubleOrNull() ?: return null
    if (max >= 9999 || min >= 9999) return null
    val codeA = nmcIconToWmo(day?.weather?.img ?: "")
    val codeB = nmcIconToWmo(night?.weather?.img ?: "")
    return DailyPoint(
        date = date.replace("-", ""),
        weatherCode = codeA,
        tempMax = max,
        tempMin = min,
        precipProbability = 0,
        codeDay = codeA,
        codeNight = codeB,
        tempDay = max,
        tempNight = min,
        precipMax = precipitation,
    )
}

internal fun NmcAir.toAirQuality(): AirQuality? = aqi?.let {
    // A null aqi yields null; otherwise the AQI and its text label pass through unchanged.
    AirQuality(aqi = it, level = text)
}

/**
 * NMC weather icon code ➜ WMO weather code; unknown or unparsable codes map to 3.
 */
fun nmcIconToWmo(icon: String): Int = when (icon.toIntOrNull() ?: 99) {
    0 -> 0
    1 -> 2
    2 -> 3
    3 -> 80
    4 -> 95
    5 -> 96
    6 -> 68
    7 -> 61
    8 -> 63
    9, 10, 11, 12 -> 65
    13 -> 85
    14 -> 71
    15 -> 73
    16, 17 -> 75
    18 -> 45
    19 -> 66
    20 -> 45
    21 -> 61
    22 -> 63
    23, 24, 25 -> 65
    26 -> 71
    27 -> 73
    28 -> 75
    29, 30, 31 -> 45
    53 -> 45
    else -> 3
}
