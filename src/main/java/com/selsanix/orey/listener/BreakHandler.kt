/*
 * Decides whether a tracked block break earns custom drops and, one tick later, turns the rolled
 * results into furniture, placed items, dropped stacks, chat alerts and a sound. handle runs the
 * gate checks while the break event is still live, asks DropRoller for results, suppresses vanilla
 * drops and adds XP at once, then schedules deliver. deliver walks each result, collecting Found
 * records for the alert and loose stacks for a single OreyDropEvent. Debug lines reach only
 * players in the debugging set.
 */
package com.selsanix.orey.listener

import com.selsanix.idofront.messaging.ComponentLogger
import com.selsanix.idofront.textcomponents.miniMsg
import com.selsanix.orey.OreyPlayers
import com.selsanix.orey.api.OreyDropEvent
import com.selsanix.orey.config.OreyConfig
import com.selsanix.orey.items.BlockKeys
import com.selsanix.orey.placement.BlockPlacer
import com.selsanix.orey.rules.DropRoller
import com.selsanix.orey.rules.ResolvedRule
import com.selsanix.orey.rules.RollResult
import com.selsanix.orey.rules.RuleRegistry
import com.selsanix.orey.tracking.PlacedBlockTracker
import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.NexoItems
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.JoinConfiguration
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import org.bukkit.util.Vector

