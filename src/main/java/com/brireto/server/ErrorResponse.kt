package com.brireto.server

import kotlinx.serialization.Serializable

/** Error body of the API: a message for the user and, where known, the cause. */
@Serializable
data class ErrorResponse(val message: String, val detail: String? = null)
