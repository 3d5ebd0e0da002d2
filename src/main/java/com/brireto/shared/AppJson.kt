/*
 * The one Json configuration shared by the HTTP clients, the server and the local cache.
 */
package com.brireto.shared

import kotlinx.serialization.json.Json

/** Unknown keys are skipped so upstream additions don't break decoding; defaults are written out. */
val appJson: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
