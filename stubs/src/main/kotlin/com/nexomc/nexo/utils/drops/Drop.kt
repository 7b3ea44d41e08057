// Stand-in for the Nexo plug-in's API (com.nexomc.nexo.utils.drops): what a custom block drops.
package com.nexomc.nexo.utils.drops

import org.bukkit.inventory.ItemStack

class Drop(val items: List<ItemStack>) {
    companion object {
        @JvmStatic fun emptyDrop() = Drop(emptyList())
    }
}
