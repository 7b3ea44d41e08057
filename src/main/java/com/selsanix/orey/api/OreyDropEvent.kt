package com.selsanix.orey.api

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import org.bukkit.inventory.ItemStack

/**
 * Called before the items of [player]'s find drop at [location]. Listeners may change [drops] or
 * cancel the drop.
 */
class OreyDropEvent(
    val player: Player,
    val location: Location,
    drops: List<ItemStack>,
) : Event(), Cancellable {
    val drops: MutableList<ItemStack> = drops.toMutableList()
    override var isCancelled = false

    override fun getHandlers() = handlerList

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}
