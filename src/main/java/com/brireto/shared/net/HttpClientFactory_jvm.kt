/*
 * Builds a JVM HttpClient on the CIO engine, applying installDefaults. When the environment
 * variable UPSTREAM_URL is set, every request goes to its scheme, host and port instead, with path
 * and query kept.
 */
package com.brireto.shared.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.Url

fun createHttpClient(): HttpClient = HttpClient(CIO) {
    installDefaults()
    System.getenv("UPSTREAM_URL")?.let(::Url)?.let { upstream ->
        install(createClientPlugin("Upstream") {
            onRequest { request, _ ->
                request.url.protocol = upstream.protocol
                request.url.host = upstream.host
                request.url.port = upstream.port
            }
        })
    }
}
