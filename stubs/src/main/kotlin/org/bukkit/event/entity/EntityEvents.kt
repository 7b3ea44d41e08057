// Stand-in for the Paper server API (org.bukkit.event.entity): blocks changed or exploded by entities.
package org.bukkit.event.entity

import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * Carries no entity in this stub, unlike Bukkit's, which names the entity that changes the block.
 */
class EntityChangeBlockEvent(val block: Block, val to: Material) : Event(), Cancellable {
    override var isCancelled = false

    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}

class EntityExplodeEvent(private val blocks: MutableList<Block>) : Event(), Cancellable {
    override var isCancelled = false

    fun blockList() = blocks

    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}
