/*
 * Builds a JVM HttpClient on the CIO engine, applying installDefaults.
 */
package com.brireto.shared.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO

fun createHttpClient(): HttpClient = HttpClient(CIO) { installDefaults() }
