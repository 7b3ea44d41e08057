/*
 * Runs one job with Nexo enabled: a Nexo ore broken with a Nexo pickaxe rolls three certain drops,
 * an item with XP, a furniture piece and a placed Nexo ore, and checks what prints and which
 * blocks changed.
 */
package com.selsanix.orey

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Job 7 with Nexo present; Nexo's presence is cached per JVM, so this class runs in its own. */
class NexoJobTest {
    @Test
    fun `Nexo blocks roll with Nexo tools, drop prefabs, XP orbs and furniture, and place Nexo blocks`() {
        // The extra lines enable Nexo and define ruby on an emerald, ruby_pickaxe on an iron
        // pickaxe, the block ruby_ore and the furniture ruby_statue.
        val server = TestServer(
            """
            tools: { ruby: { items: "nexo:ruby_pickaxe", amountBonus: 2 } }
            tables:
              gems:
                mode: INDEPENDENT
                drops:
                  - { item: { prefab: "nexo:ruby" }, chance: 1.0, tools: ruby, xp: { amount: 4 } }
                  - { furniture: ruby_statue, chance: 1.0 }
                  - { item: { prefab: "nexo:ruby_ore" }, chance: 1.0, place: true, amount: 2 }
            regions: { worlds: { world: [ { table: gems, block: "nexo:ruby_ore", placeInto: stone } ] } }
            """,
            "plugin Nexo", "nexo item ruby emerald", "nexo item ruby_pickaxe iron_pickaxe", "nexo block ruby_ore", "nexo furniture ruby_statue",
        )
        // A 3 by 3 by 3 stone box surrounds the Nexo ore at its centre, and the held Nexo pickaxe
        // falls in group ruby.
        server.run("set 0 59 0 2 61 0 stone", "set 1 60 0 nexo:ruby_ore", "hold nexo:ruby_pickaxe")
        // A break cancelled after Orey's listener leaves no XP orb.
        assertEquals(listOf("Break at 1 60 0 cancelled"), server.run("break 1 60 0 cancelled"))
        // The ruby amount is 1 plus the group's bonus 2; the furniture sits at the block's corner,
        // not its centre; the two placed ores show as nearby.
        assertEquals(
            listOf(
                "Spawned experience orb of 4 at world 1.5 60.5 0.5",
                "Placed furniture ruby_statue at world 1.0 60.0 0.0 facing UP",
                "Dropped 3 ruby at world 1.5 60.5 0.5",
                "You found a hidden vein! 3 ruby, 1 ruby_statue, 2 ruby_ore nearby",
            ),
            server.run("break 1 60 0"),
        )
        // Exactly two ruby_ore remain in the box, matching the placed amount.
        assertEquals(2, server.run("show 0 59 0 2 61 0").count { it.endsWith("nexo:ruby_ore") })
    }
}
