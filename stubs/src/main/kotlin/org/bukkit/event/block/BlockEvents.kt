// Stand-in for the Paper server API (org.bukkit.event.block): events of blocks broken, placed, moved, formed and exploded.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.block.BlockState
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * In this stub every block event is cancellable through this base class, whereas Bukkit's
 * BlockEvent is not, though each event below is cancellable there too.
 */
abstract class BlockEvent(val block: Block) : Event(), Cancellable {
    override var isCancelled = false
}

class BlockBreakEvent(block: Block, val player: Player) : BlockEvent(block) {
    var isDropItems = true
    var expToDrop = 0

    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}

open class BlockPlaceEvent(val blockPlaced: Block, val player: Player) : BlockEvent(blockPlaced) {
    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}

/** Shares [BlockPlaceEvent]'s handlers, as in Bukkit. */
class BlockMultiPlaceEvent(val replacedBlockStates: List<BlockState>, player: Player) :
    BlockPlaceEvent(replacedBlockStates.first().block, player)

/** [direction] is the way [blocks] move. */
class BlockPistonExtendEvent(block: Block, val blocks: List<Block>, val direction: BlockFace) : BlockEvent(block) {
    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}

class BlockPistonRetractEvent(block: Block, val blocks: List<Block>, val direction: BlockFace) : BlockEvent(block) {
    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}

class BlockFormEvent(block: Block) : BlockEvent(block) {
    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}

class BlockExplodeEvent(block: Block, private val blocks: MutableList<Block>) : BlockEvent(block) {
    fun blockList() = blocks

    override fun getHandlers() = handlerList
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }
}
