/*
 * Serializable block rule lists grouped by name under sections, layers and worlds, each map empty
 * unless configured.
 */
package com.selsanix.orey.config

import kotlinx.serialization.Serializable

@Serializable
data class Regions(
    val sections: Map<String, List<BlockRule>> = emptyMap(),
    val layers: Map<String, List<BlockRule>> = emptyMap(),
    val worlds: Map<String, List<BlockRule>> = emptyMap(),
)
