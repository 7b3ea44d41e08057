// Stand-in for the Paper server API (org.bukkit.block.data): a block's material and state.
package org.bukkit.block.data

import org.bukkit.Material

/** [state] tells apart blocks of one material, as Nexo's note block states do. */
data class BlockData(val material: Material, val state: String = "")
