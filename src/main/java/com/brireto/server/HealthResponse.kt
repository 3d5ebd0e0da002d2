package com.brireto.server

import kotlinx.serialization.Serializable

/** Body of GET /v1/health; time is in epoch seconds. */
@Serializable
data class HealthResponse(val status: String, val time: Long)
