// Stand-in for the Paper server API (org.bukkit.inventory): item stacks and the player's inventory.
package org.bukkit.inventory

import net.kyori.adventure.text.Component
import org.bukkit.Material
import org.bukkit.inventory.meta.ItemMeta

class ItemStack(var type: Material, var amount: Int = 1) {
    var itemMeta = ItemMeta()
    val maxStackSize get() = type.maxStackSize

    fun clone() = ItemStack(type, amount).also { it.itemMeta = itemMeta.clone() }

    /** The display name, else the material's name. */
    fun effectiveName(): Component = itemMeta.displayName ?: Component.text(type.displayName)

    override fun toString() = "$amount ${type.key}"
}

class PlayerInventory {
    var itemInMainHand = ItemStack(Material.AIR)
}
