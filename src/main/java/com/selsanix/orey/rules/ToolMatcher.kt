/*
 * Turns text entries into item predicates: "#tag" entries test item tags, Nexo-namespace keys test
 * Nexo ids, and other keys test materials; any ORs predicates together.
 */
package com.selsanix.orey.rules

import com.selsanix.orey.items.BlockKeys
import com.nexomc.nexo.api.NexoItems
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack

object ToolMatcher {
    /** Returns a predicate for the entry, or null when the entry cannot be resolved. */
    fun parse(entry: String): ((ItemStack?) -> Boolean)? {
        // Lowercasing makes entry parsing case-insensitive.
        val lower = entry.lowercase()

        if (lower.startsWith("#")) {
            val tagKey = NamespacedKey.fromString(lower.drop(1)) ?: return null
            val materialTag = Bukkit.getTag("items", tagKey, Material::class.java) ?: return null
            return { it != null && materialTag.isTagged(it.type) }
        }

        val key = NamespacedKey.fromString(lower) ?: return null

        if (key.namespace == BlockKeys.NEXO_NAMESPACE) {
            // nexoAvailable is read on each call, so the predicate returns false whenever it is
            // false.
            return { it != null && BlockKeys.nexoAvailable && NexoItems.idFromItem(it) == key.key }
        }

        val material = Material.matchMaterial(key.toString()) ?: return null
        // A null item counts as AIR, so an air entry matches an empty hand.
        return { (it?.type ?: Material.AIR) == material }
    }

    fun any(matchers: List<(ItemStack?) -> Boolean>): (ItemStack?) -> Boolean =
        { item -> matchers.any { it(item) } }
}
