/*
 * Tests WeatherRepository with an in-memory KeyValueStore, a WeatherService over the canned NMC
 * bodies for local loads, and a separate mockClient for the server and geocoding calls. Each test
 * builds a fresh store, so cached bundles never carry over between tests. The online tests cover
 * three cases: the server's bundle is returned and cached; a failed server call falls back to the
 * cached local bundle with a note; and with neither an address nor a cache, the load fails.
 */
package com.brireto.shared

import com.brireto.shared.data.WeatherRepository
import com.brireto.shared.data.WeatherService
import com.brireto.shared.model.AppSettings
import com.brireto.shared.model.DEFAULT_PLACE
import com.brireto.shared.settings.KeyValueStore
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class WeatherRepositoryTest {
    private val nmc = WeatherService(mockClient("/rest/weather" to NMC_WEATHER, "/rest/hourly" to nmcHourly()))
    private val geo = """{"results":[{"id":7,"name":"上海","latitude":31.2,"longitude":121.5,"admin1":"上海"}]}"""

    @Test
    fun onlineLoadFallsBackToTheCachedLocalLoad() = runBlocking {
        val repository = WeatherRepository(KeyValueStore(), nmc, mockClient())
        val local = repository.loadLocal(DEFAULT_PLACE, includeAir = true)
        assertEquals(local, repository.cache(DEFAULT_PLACE))
        // mockClient() answers /v1/weather with 404, so the cached local bundle comes back with
        // only the network note added.
        val online = repository.loadOnline("http://weather.test/", DEFAULT_PLACE, includeAir = true)
        assertEquals(local.daily, online.daily)
        assertEquals(listOf("当前网络异常，显示上次缓存"), online.notes)
    }

    @Test
    fun onlineLoadReadsTheServerAndCachesIt() = runBlocking {
        // Marking the bundle source=server lets the test tell the cached copy apart from a locally
        // built one.
        val served = WeatherRepository(KeyValueStore(), nmc, mockClient()).loadLocal(DEFAULT_PLACE, true).copy(source = "server")
        val requests = mutableListOf<String>()
        val repository = WeatherRepository(KeyValueStore(), nmc,
            mockClient("/v1/weather" to appJson.encodeToString(served), requests = requests))
        // The address is trimmed and v1/weather is appended after its trailing slash.
        assertEquals(served, repository.loadOnline(" http://weather.test/ ", DEFAULT_PLACE, true))
        assertEquals("server", repository.cache(DEFAULT_PLACE)!!.source)
        assertEquals("http://weather.test/v1/weather", requests.single().substringBefore('?'))
    }

    @Test
    fun onlineLoadErrorsWithoutAddressOrCache() = runBlocking {
        val repository = WeatherRepository(KeyValueStore(), nmc, mockClient())
        repository.loadLocal(DEFAULT_PLACE, true)
        // A blank address throws even though a cached bundle exists. A place with no cached bundle
        // fails when the server call fails.
        assertFailsWith<IllegalStateException> { repository.loadOnline(" ", DEFAULT_PLACE, true) }
        assertFailsWith<Exception> { repository.loadOnline("http://weather.test", DEFAULT_PLACE.copy(id = "other"), true) }
        Unit
    }

    @Test
    fun settingsSurviveExportAndImport() {
        val repository = WeatherRepository(KeyValueStore(), nmc, mockClient())
        val settings = AppSettings(selectedId = "x", hour24 = false)
        assertEquals(settings, repository.importJson(repository.exportJson(settings)))
        // A settings field of the wrong shape, or text that isn't JSON, gives null instead of
        // throwing.
        assertNull(repository.importJson("""{"settings":[]}"""))
        assertNull(repository.importJson("not json"))
    }

    @Test
    fun searchOnlineMapsGeocodingResults() = runBlocking {
        val requests = mutableListOf<String>()
        val repository = WeatherRepository(KeyValueStore(), nmc, mockClient("/v1/search" to geo, requests = requests))
        val place = repository.searchOnline("上海").single()
        // Geocoding ids get a geo: prefix, and a missing admin2 becomes the empty string.
        assertEquals(listOf("geo:7", "上海", "上海", ""), listOf(place.id, place.name, place.admin1, place.admin2))
        assertEquals(31.2 to 121.5, place.lat to place.lon)
        assertEquals(emptyList(), repository.searchOnline(" "))
        assertEquals(1, requests.size) // a blank query sends nothing
        // A reply without results gives an empty list.
        assertEquals(emptyList(), WeatherRepository(KeyValueStore(), nmc, mockClient("/v1/search" to "{}")).searchOnline("Atlantis"))
    }
}
