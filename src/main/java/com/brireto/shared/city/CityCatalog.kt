/*
 * Holds a built-in place list and answers two lookups over it, both in catalog order: token-based
 * substring search and nearest place by coordinates. The list is parsed from the pipe-separated
 * text in CitiesData on first use and shared by both lookups, so whichever runs first pays the
 * parsing cost.
 */
package com.brireto.shared.city

import com.brireto.shared.model.Place

/**
 * 内置城市目录（解析 [CitiesData]）。
 *
 * - [search]：按 `-`/空格/`/` 分段，各段都须是显示名或名称的子串，逐行顺扫。
 * - [nearest]：在 level==3 的地点中找地理最近者。
 */
object CityCatalog {

    /**
     * Built once and reused after that; lines that parseLine rejects are dropped without notice,
     * so the size can be smaller than the line count.
     */
    val all: List<Place> by lazy { parse() }

    private fun parse(): List<Place> = buildList {
        for (line in CitiesData.DATA.lineSequence()) {
            if (line.isBlank()) continue
            add(parseLine(line) ?: continue)
        }
    }

    /** 子串匹配（按 `-`/空格/`/` 分段 AND），按逐行顺序返回命中（上限 [limit]）。 */
    fun search(query: String, limit: Int = 80): List<Place> {
        val q = query.trim()
        // A blank query returns the first limit places in catalog order instead of an empty list.
        if (q.isEmpty()) return all.take(limit)
        val tokens = q.split('-', ' ', '/').filter { it.isNotBlank() }
        // Reached when the query holds only separators, such as "- /", which splits into blank
        // tokens.
        if (tokens.isEmpty()) return all.take(limit)
        val out = ArrayList<Place>()
        for (p in all) {
            // Case-sensitive substring match, so for "北京 朝阳" a place matches only if each token
            // appears in its display name or its name.
            if (tokens.all { t -> p.displayName.contains(t) || p.name.contains(t) }) {
                out.add(p)
                if (out.size >= limit) break
            }
        }
        return out
    }

    /** 最近的 level==3 地点；没有时返回目录首项。 */
    fun nearest(lat: Double, lon: Double): Place {
        // all.first() throws if the catalog is empty.
        var best = all.first()
        var bestD = Double.MAX_VALUE
        for (p in all) {
            if (p.level != 3) continue
            // squared equirectangular distance, longitude scaled by cos(latitude)
            val dlat = p.lat - lat
            // At latitude 60, cos is 0.5, so one degree of longitude counts half as much as one
            // degree of latitude.
            val dlon = (p.lon - lon) * kotlin.math.cos(lat * Math.PI / 180.0)
            val d = dlat * dlat + dlon * dlon
            // The strict less-than keeps the earlier place on ties.
            if (d < bestD) { bestD = d; best = p }
        }
        return best
    }

    /** Parses one `|`-separated line into a [Place]; null if it has fewer than 7 fields or bad coordinates. */
    private fun parseLine(line: String): Place? {
        val f = line.split('|')
        if (f.size < 7) return null
        val lat = f[5].toDoubleOrNull() ?: return null
        val lon = f[6].toDoubleOrNull() ?: return null
        // A missing or non-numeric level becomes 3, which makes the entry a candidate for nearest.
        val lv = f[4].toIntOrNull() ?: 3
        val code = f[0]
        // The id joins level and code; for example, level 2 with code 110000 gives "2:110000".
        // Field 7 falls back to the code, and field 8 falls back to empty.
        return Place(
            "$lv:$code", f[1], f[2], f[3], lat, lon,
            "Asia/Shanghai", lv, f.getOrElse(7) { code },
            f.getOrElse(8) { "" },
        )
    }
}
