/*
 * Drives the whole plug-in through TestServer console commands and compares the printed lines, so
 * assertions also pin the order of output. The shared config makes most rolls certain: coal and
 * emerald have chance 1.0, and group best doubles the diamond's 0.5 to 1.0. server() fills a 10 by
 * 10 stone floor at y 60 and hands over an iron pickaxe, so any break there finds one coal through
 * the world rule.
 */
package com.selsanix.orey

import com.selsanix.orey.api.OreyDropEvent
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** One test a job of jobs.md, through the console as a player would run it; Nexo is absent here. */
class JobsTest {
    /**
     * vein places three iron ore into dirt or sand around the break, and iron applies only inside
     * section upper.
     */
    private val config = """
        alerts: { prefix: "Found:", sound: { key: ding } }
        tools: { best: { items: diamond_pickaxe, chanceMultiplier: 2.0, amountBonus: 1 } }
        tables:
          coal: { drops: [ { item: { type: coal }, chance: 1.0, xp: { amount: 5 } } ] }
          gems:
            mode: INDEPENDENT
            drops:
              - { item: { type: diamond }, chance: 0.5, tools: best, amount: 70 }
              - { item: { type: emerald }, chance: 1.0, message: "Shiny:" }
          vein: { drops: [ { item: { type: iron_ore }, chance: 1.0, amount: 3, place: true } ] }
          iron: { drops: [ { item: { type: raw_iron }, chance: 1.0 } ] }
        regions:
          sections: { upper: [ { table: iron, block: stone } ] }
          layers: { caves: [ { table: gems, blocks: [stone, deepslate] } ] }
          worlds:
            world:
              - { table: coal, block: stone }
              - { table: vein, block: dirt, placeInto: sand }
            mine: [ { table: gems, block: stone } ]
    """

    private fun server() = TestServer(config).apply { run("set 0 60 0 9 60 9 stone", "hold iron_pickaxe") }

    @Test
    fun `start writes the default config, survives a bad one with reload, and disable closes`() {
        // With no config given the plug-in writes its default file, and the command already
        // answers.
        val fresh = TestServer(null)
        assertTrue(fresh.configFile.readText().contains("tables:"))
        assertEquals(listOf("Hidden ore rolls disabled for you"), fresh.run("/orey toggle"))

        // SOMETIMES is no drop mode, so enabling fails, yet the orey command stays registered and
        // a reload recovers once a valid file is written.
        val bad = TestServer("tables: { t: { mode: SOMETIMES } }")
        assertTrue(bad.console.server.output.any { it.startsWith("[ERROR] Module orey failed to load") })
        assertTrue(bad.run("/orey reload").single().startsWith("Reload failed"))
        bad.configFile.writeText(config.trimIndent())
        assertEquals(listOf("Reloaded orey"), bad.run("/orey reload"))
        assertTrue(bad.run("set 0 60 0 stone", "hold iron_pickaxe", "break 0 60 0").contains("Found: 1 Coal"))

        // After disable the command is gone and a break prints only the plain drop, with no alert
        // or sound.
        assertEquals(listOf("Disabled Orey", "Unknown command /orey"), bad.run("disable", "/orey toggle"))
        assertEquals(listOf("Dropped 1 Stone at world 1.5 60.5 0.5"), bad.run("set 1 60 0 stone", "break 1 60 0"))
    }

    @Test
    fun `a find replaces the vanilla drop, adds XP and drops a tick later with alert and sound`() {
        val server = server()
        // One coal at chance 1.0 gives, in this order, the 5 XP orb, the dropped item, the alert
        // with the configured prefix and the configured sound at the block centre.
        assertEquals(
            listOf(
                "Spawned experience orb of 5 at world 0.5 60.5 0.5",
                "Dropped 1 Coal at world 0.5 60.5 0.5",
                "Found: 1 Coal",
                "Sound ding at world 0.5 60.5 0.5 (volume 1.0, pitch 1.0)",
            ),
            server.run("break 0 60 0"),
        )
        // INDEPENDENT with the boosted tool: both drops, stacks split at 64, the message on its own line.
        val lines = server.run("tp mine 0 64 0", "set 0 60 0 stone", "hold diamond_pickaxe", "break 0 60 0")
        // The diamond amount is 70 plus the group's bonus 1, so 71, split as 64 and 7; the emerald
        // does not appear in the Found line, and the filter removes sounds and positions.
        assertEquals(listOf("Dropped 64 Diamond", "Dropped 7 Diamond", "Dropped 1 Emerald", "Shiny: 1 Emerald", "Found: 71 Diamond"),
            lines.filter { !it.startsWith("Sound") }.map { it.substringBefore(" at ") })
    }

