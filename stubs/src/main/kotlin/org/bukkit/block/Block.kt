// Stand-in for the Paper server API (org.bukkit.block): blocks of a world, faces and block states.
package org.bukkit.block

import org.bukkit.Chunk
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.data.BlockData
import org.bukkit.inventory.ItemStack

/** A position in a world; equal by world and coordinates. */
data class Block(val world: World, val x: Int, val y: Int, val z: Int) {
    val blockData: BlockData get() = world.dataOf(this)
    val type get() = blockData.material
    val isEmpty get() = type.isAir
    val chunk: Chunk get() = world.getChunkAt(x shr 4, z shr 4)
    val location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())

    fun setBlockData(data: BlockData, applyPhysics: Boolean = true) = world.setData(this, data)

    fun getRelative(face: BlockFace) = Block(world, x + face.modX, y + face.modY, z + face.modZ)

    /** True when the block needs no tool, else when [tool] is of the kind it needs. */
    fun isPreferredTool(tool: ItemStack) = type.tool?.let { tool.type.name.endsWith("_$it") } ?: true

    override fun toString() = "$x $y $z"
}

enum class BlockFace(val modX: Int, val modY: Int, val modZ: Int) {
    UP(0, 1, 0), DOWN(0, -1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), EAST(1, 0, 0), WEST(-1, 0, 0)
}

/** A block as it was before a change. */
class BlockState(val block: Block, val blockData: BlockData)
