/*
 * Drives CmaTrendClient.load with a JSONP calendar page served for every calendar path. The dates
 * are built from today's UTC+8 date, so the window of days 17 to 40 holds whenever the test runs.
 */
package com.brireto.shared

import com.brireto.shared.net.CmaTrendClient
import com.brireto.shared.util.Dates
import com.brireto.shared.util.PlatformClock
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class CmaTrendClientTest {
    @Test
    fun loadKeepsDaysSeventeenToFortyFromTheJsonpPages() = runBlocking {
        val today = PlatformClock.today()
        val (d16, d17, d20) = listOf(16, 17, 20).map { Dates.addDays(today, it) }
        // d16 falls before the window and is dropped. d20's non-numeric min keeps the point but
        // leaves its anomaly null.
        val page = """var fc40 = [{"date":"$d17","max":"30","min":"20","hmax":"28","hmin":"18","hgl":"40%"},
            {"date":"$d16","max":"1","min":"0"},{"date":"$d20","max":"25","min":"x"}];"""
        val requests = mutableListOf<String>()
        val trend = CmaTrendClient(mockClient("/calendar_new/" to page, requests = requests)).load("101010100")
        assertEquals(listOf(d17, d20), trend.points.map { it.date })
        // d17's 30/20 against the historical 28/18 gives an anomaly of 2.0.
        assertEquals(listOf(2.0, null), trend.points.map { it.anomaly })
        assertEquals(40, trend.points[0].precipProbability)
        val (y, m) = Dates.monthOf(today)
        // The first request is for today's month page, and three pages are requested in all.
        assertEquals("/calendar_new/$y/101010100_$y${Dates.pad(m, 2)}.html", requests.first().substringAfter("weather.com.cn"))
        assertEquals(3, requests.size)
    }

    @Test
    fun errorsTellWhyThereAreNoPoints() = runBlocking {
        // A geo: id has no code to query. A 404 reply and a throwing engine each give their own
        // error text.
        assertEquals("该城市通过在线检索添加，暂无中国天气网趋势代码", CmaTrendClient(mockClient()).load("geo:7").error)
        assertEquals("上游暂未返回 17-40 天数据", CmaTrendClient(mockClient()).load("101010100").error)
        val offline = HttpClient(MockEngine { error("offline") })
        assertEquals("趋势接口暂时无法访问", CmaTrendClient(offline).load("101010100").error)
    }
}
