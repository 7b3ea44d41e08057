package com.selsanix.orey.api

import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * Called before a find of [player]'s is placed as [data] into [block]. Listeners may replace
 * [data] or cancel the placement.
 */
class OreyPlaceEvent(
    val player: Player,
    val block: Block,
    var data: BlockData,
) : Event(), Cancellable {
    override var isCancelled = false

    override fun getHandlers() = handlerList

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}
