// Stand-in for the Nexo plug-in's API (com.nexomc.nexo.api.events.custom_block): a custom block broken by a player.
package com.nexomc.nexo.api.events.custom_block

import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import com.nexomc.nexo.utils.drops.Drop
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

class NexoBlockBreakEvent(val player: Player, val block: Block, val mechanic: CustomBlockMechanic, var drop: Drop) : Event(), Cancellable {
    override var isCancelled = false

    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}
