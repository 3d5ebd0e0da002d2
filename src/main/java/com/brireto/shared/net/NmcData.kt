/*
 * Top-level serializable payload; every section is optional and defaults to null.
 */
package com.brireto.shared.net

import kotlinx.serialization.Serializable

@Serializable
internal data class NmcData(
    val real: NmcReal? = null,
    val predict: NmcPredict? = null,
    val air: NmcAir? = null,
)
