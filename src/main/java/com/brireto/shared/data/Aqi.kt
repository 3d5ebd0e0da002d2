/*
 * Turns raw pollutant concentrations into an air-quality summary. Each non-null concentration is
 * mapped through iaqiOf onto its sub-index using that pollutant's breakpoint table. The largest
 * sub-index becomes the AQI, and levelText maps it to a category label. The sub-indices are kept
 * in a map whose insertion order decides ties for the primary pollutant.
 */
package com.brireto.shared.data

import com.brireto.shared.model.AirQuality
import kotlin.math.roundToInt

/** 空气质量计算：分段线性 IAQI，
 *  AQI = max(IAQI_pm25, IAQI_pm10, IAQI_no2, IAQI_co, IAQI_so2, IAQI_o3)
 */
object Aqi {
    // 各污染物浓度断点与对应 IAQI。
    private val pm25Bp = doubleArrayOf(0.0, 35.0, 75.0, 115.0, 150.0, 250.0, 350.0, 500.0)
    private val pm10Bp = doubleArrayOf(0.0, 50.0, 150.0, 250.0, 350.0, 420.0, 500.0, 600.0)
    private val so2Bp = doubleArrayOf(0.0, 50.0, 150.0, 475.0, 800.0, 1600.0, 2100.0, 2620.0)
    private val no2Bp = doubleArrayOf(0.0, 40.0, 80.0, 180.0, 280.0, 565.0, 750.0, 940.0)
    private val coBp = doubleArrayOf(0.0, 2.0, 4.0, 14.0, 24.0, 36.0, 48.0, 60.0) // mg/m3
    /**
     * With six breakpoints, O3 only reaches the IAQI segments up to 300, and any value above 800
     * is capped at 500.
     */
    private val o3Bp = doubleArrayOf(0.0, 100.0, 160.0, 215.0, 265.0, 800.0)
    private val iaqiBp = doubleArrayOf(0.0, 50.0, 100.0, 150.0, 200.0, 300.0, 400.0, 500.0)

    /**
     * co 以 μg/m3 输入，内部换算为 mg/m3。
     * 所有污染物均为 null 时返回 null。
     */
    fun compute(
        pm25: Double?, pm10: Double?, so2: Double?, no2: Double?, o3: Double?, co: Double?,
        usAqi: Int? = null,
    ): AirQuality? {
        if (pm25 == null && pm10 == null && so2 == null && no2 == null && o3 == null && co == null) return null
        val levels = linkedMapOf(
            "PM2.5" to iaqiOf(pm25, pm25Bp),
            "PM10" to iaqiOf(pm10, pm10Bp),
            "SO2" to iaqiOf(so2, so2Bp),
            "NO2" to iaqiOf(no2, no2Bp),
            "O3" to iaqiOf(o3, o3Bp),
            "CO" to iaqiOf(co?.let { it / 1000.0 }, coBp), // μg/m3 → mg/m3
        )
        // This is null only when every supplied concentration was negative.
        val aqi = levels.values.filterNotNull().maxOrNull()
        val primary = if ((aqi ?: 0) > 50) {
            // 首要污染物：IAQI 最大者，仅在 AQI > 50 时给出
            levels.filterValues { it != null }.maxByOrNull { it.value ?: 0 }?.key
        } else null
        return AirQuality(
            aqi,
            levelText(aqi),
            pm25,
            pm10,
            o3,
            no2,
            so2,
            co,
            primary,
            usAqi,
        )
    }

    private fun iaqiOf(c: Double?, bp: DoubleArray): Int? {
        // A negative concentration is treated as absent.
        if (c == null || c < 0.0) return null
        for (i in 1 until bp.size) {
            if (c <= bp[i]) {
                val cLow = bp[i - 1]; val cHigh = bp[i]
                val iLow = iaqiBp[i - 1]; val iHigh = iaqiBp[i]
                // For example, PM2.5 of 55 falls in 35..75, so frac is 0.5 and the IAQI is 50 + 50
                // × 0.5 = 75.
                val frac = if (cHigh - cLow == 0.0) 0.0 else (c - cLow) / (cHigh - cLow)
                return (iLow + (iHigh - iLow) * frac).roundToInt()
            }
        }
        return 500 // 超最高断点封顶
    }

    fun levelText(aqi: Int?): String = when {
        aqi == null -> "未知"
        aqi <= 50 -> "优"
        aqi <= 100 -> "良"
        aqi <= 150 -> "轻度污染"
        aqi <= 200 -> "中度污染"
        aqi <= 300 -> "重度污染"
        else -> "严重污染"
    }
}
