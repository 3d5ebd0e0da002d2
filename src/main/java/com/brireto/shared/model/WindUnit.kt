/*
 * Serializable choice of unit for wind values, one of four constants.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

@Serializable
enum class WindUnit { KMH, MS, MPH, LEVEL }
