/*
 * Serializable enum of four theme choices: SYSTEM, LIGHT, DARK and BLACK.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

@Serializable
enum class ThemeMode { SYSTEM, LIGHT, DARK, BLACK }
