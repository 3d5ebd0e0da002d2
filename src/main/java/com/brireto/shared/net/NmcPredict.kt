/*
 * Serializable forecast wrapper whose day list decodes as empty when the detail key is missing.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

@Serializable
internal data class NmcPredict(
    val detail: List<NmcDay> = emptyList(),
)
