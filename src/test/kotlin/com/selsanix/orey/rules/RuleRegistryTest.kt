/*
 * Builds a RuleRegistry from YAML decoded into OreyConfig. It checks that each config mistake
 * aborts the build with its own message, then how ruleFor picks among region keys.
 */
package com.selsanix.orey.rules

import com.charleskorn.kaml.Yaml
import com.selsanix.idofront.messaging.ComponentLogger
import com.selsanix.orey.config.OreyConfig
import com.selsanix.orey.region.RegionKey
import com.selsanix.orey.region.RegionResolver
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.Server
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File

class RuleRegistryTest {
    init {
        // Installs the test server, rooted at target, before any build runs.
        Bukkit.setServer(Server(File("target")))
    }

    private fun build(yaml: String) =
        RuleRegistry.build(Yaml.default.decodeFromString(OreyConfig.serializer(), yaml), RegionResolver(false, false), ComponentLogger("Orey"))

    @Test
    fun `each mistake fails the build, naming what is wrong`() {
        // rule stops inside the drop after chance 0.5, so cases can add keys to that drop before
        // closing it; valid closes it as is.
        val rule = "regions: { worlds: { w: [ { table: t, block: stone, placeInto: dirt } ] } }\ntables: { t: { drops: [ { item: { type: coal }, chance: 0.5"
        val valid = "$rule } ] } }"
        // Each key is a config and each value the message it must fail with; the tools case has no
        // tables or regions at all.
        val cases = mapOf(
            valid.replace("placeInto: dirt", "placeInto: marble") to "Region w lists unknown placeInto block 'marble'",
            valid.replace(", block: stone", "") to "Region w has a rule for table 't' without any blocks",
            "tools: { g: { items: [stone, bedrock] } }" to "Tool group 'g' lists unknown item or tag 'bedrock'",
            "$rule, tools: [g] } ] } }" to "Table 't': unknown tool group 'g'",
            valid.replace("item: { type: coal }, ", "") to "Table 't': a drop has neither items nor furniture",
            valid.replace("0.5", "-0.1") to "Table 't': chance -0.1 is not between 0 and 1",
            "$rule, amount: 0..2 } ] } }" to "Table 't': amount 0..2 is empty or below 1",
            "$rule, y: 5..1 } ] } }" to "Table 't': y range 5..1 is empty",
            "$rule, xp: { chance: 2, amount: 1 } } ] } }" to "Table 't': xp chance 2.0 is not between 0 and 1",
            "$rule, xp: { amount: 3..1 } } ] } }" to "Table 't': xp amount 3..1 is empty",
            "$rule, place: true } ] } }" to "Table 't': 'COAL' is not a block, it cannot be placed",
        )
        // Every case must throw a RuntimeException, and the messages are compared in the map's
        // order.
        assertEquals(cases.values.toList(), cases.keys.map { assertThrows<RuntimeException> { build(it) }.message })
    }

    @Test
    fun `the first candidate region with a rule for the block wins, the others fall through`() {
        // The tables have no drops, yet the build accepts them.
        val registry = build("""
            tables: { a: {}, b: {}, c: {} }
            regions:
              sections: { s: [ { table: a, block: stone } ] }
              layers: { l: [ { table: b, blocks: [stone, dirt] } ] }
              worlds: { w: [ { table: c, blocks: [stone, dirt, sand] } ] }
        """.trimIndent())
        val keys = listOf(Material.STONE, Material.DIRT, Material.SAND, Material.GRAVEL).map { it.key }
        val all = listOf(RegionKey.Section("s"), RegionKey.Layer("l"), RegionKey.World("w"))
        // Stone hits section s first; dirt is not in s, so layer l answers; sand is only in w;
        // gravel is in none.
        assertEquals(listOf("a", "b", "c", null), keys.map { registry.ruleFor(all, it)?.tableName })
        // Reversing the list puts w first, so the list's order decides, not the kind of region.
        assertEquals("c", registry.ruleFor(all.reversed(), Material.STONE.key)?.tableName)
        // A World key named s does not reach section s, so a key's kind counts as well as its
        // name.
        assertEquals(null, registry.ruleFor(listOf(RegionKey.World("s")), Material.STONE.key))
        // blocks gathers every block any rule lists, each once.
        assertEquals(keys.take(3).toSet(), registry.blocks)
    }
}
