/*
 * Checks that blocks flagged through PlacedBlockTracker stay flagged after their chunk or world is
 * forgotten, that a fresh tracker counts the flagged sections from the chunk alone, and that
 * clearing one block leaves the others flagged.
 */
package com.selsanix.orey.tracking

import com.selsanix.orey.testPlugin
import org.bukkit.World
import org.bukkit.block.BlockFace
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PlacedBlockTrackerTest {
    private val world = World("world")

    @Test
    fun `flags live in the chunk's data per section, so they survive a dropped cache`() {
        val tracker = PlacedBlockTracker(testPlugin)
        // One chunk, the lowest and the highest section.
        val low = world.getBlockAt(-1, -64, 5)
        // x -16 lies in the same chunk column as x -1, since both shift right by 4 to -1, but at
        // the other end of the height range.
        val high = world.getBlockAt(-16, 319, 0)
        tracker.flag(low)
        tracker.flag(high)
        tracker.forget(low.chunk)
        val others = listOf(low.getRelative(BlockFace.UP), low.getRelative(BlockFace.EAST), World("other").getBlockAt(-1, -64, 5))
        assertEquals(listOf(true, true, false, false, false), (listOf(low, high) + others).map(tracker::isFlagged))
        tracker.forget(world)
        assertEquals(2, PlacedBlockTracker(testPlugin).flaggedSections(high.chunk))
    }

    @Test
    fun `clearing keeps the other flags, and the last one empties the section`() {
        val tracker = PlacedBlockTracker(testPlugin)
        val a = world.getBlockAt(0, 60, 0)
        val b = world.getBlockAt(15, 63, 15)
        tracker.flag(a)
        tracker.flag(b)
        tracker.clear(a)
        assertEquals(listOf(false, true), listOf(a, b).map(tracker::isFlagged))
        tracker.clear(b)
        // a and b share section 3 of chunk 0 0, since y 60 and 63 both shift right by 4 to 3, so
        // the section is empty only once b is cleared too.
        assertEquals(0, PlacedBlockTracker(testPlugin).flaggedSections(a.chunk))
    }
}