/** Rolls break drops and delivers them on the next tick unless the break was cancelled. */
class BreakHandler(
    private val plugin: Plugin,
    private val config: () -> OreyConfig,
    private val registry: RuleRegistry,
    private val roller: DropRoller,
    private val placer: BlockPlacer,
    private val tracker: PlacedBlockTracker,
    private val players: OreyPlayers,
    private val logger: ComponentLogger,
) {

    /**
     * One reported find, kept only to build the alert lines: the item, how many, and the roll it
     * came from.
     */
    private class Found(
        val item: ItemStack,
        val amount: Int,
        val result: RollResult,
        /** True if the item was placed near the block instead of dropped. */
        val placedNearby: Boolean,
    )

    internal fun handle(brk: Break) {
        val player = brk.player
        val block = brk.block

        // Not a tracked block, ignore completely.
        if (brk.key !in registry.blocks) {
            return
        }

        if (player.uniqueId in players.disabled) {
            return
        }

        // Creative / spectator breaking also skips rules.
        if (player.gameMode == GameMode.CREATIVE
            || player.gameMode == GameMode.SPECTATOR
        ) {
            return
        }

        /**
         * A null rule ends handling with only a debug line, which leaves the vanilla drops
         * untouched.
         */
        val candidates = registry.candidates(block.location)
        val rule = registry.ruleFor(candidates, brk.key)
        if (rule == null) {
            debug(player) { "No rule for ${brk.key} in ${candidates.joinToString { it.name }}" }
            return
        }

        // Flagged blocks were placed by a player and don't roll.
        if (tracker.isFlagged(block)) {
            debug(player) { "${brk.key} is player placed, no roll" }
            return
        }

        // Only roll when broken with the preferred tool.
        val tool = player.inventory.itemInMainHand
        if (!block.isPreferredTool(tool)) {
            debug(player) { "wrong tool for ${brk.key}, no roll" }
            return
        }

        val results = roller.roll(rule.table, tool, block.y)
        debug(player) { "${rule.region.name}/${rule.tableName} for ${brk.key} rolled ${results.size} drop(s)" }
        if (results.isEmpty()) {
            return
        }

        /**
         * Suppressing vanilla drops and adding XP must happen now, inside the event handler,
         * because the event is over by the next tick; it happens only when at least one result
         * rolled.
         */
        brk.suppressDrop()
        /**
         * XP is summed over all results, for example rolls of 2 and 3 give 5; a total of 0 adds
         * nothing.
         */
        val xp = results.sumOf { roller.rollXp(it) }
        if (xp > 0) brk.addXp(xp)

        // Defer until next tick so we can detect cancellation from another plugin.
        Bukkit.getScheduler().runTask(plugin, Runnable {
            // stillBroken is checked a tick later so that a cancellation by a listener running
            // after this one withdraws the find.
            if (!brk.stillBroken()) {
                debug(player) { "break of ${brk.key} was cancelled, find withdrawn" }
                return@Runnable
            }
            deliver(player, block, rule, results)
        })
    }

    private fun deliver(
        player: Player,
        block: Block,
        rule: ResolvedRule,
        results: List<RollResult>,
    ) {
        // Config is read once here so the whole batch of drops uses one snapshot.
        val config = config()
        val found = mutableListOf<Found>()
        val dropItems = mutableListOf<ItemStack>()

        for (result in results) {
            // Each furniture id that spawns gives one Found with amount 1; ids that fail are
            // skipped.
            for (furnitureId in result.drop.furniture) {
                val item = spawnFurniture(furnitureId, block, player) ?: continue
                // Furniture is reported like a regular find.
                found += Found(item, 1, result, false)
            }
            for (itemStack in result.drop.allItems) {
                // Items that cannot be resolved, or resolve to air, are logged and skipped.
                val item = itemStack.toItemStackOrNull()?.takeUnless { it.type.isAir }
                if (item == null) {
                    logger.w("Drop in table ${rule.tableName} could not be resolved: $itemStack")
                    continue
                }
                // try to place it, if allowed.
                val placed = if (result.drop.place) placer.place(player, block, rule, item, result.amount) else 0
                if (placed > 0) {
                    found += Found(item, placed, result, true)
                    continue
                }
                // Nothing was placed, drop the item instead.
                // If placing was attempted, only 1 is dropped.
                val amount = if (result.drop.place) 1 else result.amount
                dropItems.addAll(stacks(item, amount))
                found += Found(item, amount, result, false)
            }
        }

        // All loose stacks go through one drop event; the alert is still sent if that event is
        // cancelled, since found was filled before.
        dropItems(player, block, dropItems)
        alert(player, config.alerts, found)

        // The sound plays at the block centre only when something was found and a sound is
        // configured.
        if (found.isNotEmpty()) {
            config.alerts.sound?.let {
                block.world.playSound(block.location.toCenterLocation(), it.key, it.volume, it.pitch)
            }
        }
    }

    private fun spawnFurniture(id: String, block: Block, player: Player): ItemStack? {
        if (!BlockKeys.nexoAvailable) {
            logger.w("Cannot spawn furniture '$id', Nexo is not enabled")
            return null
        }
        // The broken block's space must be empty; otherwise nothing spawns and no find is
        // reported.
        if (!block.isEmpty) return null

        val furniture = NexoFurniture.place(id, block.location, player.location.yaw, BlockFace.UP)
        if (furniture == null) {
            logger.w("Nexo has no furniture with id '$id'")
            return null
        }
        // The returned item only labels the alert, and is null if Nexo has no item for the id.
        return NexoItems.itemFromId(id)?.build()
    }

    private fun dropItems(player: Player, block: Block, items: List<ItemStack>) {
        if (items.isEmpty()) return

        val dropLocation = block.location.toCenterLocation()
        val event = OreyDropEvent(player, dropLocation, items)
        // Listeners may cancel the drop or change event.drops, and the list left in event.drops is
        // what gets spawned.
        if (!event.callEvent()) return

        for (item in event.drops) {
            // Each stack spawns at the block centre with a small upward velocity.
            block.world.dropItem(dropLocation, item).velocity = Vector(0.0, 0.05, 0.0)
        }
    }

    private fun stacks(item: ItemStack, amount: Int): List<ItemStack> {
        val result = mutableListOf<ItemStack>()
        var remaining = amount
        // Splits amount into stacks no larger than the item's max stack size, so 70 with a max of
        // 64 gives 64 and 6; zero or a negative amount gives an empty list.
        while (remaining > 0) {
            val stackSize = minOf(remaining, item.maxStackSize)
            val stack = item.clone()
            stack.amount = stackSize
            result += stack
            remaining -= stackSize
        }
        return result
    }

    /** Sends the alert message(s). Items with a custom drop message get their own line. */
    private fun alert(player: Player, alerts: OreyConfig.Alerts, found: List<Found>) {
        if (!alerts.enabled || found.isEmpty()) return

        // Finds that share a custom message are grouped onto one line per message; the rest share
        // one line under the configured prefix.
        val withMessage = found.filter { it.result.drop.message != null }
        for ((message, items) in withMessage.groupBy { it.result.drop.message!! }) {
            player.sendMessage(line(message, items))
        }

        val withoutMessage = found.filter { it.result.drop.message == null }
        if (withoutMessage.isNotEmpty()) {
            player.sendMessage(line(alerts.prefix, withoutMessage))
        }
    }

    /**
     * Builds a line such as the prefix followed by "3 Diamond, 1 Emerald nearby", with
     * JoinConfiguration.commas(true) putting ", " between entries.
     */
    private fun line(prefix: String, found: List<Found>) = prefix.miniMsg()
        .append(Component.text(" "))
        .append(Component.join(
            JoinConfiguration.commas(true),
            found.map {
                Component.text("${it.amount} ")
                    .append(it.item.effectiveName())
                    .append(Component.text(if (it.placedNearby) " nearby" else ""))
            }
        ))

    /**
     * The message lambda runs only for debugging players, so no string is built otherwise.
     */
    private fun debug(player: Player, message: () -> String) {
        if (player.uniqueId in players.debugging) {
            player.sendMessage("<gray>[Orey] ${message()}".miniMsg())
        }
    }
}
