// Stand-in for the maker's idofront library (com.selsanix.idofront.services): item providers by prefab namespace.
package com.selsanix.idofront.services

import org.bukkit.inventory.ItemStack

/** A provider fills the given item for an id and tells whether it knew the id. */
class SerializableItemStackService {
    private val providers = HashMap<String, (ItemStack, String) -> Boolean>()

    fun getProvider(prefix: String) = providers[prefix]

    fun registerProvider(prefix: String, provider: (ItemStack, String) -> Boolean) {
        providers[prefix] = provider
    }
}