    @Test
    fun `other plug-ins may change or cancel the drop, the find is still alerted`() {
        val server = server()
        Bukkit.getPluginManager().registerEvents(object : Listener {
            // The first break's drops are emptied, the second's drop is cancelled.
            @EventHandler fun onDrop(event: OreyDropEvent) {
                if (event.location.x < 1) event.drops.clear() else event.isCancelled = true
            }
        }, null)
        // Filtering lines that begin with S removes the XP orb and sound; no Dropped line is left,
        // so neither break dropped anything, while both still alerted, which distinct folds to
        // one.
        assertEquals(listOf("Found: 1 Coal"), server.run("break 0 60 0", "break 1 60 0").filter { !it.startsWith("S") }.distinct())
    }

    @Test
    fun `no roll for unlisted blocks, toggled players, creative, spectators, placed blocks, wrong tools, cancelled breaks`() {
        val server = server()
        // Debug stays on for the rest of the test, and the stone the player places at 5 61 5 is
        // flagged as player placed.
        server.run("/orey debug", "set 0 61 0 gravel", "place 5 61 5 stone")
        // Gravel has no rule, so only its vanilla drop prints, without any debug line.
        assertEquals(listOf("Dropped 1 Gravel at world 0.5 61.5 0.5"), server.run("break 0 61 0"))
        // drop(1) and dropLast(1) cut the two toggle answers, leaving only the vanilla stone drop.
        assertEquals(listOf("Dropped 1 Stone at world 0.5 60.5 0.5"), server.run("/orey toggle", "break 0 60 0", "/orey toggle").drop(1).dropLast(1))
        // Creative and spectator breaks print nothing but plain drops: no find and no debug
        // reason.
        assertEquals(listOf<String>(), server.run("mode creative", "break 1 60 0", "mode spectator", "break 2 60 0", "mode survival").filter { !it.startsWith("Dropped") })
        assertEquals("[Orey] minecraft:stone is player placed, no roll", server.run("break 5 61 5").first())
        // The stick gets the wrong-tool debug line and nothing else, not even a vanilla drop.
        assertEquals(listOf("[Orey] wrong tool for minecraft:stone, no roll"), server.run("hold stick", "break 3 60 0"))
        // The roll happens first, as the debug line shows; the cancellation seen afterwards
        // withdraws the find, so nothing drops or alerts.
        assertEquals(
            listOf("[Orey] world/coal for minecraft:stone rolled 1 drop(s)", "Break at 4 60 0 cancelled", "[Orey] break of minecraft:stone was cancelled, find withdrawn"),
            server.run("hold iron_pickaxe", "break 4 60 0 cancelled"),
        )
    }

    @Test
    fun `place puts the find into the rule's blocks around the break and flags it, else drops one`() {
        val server = server()
        // Around the dirt at 21 60 20 lie sand at 20 60 20, 22 60 20 and 21 60 21, with stone
        // above; vein's rule fits dirt and sand, so exactly three spots take the three ores.
        server.run("set 20 60 20 22 60 20 sand", "set 21 60 21 sand", "set 21 61 20 stone", "set 21 60 20 dirt")
        assertTrue(server.run("break 21 60 20").contains("Found: 3 Iron Ore nearby"))
        // The broken dirt is air, each sand became iron ore, and the stone above, not in the rule,
        // is untouched.
        assertEquals(
            listOf("20 60 20: minecraft:iron_ore", "21 60 20: minecraft:air", "22 60 20: minecraft:iron_ore", "21 60 21: minecraft:iron_ore", "21 61 20: minecraft:stone"),
            server.run("show 20 60 20 22 60 20", "show 21 60 21", "show 21 61 20"),
        )
        // Seen from 21 62 22, the placed ore at 21 60 21 reports its flag and one chunk section
        // holding flags.
        assertTrue(server.run("tp 21 62 22", "look 21 60 21", "/orey inspect").contains("Player placed: true, chunk sections with flags: 1"))
        // At 30 60 30 the dirt has only air around it, so nothing fits and a single iron ore drops
        // at the block instead of three.
        assertTrue(server.run("set 30 60 30 dirt", "break 30 60 30").containsAll(listOf("Dropped 1 Iron Ore at world 30.5 60.5 30.5", "Found: 1 Iron Ore")))
    }

