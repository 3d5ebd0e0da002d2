package com.brireto.shared.net

import com.brireto.shared.model.AirQuality
import com.brireto.shared.model.CurrentWeather
import com.brireto.shared.model.DailyPoint

/**
 * NMC 返回体：实况 + 日预报（按日期）+ 空气质量 + 发布时间。
 */
data class NmcSnapshot(
    val current: CurrentWeather?,
    val daily: Map<String, DailyPoint>,
    val air: AirQuality?,
    val publishTime: String,
)
