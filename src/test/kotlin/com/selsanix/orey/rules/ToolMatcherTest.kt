/*
 * Parses tool entries with ToolMatcher and applies each matcher to five hands: an iron pickaxe, a
 * wooden pickaxe, an iron shovel, the Nexo ruby pickaxe and no item.
 */
package com.selsanix.orey.rules

import com.nexomc.nexo.api.NexoItems
import com.selsanix.orey.TestServer
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Runs with Nexo present, for the `nexo:` entries. */
class ToolMatcherTest {
    init {
        // Built only for its effects: Nexo is enabled and ruby_pickaxe is defined on an iron
        // pickaxe before hands builds it.
        TestServer("alerts: {}", "plugin Nexo", "nexo item ruby_pickaxe iron_pickaxe")
    }

    private val hands = listOf(ItemStack(Material.IRON_PICKAXE), ItemStack(Material.WOODEN_PICKAXE), ItemStack(Material.IRON_SHOVEL), NexoItems.itemFromId("ruby_pickaxe")!!.build(), null)

    private fun matches(entry: String) = ToolMatcher.parse(entry)!!.let { matcher -> hands.map(matcher) }

    @Test
    fun `items, tags and nexo ids match their tools, whatever the case`() {
        // The Nexo pickaxe is an iron pickaxe underneath, so the plain material matches it too,
        // even in upper case.
        assertEquals(listOf(true, false, false, true, false), matches("IRON_PICKAXE"))
        assertEquals(listOf(true, true, false, true, false), matches("#minecraft:pickaxes"))
        // A nexo: id matches only that Nexo item, whatever its case.
        assertEquals(listOf(false, false, false, true, false), matches("nexo:Ruby_Pickaxe"))
        // air matches only the empty hand.
        assertEquals(listOf(false, false, false, false, true), matches("air"))
        // An unknown tag, a Nexo name lacking its prefix and an invalid name all parse to null.
        assertEquals(listOf(null, null, null), listOf("#minecraft:hammers", "ruby_pickaxe", "no such!").map(ToolMatcher::parse))
    }

    @Test
    fun `any matches when one matcher does, and never when there are none`() {
        val shovelOrWood = ToolMatcher.any(listOf(ToolMatcher.parse("iron_shovel")!!, ToolMatcher.parse("wooden_pickaxe")!!))
        assertEquals(listOf(false, true, true, false, false), hands.map(shovelOrWood))
        assertEquals(listOf(false, false, false, false, false), hands.map(ToolMatcher.any(listOf())))
    }
}
