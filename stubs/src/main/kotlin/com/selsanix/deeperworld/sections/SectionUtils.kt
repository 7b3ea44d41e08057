// Stand-in for the maker's DeeperWorld plug-in (com.selsanix.deeperworld.sections): finds the section at a location.
package com.selsanix.deeperworld.sections

import com.selsanix.deeperworld.datastructures.Section
import org.bukkit.Location

object SectionUtils {
    private class Area(val section: Section, val world: String, val x: IntRange, val z: IntRange)

    private val areas = mutableListOf<Area>()

    /** Adds [section] over the columns from x1 z1 to x2 z2 of [world]. */
    internal fun define(section: Section, world: String, x1: Int, z1: Int, x2: Int, z2: Int) {
        areas += Area(section, world, minOf(x1, x2)..maxOf(x1, x2), minOf(z1, z2)..maxOf(z1, z2))
    }

    @JvmStatic fun getSection(location: Location): Section? = areas.find {
        it.world == location.world.name && location.block.x in it.x && location.block.z in it.z
    }?.section
}
