/*
 * Calls BlockPlacer directly with a tracker built on testPlugin and a rule whose blocks are stone
 * and whose placeInto is dirt, then reads back the world. Each place call builds a fresh Random
 * with the same seed, and its result is the number of blocks filled.
 */
package com.selsanix.orey.placement

import com.selsanix.orey.api.OreyPlaceEvent
import com.selsanix.orey.config.DropTable
import com.selsanix.orey.region.RegionKey
import com.selsanix.orey.rules.ResolvedRule
import com.selsanix.orey.testPlugin
import com.selsanix.orey.tracking.PlacedBlockTracker
import console.Console
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.createTempDirectory
import kotlin.random.Random

class BlockPlacerTest {
    private val console = Console(createTempDirectory("orey").toFile())
    private val world = console.player.location.world
    private val tracker = PlacedBlockTracker(testPlugin)
    private val rule = ResolvedRule(RegionKey.World("world"), setOf(Material.STONE.key), setOf(Material.DIRT.key), "t", DropTable())

    private fun place(x: Int, y: Int, z: Int, item: Material, amount: Int) =
        BlockPlacer(tracker, Random(7)).place(console.player, world.getBlockAt(x, y, z), rule, ItemStack(item), amount)

    @Test
    fun `fills the rule's blocks around the origin, spreading through what it placed, up to the amount`() {
        // Stone runs from 1 60 0 to 5 60 0, dirt sits above the origin and sand below it; sand is
        // in neither of the rule's lists.
        console.run("set 1 60 0 5 60 0 stone")
        console.run("set 0 61 0 dirt")
        console.run("set 0 59 0 sand")
        // Two fitting neighbours: the other two are reached through placed blocks.
        assertEquals(4, place(0, 60, 0, Material.IRON_ORE, 4))
        val ores = ((1..5).map { world.getBlockAt(it, 60, 0) } + world.getBlockAt(0, 61, 0)).filter { it.type == Material.IRON_ORE }
        assertEquals(4, ores.size)
        // Every filled block carries the placed flag, and the sand below is never taken.
        assertTrue(ores.all(tracker::isFlagged))
        assertEquals(Material.SAND, world.getBlockAt(0, 59, 0).type)
    }

    @Test
    fun `skips flagged blocks, the world's top, unloaded chunks and cancelled places, and writes what listeners set`() {
        // Around 15 319 0: up is out of the world, east lies in chunk 1.
        listOf("15 318 0", "15 319 -1", "15 319 1", "14 319 0", "16 319 0").forEach { console.run("set $it stone") }
        // Unloading chunk 1 0 puts 16 319 0 out of reach, and the flag on 14 319 0 excludes it.
        console.run("unload 1 0")
        tracker.flag(world.getBlockAt(14, 319, 0))
        // The listener cancels the place at z -1 and turns the one at z 1 into gold ore.
        Bukkit.getPluginManager().registerEvents(object : Listener {
            @EventHandler fun onPlace(event: OreyPlaceEvent) = when (event.block.z) {
                -1 -> event.isCancelled = true
                1 -> event.data = Material.GOLD_ORE.createBlockData()
                else -> Unit
            }
        }, null)
        // Of the five stones only 15 318 0 and 15 319 1 are filled, so 2 of the 10 asked for; a
        // cancelled place does not count, a changed one does.
        assertEquals(2, place(15, 319, 0, Material.IRON_ORE, 10))
        val types = listOf("15 318 0", "15 319 1", "15 319 -1", "14 319 0", "16 319 0").map { console.run("show $it"); console.server.output.last() }
        // Keeping what follows the second colon leaves the bare block name.
        assertEquals(listOf("iron_ore", "gold_ore", "stone", "stone", "stone"), types.map { it.substringAfter(":").substringAfter(":") })
        // The two filled blocks are now flagged ore and the other three stay excluded, so a second
        // call fills nothing.
        assertEquals(0, place(15, 319, 0, Material.COAL, 10))
    }
}
