/*
 * Turns each uncancelled, non-air vanilla block break into a Break and hands it to BreakHandler,
 * binding the event's drop flag, XP and cancellation state into closures.
 */
package com.selsanix.orey.listener

import com.selsanix.orey.items.BlockKeys
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent

/** Collects block breaks and forwards them to [BreakHandler]. */
class BreakListener(
    private val handler: BreakHandler,
) : Listener {

    /**
     * HIGHEST priority with ignoreCancelled runs after most other listeners and skips breaks that
     * are already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun BlockBreakEvent.onBreak() {
        val type = block.type
        if (type.isAir) return

        // Nexo custom blocks are skipped.
        if (BlockKeys.nexoKey(block.blockData) != null) return

        // stillBroken compares the type captured now with the block's type when it is called; a
        // cancelled event or an unchanged type means the break did not happen.
        handler.handle(Break(
            player = player,
            block = block,
            key = type.key,
            suppressDrop = { isDropItems = false },
            addXp = { expToDrop += it },
            stillBroken = { !isCancelled && block.type != type },
        ))
    }
}
