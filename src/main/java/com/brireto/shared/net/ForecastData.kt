package com.brireto.shared.net

import com.brireto.shared.model.CurrentWeather
import com.brireto.shared.model.DailyPoint
import com.brireto.shared.model.HourlyPoint

/** A forecast bundle: current conditions plus hourly and daily points. */
data class ForecastData(
    val current: CurrentWeather,
    val hourly: List<HourlyPoint>,
    val daily: List<DailyPoint>,
)
