package com.selsanix.orey.listener

import com.nexomc.nexo.api.events.custom_block.NexoBlockBreakEvent
import com.nexomc.nexo.utils.drops.Drop
import com.selsanix.orey.items.BlockKeys
import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.entity.ExperienceOrb
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener

/**
 * Feeds Nexo custom-block breaks into the break handler.
 */
class NexoBreakListener(private val handler: BreakHandler) : Listener {

    /**
     * Runs after lower-priority handlers and never sees a break they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun onBreak(event: NexoBlockBreakEvent) {
        // Location and type are taken before handling, so later checks compare against the original block.
        val location = event.block.location
        val type = event.block.type
        var xp = 0
        // stillBroken is evaluated later, so it is true only if nothing cancelled the event
        // meanwhile and the block's type no longer matches the captured one. XP waits for it, as an
        // orb spawned now would stay if the break were cancelled.
        handler.handle(
            Break(
                player = event.player,
                block = event.block,
                key = NamespacedKey(BlockKeys.NEXO_NAMESPACE, event.mechanic.itemID),
                suppressDrop = { event.drop = Drop.emptyDrop() },
                addXp = { xp += it },
                stillBroken = {
                    (!event.isCancelled && event.block.type != type).also { if (it && xp > 0) spawnExperience(location, xp) }
                },
            )
        )
    }

    /** Spawns an [ExperienceOrb] carrying [xp] at the center of [location]. */
    private fun spawnExperience(location: Location, xp: Int) {
        location.world.spawn(location.toCenterLocation(), ExperienceOrb::class.java) { it.experience = xp }
    }
}
