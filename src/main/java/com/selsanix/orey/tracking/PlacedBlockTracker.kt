/*
 * Records a "placed" bit per block. Each chunk has an in-memory array of section bitsets, filled
 * lazily from the chunk's persistent data and written back on every flag or clear. A section with
 * no set bits is held as null and has no stored key. forget only evicts the cache, so stored data
 * survives and is read again on the next lookup.
 */
package com.selsanix.orey.tracking

import org.bukkit.Chunk
import org.bukkit.NamespacedKey
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.Plugin
import java.util.UUID

/**
 * Remembers which blocks have been flagged as placed.
 *
 * Flags live in each chunk's persistent data container, one bit-packed array per 16-block-tall section,
 * and are written through on every change.
 */
class PlacedBlockTracker(private val plugin: Plugin) {
    private data class ChunkId(val world: UUID, val key: Long)

    /**
     * Each cached array has one slot per 16-block-tall section of the world's height.
     */
    private val cache = HashMap<ChunkId, Array<ByteArray?>>()
    private val keys = HashMap<Int, NamespacedKey>()

    fun isFlagged(block: Block): Boolean {
        val bits = sections(block.chunk)[sectionIndex(block)] ?: return false
        return SectionBits.get(bits, SectionBits.index(block.x, block.y, block.z))
    }

    fun flag(block: Block) {
        val sections = sections(block.chunk)
        val index = sectionIndex(block)
        val bits = sections[index] ?: ByteArray(SectionBits.SIZE).also { sections[index] = it }
        SectionBits.set(bits, SectionBits.index(block.x, block.y, block.z))
        block.chunk.persistentDataContainer.set(key(index), PersistentDataType.BYTE_ARRAY, bits)
    }

    fun clear(block: Block) {
        val sections = sections(block.chunk)
        val index = sectionIndex(block)
        val bits = sections[index] ?: return
        SectionBits.clear(bits, SectionBits.index(block.x, block.y, block.z))

        val container = block.chunk.persistentDataContainer
        // Removing the key for an all-clear section keeps empty sections out of stored chunk data
        // and makes load return null for them.
        if (SectionBits.isEmpty(bits)) {
            sections[index] = null
            container.remove(key(index))
        } else {
            container.set(key(index), PersistentDataType.BYTE_ARRAY, bits)
        }
    }

    fun forget(chunk: Chunk) {
        cache.remove(ChunkId(chunk.world.uid, chunk.chunkKey))
    }

    fun forget(world: World) {
        cache.keys.removeIf { it.world == world.uid }
    }

    /** Number of allocated sections in [chunk]. */
    fun flaggedSections(chunk: Chunk): Int = sections(chunk).count { it != null }

    private fun sections(chunk: Chunk): Array<ByteArray?> =
        cache.getOrPut(ChunkId(chunk.world.uid, chunk.chunkKey)) { load(chunk) }

    private fun load(chunk: Chunk): Array<ByteArray?> {
        val container = chunk.persistentDataContainer
        // Example: minHeight -64 and maxHeight 320 give 384 shr 4 = 24 slots; a stored array whose
        // length isn't SIZE loads as null.
        val sectionCount = (chunk.world.maxHeight - chunk.world.minHeight) shr 4
        return Array(sectionCount) { index ->
            container.get(key(index), PersistentDataType.BYTE_ARRAY)?.takeIf { it.size == SectionBits.SIZE }
        }
    }

    /**
     * In that world y = -64 maps to section 0 and y = 319 to section 23.
     */
    private fun sectionIndex(block: Block): Int = (block.y - block.world.minHeight) shr 4

    private fun key(index: Int): NamespacedKey =
        keys.getOrPut(index) { NamespacedKey(plugin, "placed_$index") }
}
