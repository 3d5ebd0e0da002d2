/*
 * Holds a serializable location record with coordinates, timezone and region codes, and derives a
 * hyphen-joined label from its region fields.
 */
package com.brireto.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class Place(
    val id: String,
    val name: String,
    val admin1: String = "",
    val admin2: String = "",
    val lat: Double,
    val lon: Double,
    val timezone: String = "Asia/Shanghai",
    val level: Int = 3,
    val cmaCode: String = "",
    val nmcCode: String = ""
) {
    /**
     * Empty region parts and any equal to name are skipped, as is an admin2 equal to admin1; for
     * example, admin1 "A", admin2 "A" and name "C" give "A-C".
     */
    val displayName: String
        get() {
            val parts = mutableListOf<String>()
            if (admin1.isNotEmpty() && admin1 != name) parts.add(admin1)
            if (admin2.isNotEmpty() && admin2 != name && admin2 != admin1) parts.add(admin2)
            parts.add(name)
            return parts.joinToString("-")
        }
}
