/*
 * String key-value store behind the repository's bundle cache; on the JVM it lives in memory for
 * the life of the process.
 */
package com.brireto.shared.settings

import java.util.concurrent.ConcurrentHashMap

class KeyValueStore {
    private val values = ConcurrentHashMap<String, String>()

    fun get(key: String): String? = values[key]

    fun put(key: String, value: String) {
        values[key] = value
    }
}