    /**
     * Inspect's last line begins with the placed flag; everything before its comma is kept.
     */
    private fun placed(server: TestServer, at: String) = server.run("look $at", "/orey inspect").last().substringBefore(",")

    @Test
    fun `placed-block flags follow places, pistons, forms, entity changes, explosions and breaks, and survive unloads`() {
        val server = server()
        // A row of two moves up: the lower block lands where the upper one was.
        server.run("place 0 61 0 stone 0 62 0", "tp 0 64 2", "push 0 61 0 up")
        // Both flags moved with the blocks to 0 62 0 and 0 63 0, while the stone set at 0 60 0
        // stays unflagged.
        assertEquals(listOf("Player placed: true", "Player placed: true", "Player placed: false"), listOf("0 62 0", "0 63 0", "0 60 0").map { placed(server, it) })
        // Pulling east carries the flag from 0 63 0 to 1 63 0.
        server.run("pull 0 63 0 east")
        assertEquals("Player placed: true", placed(server, "1 63 0"))
        // A formed block and a landed falling block both count as placed.
        server.run("form 2 61 0 obsidian", "fall 3 61 0 sand")
        assertEquals(listOf("Player placed: true", "Player placed: true"), listOf(placed(server, "2 61 0"), placed(server, "3 61 0")))
        // An entity change to air clears the flag, so stone set there later is unflagged.
        server.run("fall 3 61 0 air", "set 3 61 0 stone")
        assertEquals("Player placed: false", placed(server, "3 61 0"))
        // The explosion clears the flag at 2 61 0, so the stone set there again is unflagged.
        server.run("explode 2 62 0", "set 0 61 0 2 61 0 stone")
        assertEquals("Player placed: false", placed(server, "2 61 0"))
        // The flag on 4 61 0 outlives an unload of chunk 0 0.
        server.run("place 4 61 0 stone", "unload 0 0")
        assertEquals("Player placed: true", placed(server, "4 61 0"))
        // A cancelled break keeps the flag; only the completed break below clears it.
        server.run("break 4 61 0 cancelled")
        assertEquals("Player placed: true", placed(server, "4 61 0"))
        server.run("break 4 61 0", "set 4 61 0 stone")
        assertEquals("Player placed: false", placed(server, "4 61 0"))
    }

    @Test
    fun `regions go from section to layer to world, falling through where a region lacks the block`() {
        // The extra lines enable two section plug-ins and define sections upper and deep, both
        // belonging to layer caves, before enable runs.
        val server = TestServer(config, "plugin DeeperWorld", "plugin SelsaNix", "section upper world 0 0 9 9 caves", "section deep world 10 0 19 9 caves")
        server.run("set 0 60 0 19 60 0 stone", "set 0 59 0 deepslate", "set 5 58 0 dirt", "hold iron_pickaxe")
        // Stone at 0 60 0 lies in upper, whose rule gives raw iron. Deepslate has no rule in upper
        // and deep has no rules, so both fall to layer caves, where the emerald is certain and the
        // diamond needs group best, which an iron pickaxe is not in.
        assertEquals(
            listOf("Found: 1 Raw Iron", "Shiny: 1 Emerald", "Shiny: 1 Emerald"),
            server.run("break 0 60 0", "break 0 59 0", "break 15 60 0").filter { it.startsWith("Found") || it.startsWith("Shiny") },
        )
        // Dirt at 5 58 0 has no section or layer rule, so the world's vein rule answers; subList
        // skips the block and placed lines.
        assertEquals(listOf("Regions: Section:upper, Layer:caves, World:world", "Rule: world -> table vein (WEIGHTED, 1 drops)"),
            server.run("tp 5 60 2", "look 5 58 0", "/orey inspect").subList(1, 3))
    }

