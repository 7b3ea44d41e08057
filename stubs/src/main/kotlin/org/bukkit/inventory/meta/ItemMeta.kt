// Stand-in for the Paper server API (org.bukkit.inventory.meta): an item's name and data.
package org.bukkit.inventory.meta

import net.kyori.adventure.text.Component
import org.bukkit.persistence.PersistentDataContainer

class ItemMeta(var displayName: Component? = null, val persistentDataContainer: PersistentDataContainer = PersistentDataContainer()) {
    fun clone() = ItemMeta(displayName, persistentDataContainer.copy())
}
