/*
 * Keeps the placed-block tracker in step with world changes. Placements, forms and non-air entity
 * changes flag blocks, while explosions and entity changes to air clear them. Piston moves shift
 * flags, a break clears its flag a tick later only if the block's type changed, and chunk or world
 * unloads drop cached data. Each block-change handler runs at MONITOR with ignoreCancelled, so it
 * only acts on events that went through.
 */
package com.selsanix.orey.tracking

import org.bukkit.Bukkit
import org.bukkit.block.Block
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockExplodeEvent
import org.bukkit.event.block.BlockFormEvent
import org.bukkit.event.block.BlockMultiPlaceEvent
import org.bukkit.event.block.BlockPistonExtendEvent
import org.bukkit.event.block.BlockPistonRetractEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityChangeBlockEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.world.ChunkUnloadEvent
import org.bukkit.event.world.WorldUnloadEvent
import org.bukkit.plugin.Plugin

class PlacedBlockListener(
    private val plugin: Plugin,
    private val tracker: PlacedBlockTracker,
) : Listener {
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlace(event: BlockPlaceEvent) {
        if (event is BlockMultiPlaceEvent) {
            // The position of each replaced state is flagged, so every block a multi-place touches
            // is covered, not just blockPlaced.
            event.replacedBlockStates.forEach { tracker.flag(it.block) }
        } else {
            tracker.flag(event.blockPlaced)
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPush(event: BlockPistonExtendEvent) {
        // Each moved block is paired with the block one step in the event's direction.
        move(event.blocks.map { it to it.getRelative(event.direction) })
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPull(event: BlockPistonRetractEvent) {
        move(event.blocks.map { it to it.getRelative(event.direction) })
    }

    /**
     * Example: pushing A and B one step right, where B's spot is A's destination, clears A and B
     * and then flags B and C, leaving B and C flagged.
     */
    private fun move(moves: List<Pair<Block, Block>>) {
        // Clear every source before flagging any destination so overlapping moves don't cancel out.
        moves.forEach { (from, _) -> tracker.clear(from) }
        moves.forEach { (_, to) -> tracker.flag(to) }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onEntityChange(event: EntityChangeBlockEvent) {
        if (event.to.isAir) tracker.clear(event.block) else tracker.flag(event.block)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onForm(event: BlockFormEvent) {
        tracker.flag(event.block)
    }

    // Checked one tick later: the flag is only cleared if the block actually changed.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onBreak(event: BlockBreakEvent) {
        // The type is captured now because the block has not yet been removed when this runs. The
        // task compares it with the type a tick later, so a break that leaves the same type keeps
        // the flag.
        val type = event.block.type
        Bukkit.getScheduler().runTask(plugin, Runnable {
            if (event.block.type != type) tracker.clear(event.block)
        })
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onExplode(event: BlockExplodeEvent) = event.blockList().forEach(tracker::clear)

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onExplode(event: EntityExplodeEvent) = event.blockList().forEach(tracker::clear)

    /**
     * Only the cached copy is dropped; the chunk's stored flags remain and are reloaded on next
     * access.
     */
    @EventHandler
    fun onUnload(event: ChunkUnloadEvent) = tracker.forget(event.chunk)

    @EventHandler
    fun onUnload(event: WorldUnloadEvent) = tracker.forget(event.world)
}
