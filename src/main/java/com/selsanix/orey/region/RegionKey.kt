package com.selsanix.orey.region

/**
 * Identifies a region that a permission or filter can address: a DeeperWorld [Section],
 * a SelsaNix [Layer] or a Bukkit [World] name.
 */
sealed interface RegionKey {
    /**
     * Keys of different kinds with the same name are never equal.
     */
    val name: String

    data class Section(override val name: String) : RegionKey
    data class Layer(override val name: String) : RegionKey
    data class World(override val name: String) : RegionKey
}
