package com.selsanix.orey.region

import com.selsanix.deeperworld.datastructures.Section
import com.selsanix.deeperworld.sections.SectionUtils
import com.selsanix.features.helpers.layer
import com.selsanix.idofront.plugin.Plugins
import org.bukkit.Location

/**
 * Resolves the [RegionKey]s that apply to a player's location, most specific first.
 *
 * Each host plugin (DeeperWorld/SelsaNix) is an optional soft dependency, so the relevant
 * call is gated behind a presence check.
 */
class RegionResolver(
    private val sectionsAvailable: Boolean = Plugins.isEnabled("DeeperWorld"),
    private val layersAvailable: Boolean = Plugins.isEnabled("SelsaNix"),
) {

    /**
     * Order is Section, Layer, World; the World key is always added, so the list is never empty.
     */
    fun candidates(location: Location): List<RegionKey> = buildList {
        if (sectionsAvailable) {
            val section = sectionOf(location)
            if (section != null) {
                add(RegionKey.Section(section.name))
                // Layers are looked up only from a resolved section, so without DeeperWorld no
                // Layer key appears.
                if (layersAvailable) layerId(section)?.let { add(RegionKey.Layer(it)) }
            }
        }

        // World key last.
        add(RegionKey.World(location.world.name))
    }

    private fun sectionOf(location: Location): Section? = SectionUtils.getSection(location)

    /**
     * Any lookup failure counts as no layer, so the other keys still resolve.
     */
    private fun layerId(section: Section): String? = try {
        section.layer?.id
    } catch (e: Throwable) {
        null
    }
}
