// Stand-in for the Paper server API (org.bukkit.event.world): chunks and worlds unloading.
package org.bukkit.event.world

import org.bukkit.Chunk
import org.bukkit.World
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

class ChunkUnloadEvent(val chunk: Chunk) : Event() {
    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}

class WorldUnloadEvent(val world: World) : Event() {
    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}
