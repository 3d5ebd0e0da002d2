package com.brireto.shared.model

import kotlinx.serialization.Serializable

/** 缓存单条：某地的一份 bundle 及其保存时间。 */
@Serializable
data class CacheEntry(val placeId: String, val bundle: WeatherBundle, val savedAt: Long)
