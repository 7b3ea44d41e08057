package com.selsanix.orey.items

import com.selsanix.idofront.services.SerializableItemStackService
import com.nexomc.nexo.api.NexoItems
import org.bukkit.Bukkit
import org.bukkit.inventory.ItemStack

/** Registers a `nexo` item provider with [SerializableItemStackService], building items from Nexo ids. */
object NexoItemProvider {
    const val PREFIX = "nexo"

    fun register() {
        // Without a SerializableItemStackService, nothing is registered.
        val registry = runCatching {
            // Failures while loading the service are swallowed, so registration is silently
            // skipped.
            Bukkit.getServer().servicesManager.load(SerializableItemStackService::class.java)
        }.getOrNull() ?: return
        // Leave an already registered `nexo` provider in place.
        if (registry.getProvider(PREFIX) != null) return
        registry.registerProvider(PREFIX) { target: ItemStack, key: String ->
            val item = NexoItems.itemFromId(key.trim())?.build() ?: return@registerProvider false
            // Only type and meta are copied; the target keeps its amount.
            target.type = item.type
            target.itemMeta = item.itemMeta
            true
        }
    }
}
