package com.brireto.shared.net

import kotlinx.serialization.Serializable

/**
 * NMC 日出/日落时间字符串。缺字段时退化为空串。
 */
@Serializable
data class NmcSun(
    val sunrise: String = "",
    val sunset: String = "",
)
