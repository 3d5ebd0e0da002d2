/*
 * Checks how CityCatalog.search matches tokens and orders results, and how nearest chooses among
 * district-level entries.
 */
package com.brireto.shared

import com.brireto.shared.city.CityCatalog
import kotlin.test.Test
import kotlin.test.assertEquals

class CityCatalogTest {
    @Test
    fun searchMatchesEveryTokenInCatalogOrder() {
        assertEquals(listOf("北京", "海淀", "朝阳"), CityCatalog.search("北京").map { it.name })
        // A hyphen splits the query into tokens that one entry must all match.
        assertEquals(listOf("3:101010300"), CityCatalog.search("北京-朝阳").map { it.id })
        // Separators alone leave no token to reject an entry, so results are cut only by limit.
        assertEquals(2, CityCatalog.search(" / ", limit = 2).size)
        // One entry must match both tokens.
        assertEquals(emptyList(), CityCatalog.search("北京 天河"))
    }

    @Test
    fun nearestPicksTheClosestDistrict() {
        // The city entry 北京 (level 1) is closer, but only districts and counties count.
        assertEquals("朝阳", CityCatalog.nearest(39.9042, 116.4074).name)
        assertEquals("天河", CityCatalog.nearest(23.0, 113.5).name)
    }
}
