package com.selsanix.orey.rules

import com.selsanix.orey.config.DropTable
import com.selsanix.orey.region.RegionKey
import org.bukkit.NamespacedKey

/** A rule with its block IDs and drop table resolved. */
class ResolvedRule(
    val region: RegionKey,
    val blocks: Set<NamespacedKey>,
    val placeInto: Set<NamespacedKey>,
    val tableName: String,
    val table: DropTable,
) {
    /** True if [key] is in [blocks] or [placeInto]. */
    fun canPlaceInto(key: NamespacedKey): Boolean = key in blocks || key in placeInto
}
