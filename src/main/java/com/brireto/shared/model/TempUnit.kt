/*
 * Serializable enum with two constants, C and F, storable through kotlinx serialization.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

@Serializable
enum class TempUnit { C, F }
