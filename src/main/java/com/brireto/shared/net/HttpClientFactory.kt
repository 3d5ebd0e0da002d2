/*
 * Configures any Ktor client with shared defaults: JSON content negotiation through appJson, plus
 * request, connect and socket timeouts of 15, 10 and 15 seconds.
 */
package com.brireto.shared.net

import com.brireto.shared.appJson
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

internal fun HttpClientConfig<*>.installDefaults() {
    // Non-2xx responses are returned rather than thrown, so callers must check the status.
    expectSuccess = false
    install(ContentNegotiation) { json(appJson) }
    install(HttpTimeout) {
        requestTimeoutMillis = 15_000
        connectTimeoutMillis = 10_000
        socketTimeoutMillis = 15_000
    }
}
