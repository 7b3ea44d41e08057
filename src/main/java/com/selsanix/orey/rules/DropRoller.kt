package com.selsanix.orey.rules

import com.selsanix.orey.config.Drop
import com.selsanix.orey.config.DropMode
import com.selsanix.orey.config.DropTable
import com.selsanix.orey.config.XpDrop
import org.bukkit.inventory.ItemStack
import kotlin.random.Random

/**
 * Roll orchestrator. Given a pre-resolved item matcher keyed by tool-group name, this rolls a [DropTable] for a break and returns the picked drops.
 *
 * Randomness is supplied via [random].
 */
class DropRoller(
    private val tools: Map<String, ResolvedToolGroup>,
    private val random: Random = Random.Default,
) {
    /** Roll [table] for a break swung with [hand] (null = empty/bare hand), breaking at [y] (null = Y-unaffected context). */
    fun roll(
        table: DropTable,
        hand: ItemStack?,
        y: Int? = null,
    ): List<RollResult> {
        val eligibleDrops = table.drops.mapNotNull { drop -> eligible(drop, hand, y)?.let { drop to it } }

        return when (table.mode) {
            DropMode.WEIGHTED -> listOfNotNull(pickWeighted(eligibleDrops))
            DropMode.INDEPENDENT -> eligibleDrops.mapNotNull { (drop, tool) ->
                if (random.nextDouble() < chance(drop, tool)) result(drop, tool) else null
            }
        }
    }

    /** Roll the separate XP grant for [result], or 0 when absent/chance failed. */
    fun rollXp(result: RollResult): Int {
        val xp = result.drop.xp ?: return 0
        // A chance of 1 or more always passes, because nextDouble is below 1.
        if (random.nextDouble() >= xp.chance) return 0
        return xp.amount.random(random)
    }

    private fun pickWeighted(eligible: List<Pair<Drop, Tool>>): RollResult? {
        // Each drop's weight is its effective (tool-modified) chance; the leftover is "no drop".
        val roll = random.nextDouble()
        var cursor = 0.0
        for ((drop, tool) in eligible) {
            cursor += chance(drop, tool)
            // Chances are summed in list order. With 0.2 and 0.5, a roll of 0.1 picks the first
            // drop, 0.6 picks the second and 0.8 picks nothing. Once the running sum reaches 1,
            // later drops are never picked.
            if (roll < cursor) return result(drop, tool)
        }
        return null
    }

    private fun eligible(
        drop: Drop,
        hand: ItemStack?,
        y: Int?,
    ): Tool? {
        // A null y, or a drop without a y range, skips the height check.
        if (y != null && drop.y?.contains(y) == false) return null
        // A Tool with a null group means eligible without a boost. Null itself means ineligible.
        if (drop.tools.isEmpty()) return Tool(group = null)

        // A drop listing specific tools wins if ANY matches (union semantics).
        val matching = drop.tools.firstNotNullOfOrNull { name -> tools[name]?.takeIf { it.matches(hand) } }
        // The first group in the drop's list that matches supplies the multiplier and bonus. Names
        // not found in tools are skipped.
        return matching?.let { Tool(it) }
    }

    private fun chance(
        drop: Drop,
        tool: Tool,
    ) = drop.chance * (tool.group?.chanceMultiplier ?: 1.0)

    private fun result(
        drop: Drop,
        tool: Tool,
    ): RollResult {
        val amount = drop.amount.random(random) + (tool.group?.amountBonus ?: 0)
        // A negative amountBonus still grants at least one item.
        return RollResult(drop, amount.coerceAtLeast(1), tool.group)
    }

    private class Tool(
        val group: ResolvedToolGroup?,
    )
}
