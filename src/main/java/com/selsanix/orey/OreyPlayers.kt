/*
 * Keeps per-player disabled and debugging flags as UUID sets and clears both when a player quits,
 * so entries don't outlive the session.
 */
package com.selsanix.orey

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import java.util.UUID

class OreyPlayers : Listener {
    val disabled: MutableSet<UUID> = HashSet()
    val debugging: MutableSet<UUID> = HashSet()

    @EventHandler
    fun PlayerQuitEvent.onQuit() {
        disabled.remove(player.uniqueId)
        debugging.remove(player.uniqueId)
    }
}
