/*
 * Fetches up to three monthly calendar pages for one code, keeps only entries dated inside the
 * window, and merges them into one map keyed by date. It returns either a sorted point list or an
 * error. The error text distinguishes "no page answered" from "pages answered but held no usable
 * days."
 */
package com.brireto.shared.net

import com.brireto.shared.model.TrendBlock
import com.brireto.shared.model.TrendPoint
import com.brireto.shared.util.Dates
import com.brireto.shared.util.PlatformClock
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 中国天气网逐月日历接口（无 Key）。
 * 仅在给到的「中国天气网城市代码」（9 位数字）有效时尝试；取未来 17-40 天的日最高/最低与降水概率，
 * 由最高/最低均值相对历史最高/最低均值得到日气温距平。返回 TrendBlock（含合规脚注）。
 */
class CmaTrendClient(private val http: HttpClient) {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    suspend fun load(cmaCode: String): TrendBlock {
        if (cmaCode.length != 9 || !cmaCode.all { it.isDigit() }) {
            return TrendBlock(error = "该城市通过在线检索添加，暂无中国天气网趋势代码")
        }
        val today = PlatformClock.today()
        val startKey = Dates.addDays(today, 17)
        val endKey = Dates.addDays(today, 40)
        val (y, m) = Dates.monthOf(today)
        val rows = linkedMapOf<String, TrendPoint>()
        var responded = 0
        // The current month and the next two are fetched because day 40 can land two months ahead.
        // For example, January 31 plus 40 days is March 12.
        for (offset in 0..2) {
            val (yy, mm) = Dates.addMonths(y, m, offset)
            val url = "https://d1.weather.com.cn/calendar_new/$yy/${cmaCode}_${Dates.pad(yy, 4)}${Dates.pad(mm, 2)}.html"
            // A failed request skips that month without counting it as a response.
            val raw = runCatching {
                http.get(url) {
                    header("Referer", "https://www.weather.com.cn/")
                    header("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120 Mobile Safari/537.36")
                }.bodyAsText()
            }.getOrNull() ?: continue
            // A page is counted even if it later fails to parse, so an empty result can be told
            // apart from an unreachable service.
            responded++
            // 响应为 JSONP，截取首个 '[' 到最后一个 ']' 之间的数组
            val start = raw.indexOf('['); val end = raw.lastIndexOf(']')
            // If the text has no bracket pair in order, there is no array to parse.
            if (start < 0 || end <= start) continue
            val arr = runCatching { json.parseToJsonElement(raw.substring(start, end + 1)).jsonArray }.getOrNull() ?: continue
            for (el in arr) {
                val obj = el.jsonObject
                val date = obj["date"]?.jsonPrimitive?.content ?: continue
                if (date.length != 8 || date < startKey || date > endKey) continue
                val tMax = obj["max"]?.jsonPrimitive?.content?.toDoubleOrNull()
                val tMin = obj["min"]?.jsonPrimitive?.content?.toDoubleOrNull()
                val hMax = obj["hmax"]?.jsonPrimitive?.content?.toDoubleOrNull()
                val hMin = obj["hmin"]?.jsonPrimitive?.content?.toDoubleOrNull()
                val hgl = obj["hgl"]?.jsonPrimitive?.content?.removeSuffix("%")?.toIntOrNull()
                // If max is 30, min is 20, hmax is 28 and hmin is 18, the anomaly is 25 − 23 =
                // 2.0. If any of the four is missing, the anomaly is null.
                val anomaly = if (tMax != null && tMin != null && hMax != null && hMin != null)
                    (tMax + tMin) / 2.0 - (hMax + hMin) / 2.0 else null
                // When the same date appears again, the later page's entry replaces the earlier
                // one.
                rows[date] = TrendPoint(date = date, tempMax = tMax, tempMin = tMin, anomaly = anomaly, precipProbability = hgl)
            }
        }
        if (rows.isEmpty()) {
            return TrendBlock(
                error = if (responded == 0) "趋势接口暂时无法访问" else "上游暂未返回 17-40 天数据")
        }
        // The points are sorted by their date string.
        return TrendBlock(points = rows.values.sortedBy { it.date },
            note = "趋势数据来自中国天气网，仅供参考，非精确预报")
    }
}
