/*
 * Defines a fixed top-level Place at level 1, with coordinates and both code fields filled in.
 */
package com.brireto.shared.model

val DEFAULT_PLACE = Place(
    id = "1:101010100",
    name = "北京",
    admin1 = "北京",
    admin2 = "",
    lat = 39.9042,
    lon = 116.4074,
    timezone = "Asia/Shanghai",
    level = 1,
    cmaCode = "101010100",
    nmcCode = "Wqsps"
)
