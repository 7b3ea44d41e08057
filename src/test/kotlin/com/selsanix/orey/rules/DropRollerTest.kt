/*
 * Tests DropRoller with a scripted Random, so every chance check reads the next given double and
 * every amount takes its range's low end; each case checks which drops a roll returns, with amount
 * and tool group.
 */
package com.selsanix.orey.rules

import com.selsanix.idofront.serialization.BaseSerializableItemStack
import com.selsanix.orey.config.Drop
import com.selsanix.orey.config.DropMode
import com.selsanix.orey.config.DropTable
import com.selsanix.orey.config.XpDrop
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.random.Random

class DropRollerTest {
    /** Gives [doubles] in turn, and the lowest value of each range. */
    private class Rolls(vararg doubles: Double) : Random() {
        /**
         * removeFirst throws once the queue is empty, so a roll that draws more doubles than a
         * case gives fails that case.
         */
        private val doubles = ArrayDeque(doubles.toList())
        override fun nextBits(bitCount: Int) = 0
        override fun nextDouble() = doubles.removeFirst()
    }

    private fun drop(chance: Double, type: Material = Material.COAL, amount: IntRange = 1..1, y: IntRange? = null, tools: List<String> = listOf(), xp: XpDrop? = null) =
        Drop(item = listOf(BaseSerializableItemStack(type)), chance = chance, amount = amount, y = y, tools = tools, xp = xp)

    /**
     * best doubles the chance and adds 3, weak keeps the chance and takes 5; both check only the
     * hand's type and reject an empty hand.
     */
    private val best = ResolvedToolGroup("best", 2.0, 3) { it?.type == Material.DIAMOND_PICKAXE }
    private val weak = ResolvedToolGroup("weak", 1.0, -5) { it?.type == Material.WOODEN_PICKAXE }

    private fun roll(table: DropTable, vararg doubles: Double, hand: Material? = null, y: Int? = null) =
        DropRoller(mapOf("best" to best, "weak" to weak), Rolls(*doubles)).roll(table, hand?.let(::ItemStack), y)

    @Test
    fun `WEIGHTED picks one drop by the summed chances, past them nothing`() {
        val coal = drop(0.2)
        val iron = drop(0.5, Material.RAW_IRON)
        val table = DropTable(DropMode.WEIGHTED, listOf(coal, iron))
        // The summed ranges put coal below 0.2 and iron below 0.7: 0.1 gives coal, 0.6 gives iron,
        // and 0.8 lies past both.
        assertEquals(listOf(listOf(coal), listOf(iron), listOf()), listOf(0.1, 0.6, 0.8).map { d -> roll(table, d).map { it.drop } })
    }

    @Test
    fun `INDEPENDENT rolls each drop on its own`() {
        val coal = drop(0.5)
        val iron = drop(0.5, Material.RAW_IRON)
        val table = DropTable(DropMode.INDEPENDENT, listOf(coal, iron))
        // Each drop reads its own double: 0.7 fails coal's 0.5, and 0.3 passes iron's.
        assertEquals(listOf(iron), roll(table, 0.7, 0.3).map { it.drop })
        assertEquals(listOf(coal, iron), roll(table, 0.1, 0.2).map { it.drop })
    }

    @Test
    fun `y ranges leave out drops at other heights, unless no height is given`() {
        val table = DropTable(DropMode.INDEPENDENT, listOf(drop(1.0, y = 0..10)))
        // Height 5 lies inside 0..10, 11 does not, and no height skips the check.
        assertEquals(listOf(1, 0, 1), listOf(5, 11, null).map { roll(table, 0.0, y = it).size })
    }

    @Test
    fun `tool groups gate a drop, multiply its chance and add to its amount, never below one`() {
        val table = DropTable(DropMode.WEIGHTED, listOf(drop(0.3, amount = 2..4, tools = listOf("best", "weak"))))
        // With the diamond pickaxe the chance is 0.3 × 2 = 0.6, above 0.5, and the amount is the
        // low end 2 plus 3.
        val boosted = roll(table, 0.5, hand = Material.DIAMOND_PICKAXE).single()
        assertEquals(5 to best, boosted.amount to boosted.tool)
        // With the wooden pickaxe the chance stays 0.3, so 0.5 loses and 0.2 wins, and 2 − 5 = −3
        // is raised to 1.
        assertEquals(0, roll(table, 0.5, hand = Material.WOODEN_PICKAXE).size)
        assertEquals(1, roll(table, 0.2, hand = Material.WOODEN_PICKAXE).single().amount)
        // A hand in neither group, or no hand, leaves the drop out even at 0.0.
        assertEquals(listOf(0, 0), listOf(Material.IRON_PICKAXE, null).map { roll(table, 0.0, hand = it).size })
    }

    @Test
    fun `XP rolls its own chance and amount`() {
        val withXp = RollResult(drop(1.0, xp = XpDrop(0.5, 3..6)), 1, null)
        // XP chance 0.5: a roll of 0.4 grants the low end 3, and 0.6 grants nothing.
        assertEquals(listOf(3, 0), listOf(0.4, 0.6).map { DropRoller(mapOf(), Rolls(it)).rollXp(withXp) })
        // A drop without XP gives 0 and draws no double, since the empty Rolls would throw.
        assertEquals(0, DropRoller(mapOf(), Rolls()).rollXp(RollResult(drop(1.0), 1, null)))
    }
}
