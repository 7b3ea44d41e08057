package com.selsanix.orey.placement

import com.selsanix.orey.api.OreyPlaceEvent
import com.selsanix.orey.items.BlockKeys
import com.selsanix.orey.rules.ResolvedRule
import com.selsanix.orey.tracking.PlacedBlockTracker
import com.nexomc.nexo.api.NexoBlocks
import kotlin.random.Random
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Places up to [amount] copies of the held placeable block adjacent to [origin], in an
 * order-randomized flood-fill, and writes the item's block state to each.
 *
 * Every block placed is flagged in the [PlacedBlockTracker].
 */
class BlockPlacer(
    private val tracker: PlacedBlockTracker,
    private val random: Random = Random.Default,
) {
    /** Places blocks and returns how many were actually placed. */
    fun place(player: Player, origin: Block, rule: ResolvedRule, item: ItemStack, amount: Int): Int {
        val data = BlockKeys.placeableData(item) ?: return 0
        val nexoId = BlockKeys.nexoBlockId(item)
        var placed = 0

        // Origin is pre-marked so it is never a candidate; each block enters the frontier at most
        // once, so a rejected block is never retried.
        val visited = hashSetOf<Block>(origin)
        val frontier = ArrayList<Block>()
        fun expand(block: Block) {
            for (face in FACES) {
                val neighbor = block.getRelative(face)
                if (visited.add(neighbor)) frontier.add(neighbor)
            }
        }
        expand(origin)

        // An amount of zero or less places nothing.
        while (placed < amount && frontier.isNotEmpty()) {
            // Taking a random index rather than the head makes the fill grow irregularly instead
            // of in breadth-first layers.
            val next = frontier.removeAt(random.nextInt(frontier.size))
            // Skip out-of-world coordinates and unloaded chunks.
            if (!next.isInWorld()) continue
            if (!rule.canPlaceInto(BlockKeys.of(next))) continue
            if (tracker.isFlagged(next)) continue

            val event = OreyPlaceEvent(player, next, data)
            // A cancelled event skips the block; the non-Nexo path writes event.data, which
            // listeners may replace.
            if (!event.callEvent()) continue

            when {
                // Nexo blocks are placed through the Nexo API.
                nexoId != null -> NexoBlocks.place(nexoId, next.location)
                else -> next.setBlockData(event.data, false)
            }
            // Only placed blocks are flagged and expanded, so the fill spreads only through blocks
            // it filled.
            tracker.flag(next)
            placed++
            expand(next)
        }
        return placed
    }

    /**
     * Shifting by 4 gives chunk coordinates, e.g. x = -1 is chunk -1; maxHeight is exclusive.
     */
    private fun Block.isInWorld(): Boolean =
        y >= world.minHeight && y < world.maxHeight && world.isChunkLoaded(x shr 4, z shr 4)

    private companion object {
        val FACES = listOf(
            BlockFace.UP, BlockFace.DOWN,
            BlockFace.NORTH, BlockFace.SOUTH,
            BlockFace.EAST, BlockFace.WEST,
        )
    }
}
