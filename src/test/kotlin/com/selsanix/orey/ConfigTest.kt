/*
 * Loads configs through a TestServer and judges them by what breaks print. Items, tools and blocks
 * must each accept a single value or a list, and a YAML alias must give table b the anchored
 * table's drops. A stray top-level key must make reload fail.
 */
package com.selsanix.orey

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The config as the plug-in reads it: one value or a list, anchors and aliases, strict keys. */
class ConfigTest {
    @Test
    fun `single values and lists both read, aliases reuse anchored parts, unknown keys fail`() {
        val server = TestServer("""
            tools: { picks: { items: "#minecraft:pickaxes" }, both: { items: [iron_shovel, "#minecraft:pickaxes"] } }
            tables:
              a: &table
                mode: INDEPENDENT
                drops:
                  - { item: { type: coal }, chance: 1.0, tools: picks }
                  - { items: [ { type: diamond }, { type: emerald } ], chance: 1.0, tools: [both] }
              b: *table
            regions: { worlds: { world: [ { table: a, block: stone }, { table: b, blocks: [dirt, sand] } ] } }
        """)
        server.run("set 0 60 0 stone", "set 1 60 0 dirt", "set 2 60 0 sand")
        // A wooden pickaxe is in the pickaxes tag, so it passes both tool groups, and INDEPENDENT
        // mode at chance 1.0 yields all three items.
        assertTrue(server.run("hold wooden_pickaxe", "break 0 60 0").contains("You found a hidden vein! 1 Coal, 1 Diamond, 1 Emerald"))
        // The shovel is in group both but not in picks, so coal is left out; dirt and sand reach
        // table b, the alias of a.
        assertTrue(server.run("hold iron_shovel", "break 1 60 0", "break 2 60 0").count { it == "You found a hidden vein! 1 Diamond, 1 Emerald" } == 2)

        // alert is not alerts, so the strict reader rejects it and lists the known keys.
        server.configFile.appendText("\nalert: { enabled: false }")
        assertEquals(listOf("Reload failed: Unknown property 'alert'. Known properties are: alerts, regions, tables, tools"), server.run("/orey reload"))
    }
}