    @Test
    fun `toggle, debug, inspect and simulate answer the player`() {
        val server = server()
        assertEquals(listOf("Hidden ore rolls disabled for you", "Hidden ore rolls enabled for you"), server.run("/orey toggle", "/orey toggle"))
        assertEquals(listOf("Orey debug messages enabled", "Orey debug messages disabled"), server.run("/orey debug", "/orey debug"))
        assertEquals(listOf("Look at a block within 8 blocks"), server.run("/orey inspect"))
        assertEquals(
            listOf("Block minecraft:stone at 0 60 0", "Regions: World:world", "Rule: world -> table coal (WEIGHTED, 1 drops)", "Player placed: false, chunk sections with flags: 0"),
            server.run("look 0 60 0", "/orey inspect"),
        )
        // Coal's chance 1.0 wins all 40 simulated breaks, one win per break.
        assertEquals(listOf("coal over 40 breaks with your main hand:", "  minecraft:coal: 40 wins (every ~1 breaks), 40 total"), server.run("/orey simulate 40"))
        assertEquals(listOf("Integer must not be more than 100000, found 100001"), server.run("/orey simulate 100001"))
        assertEquals(listOf("Integer must not be less than 1, found 0"), server.run("/orey simulate 0"))
        // The looked-at gravel has no rule in its regions.
        assertEquals(listOf("No rule for that block here"), server.run("set 0 61 0 gravel", "look 0 61 0", "/orey simulate 5"))
        assertEquals(listOf("You need the permission orey.admin"), server.run("deop", "/orey debug"))
    }

    @Test
    fun `reload uses the new rules and alerts, and keeps the old ones when the config is invalid`() {
        val server = server()
        // The new file swaps the alert prefix and turns coal into diamond, so a reload must
        // replace both rules and alerts.
        server.configFile.writeText(config.trimIndent().replace("Found:", "New:").replace("type: coal", "type: diamond"))
        assertEquals(listOf("Reloaded orey"), server.run("/orey reload"))
        assertTrue(server.run("break 0 60 0").contains("New: 1 Diamond"))
        // An unknown table fails validation, and the previous reload's rules stay in force.
        server.configFile.writeText(config.trimIndent().replace("table: coal", "table: gold"))
        assertEquals(listOf("Reload failed: Region world references unknown table 'gold'"), server.run("/orey reload"))
        assertTrue(server.run("break 1 60 0").contains("New: 1 Diamond"))
    }

    @Test
    fun `quitting clears toggle and debug`() {
        val server = server()
        // After quit, the stick would print the wrong-tool debug line if debug had survived; the
        // empty output shows it did not.
        server.run("/orey toggle", "/orey debug", "quit", "hold stick")
        assertEquals(listOf<String>(), server.run("break 0 60 0"))
        // The find shows that the toggle was cleared as well.
        assertTrue(server.run("hold iron_pickaxe", "break 1 60 0").contains("Found: 1 Coal"))
    }

    @Test
    fun `config mistakes fail with their names and doubtful tables warn`() {
        // Swapping dirt for glass fails the load, naming the region and the block.
        val bad = TestServer(config.replace("block: dirt", "block: glass"))
        assertTrue(bad.console.server.output.contains("[ERROR] Module orey failed to load: Region world lists unknown block 'glass'"))
        // WEIGHTED chances 0.6 and 0.5 sum to 1.1, and stone appears in two rules of one region;
        // each gives its own warning.
        val doubtful = TestServer("""
            tables: { t: { drops: [ { item: { type: coal }, chance: 0.6 }, { item: { type: diamond }, chance: 0.5 } ] } }
            regions: { worlds: { world: [ { table: t, block: stone }, { table: t, blocks: [dirt, stone] } ] } }
        """)
        assertTrue(doubtful.console.server.output.containsAll(listOf(
            "[Orey] WARN Table 't' is WEIGHTED but its chances sum to 1.1, drops past 1.0 can never be picked",
            "[Orey] WARN Region world lists block minecraft:stone twice, keeping the first rule",
        )))
    }

    @Test
    fun `furniture is skipped with a warning without Nexo`() {
        val server = TestServer("""
            tables: { t: { drops: [ { furniture: statue, chance: 1.0 } ] } }
            regions: { worlds: { world: [ { table: t, block: stone } ] } }
        """)
        // Without Nexo the furniture drop yields only the warning: no item and no alert.
        assertEquals(listOf("[Orey] WARN Cannot spawn furniture 'statue', Nexo is not enabled"), server.run("set 0 60 0 stone", "hold iron_pickaxe", "break 0 60 0"))
    }
}
