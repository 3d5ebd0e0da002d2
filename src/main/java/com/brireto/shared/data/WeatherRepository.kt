/*
 * Fetches weather bundles either from a local service or from a user-configured server, and
 * searches places through the Open-Meteo geocoding API. Each successful fetch is written to the
 * key-value store under a key made from the place id. An online fetch can fall back to that cached
 * bundle when the request fails. Settings can be exported to a versioned JSON envelope and read
 * back from it.
 */
package com.brireto.shared.data

import com.brireto.shared.appJson
import com.brireto.shared.model.AppSettings
import com.brireto.shared.model.Place
import com.brireto.shared.model.WeatherBundle
import com.brireto.shared.net.createHttpClient
import com.brireto.shared.settings.KeyValueStore
import com.brireto.shared.util.PlatformClock
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put

class WeatherRepository(
    private val store: KeyValueStore = KeyValueStore(),
    private val service: WeatherService = WeatherService(),
    private val http: HttpClient = createHttpClient()
) {
    /**
     * The bundle is cached before returning, so a later online failure for the same place can fall
     * back to it.
     */
    suspend fun loadLocal(place: Place, includeAir: Boolean): WeatherBundle {
        val bundle = service.load(place, includeAir)
        saveCache(bundle)
        return bundle
    }

    // A missing server address fails directly; network or decode failures fall back to the cached bundle.
    suspend fun loadOnline(serverUrl: String, place: Place, includeAir: Boolean): WeatherBundle {
        val base = serverUrl.trim().trimEnd('/')
        // This throws IllegalStateException before the try block, so a blank address never reaches
        // the cache fallback.
        if (base.isEmpty()) error("请先在设置中填写在线服务器地址")
        return try {
            val bundle: WeatherBundle = http.get("$base/v1/weather") {
                parameter("lat", place.lat)
                parameter("lon", place.lon)
                parameter("id", place.id)
                parameter("name", place.name)
                parameter("admin1", place.admin1)
                parameter("admin2", place.admin2)
                parameter("timezone", place.timezone)
                parameter("nmc", place.nmcCode)
                parameter("air", includeAir)
            }.body()
            saveCache(bundle)
            bundle
        } catch (error: Throwable) {
            cache(place)?.let {
                // The fallback copy gets the current time in seconds as generatedAt and one note
                // appended. With no cache entry, the original error is rethrown.
                it.copy(generatedAt = PlatformClock.nowMillis() / 1_000, notes = it.notes + "当前网络异常，显示上次缓存")
            } ?: throw error
        }
    }

    /**
     * A stored entry that no longer decodes is treated as missing, returning null instead of
     * throwing.
     */
    fun cache(place: Place): WeatherBundle? = store.get("$CACHE_PREFIX${place.id}")?.let {
        runCatching { appJson.decodeFromString<WeatherBundle>(it) }.getOrNull()
    }

    suspend fun searchOnline(query: String): List<Place> {
        // A blank query returns an empty list without any request.
        if (query.isBlank()) return emptyList()
        val result: GeoResponse = http.get("https://geocoding-api.open-meteo.com/v1/search") {
            parameter("name", query)
            parameter("count", 10)
            parameter("language", "zh")
            parameter("format", "json")
        }.body()
        return result.results.map { item ->
            Place(
                id = "geo:${item.id}",
                name = item.name,
                admin1 = item.admin1.orEmpty(),
                admin2 = item.admin2.orEmpty(),
                lat = item.latitude,
                lon = item.longitude,
                timezone = item.timezone,
                level = 3
            )
        }
    }

    fun exportJson(settings: AppSettings): String = buildJsonObject {
        put("app", "brireto")
        put("schemaVersion", JsonPrimitive(1))
        // Milliseconds divided by 1_000 give whole seconds.
        put("exportedAt", JsonPrimitive(PlatformClock.nowMillis() / 1_000))
        put("settings", appJson.encodeToJsonElement(AppSettings.serializer(), settings))
    }.toString()

    fun importJson(text: String): AppSettings? = runCatching {
        val root = appJson.parseToJsonElement(text)
        // Because runCatching is inline, this return null exits importJson itself when
        // asObjectField yields null. Any parse or decode error also ends in null.
        val settingsElement = asObjectField(root, "settings") ?: return null
        appJson.decodeFromJsonElement<AppSettings>(settingsElement)
    }.getOrNull()

    private fun saveCache(bundle: WeatherBundle) {
        // This key format must match the one in cache, or reads will never find what is written
        // here.
        store.put("$CACHE_PREFIX${bundle.place.id}", appJson.encodeToString(bundle))
    }

    companion object {
        private const val CACHE_PREFIX = "cache:"
    }
}

/** The object stored under [name] in [root], or null when root is no object or the field is none. */
private fun asObjectField(root: JsonElement, name: String): JsonObject? = (root as? JsonObject)?.get(name) as? JsonObject
