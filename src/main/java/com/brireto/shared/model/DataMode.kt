/*
 * Defines the two serializable data modes, LOCAL and ONLINE.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name, so renaming breaks stored values.
 */
@Serializable
enum class DataMode { LOCAL, ONLINE }
