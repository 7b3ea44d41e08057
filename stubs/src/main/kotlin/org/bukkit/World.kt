// Stand-in for the Paper server API (org.bukkit): worlds, chunks, locations, materials, keys and game modes.
package org.bukkit

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Entity
import org.bukkit.entity.Item
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.plugin.Plugin
import java.util.UUID
import java.util.function.Consumer
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sqrt

/** A world of blocks (air where unset) and chunks, whose data outlives any plug-in's cache. */
class World(val name: String) {
    /**
     * Derived from the name in this stub, so a world made again gets the same id, whereas Paper
     * reads the id from the world's saved data.
     */
    val uid: UUID = UUID.nameUUIDFromBytes(name.toByteArray())
    /**
     * Fixed for every world in this stub, whereas in Paper the height limits depend on the
     * dimension, as in the Nether.
     */
    val minHeight = -64
    val maxHeight = 320
    private val blocks = HashMap<Block, BlockData>()
    private val chunks = HashMap<Pair<Int, Int>, Chunk>()
    private val unloaded = HashSet<Pair<Int, Int>>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)

    internal fun dataOf(block: Block): BlockData = blocks[block] ?: Material.AIR.createBlockData()

    internal fun setData(block: Block, data: BlockData) {
        if (data.material.isAir) blocks.remove(block) else blocks[block] = data
    }

    /** Loads the chunk when it is not loaded. */
    fun getChunkAt(x: Int, z: Int): Chunk {
        unloaded.remove(x to z)
        return chunks.getOrPut(x to z) { Chunk(this, x, z) }
    }

    /**
     * True for any chunk that was not unloaded, even one never loaded, unlike Paper.
     */
    fun isChunkLoaded(x: Int, z: Int) = (x to z) !in unloaded

    internal fun unload(chunk: Chunk) {
        unloaded += chunk.x to chunk.z
    }

    /**
     * Only logs and returns the item here, whereas Paper also adds the item entity to the world.
     */
    fun dropItem(location: Location, item: ItemStack): Item {
        val name = PlainTextComponentSerializer.plainText().serialize(item.effectiveName())
        Bukkit.getServer().log("Dropped ${item.amount} $name at $location")
        return Item(location, item)
    }

    fun playSound(location: Location, sound: String, volume: Float, pitch: Float) =
        Bukkit.getServer().log("Sound $sound at $location (volume $volume, pitch $pitch)")

    fun <T : Entity> spawn(location: Location, clazz: Class<T>, function: Consumer<T>): T {
        val entity = clazz.getConstructor(Location::class.java).newInstance(location)
        function.accept(entity)
        Bukkit.getServer().log("Spawned $entity at $location")
        return entity
    }

    override fun toString() = name
}

class Chunk(val world: World, val x: Int, val z: Int) {
    /** As Paper: x in the low 32 bits, z in the high. */
    val chunkKey: Long get() = (x.toLong() and 0xffffffffL) or (z.toLong() shl 32)
    val persistentDataContainer = PersistentDataContainer()
}

data class Location(val world: World, val x: Double, val y: Double, val z: Double, val yaw: Float = 0f) {
    val block get() = world.getBlockAt(floor(x).toInt(), floor(y).toInt(), floor(z).toInt())

    fun toCenterLocation() = Location(world, floor(x) + 0.5, floor(y) + 0.5, floor(z) + 0.5, yaw)

    /**
     * Ignores the worlds here, whereas Bukkit throws when the two locations are in different
     * worlds.
     */
    fun distance(other: Location) = sqrt((x - other.x).pow(2) + (y - other.y).pow(2) + (z - other.z).pow(2))

    override fun toString() = "$world $x $y $z"
}

enum class GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

/** A few blocks, items and tools; [tool] is the kind of tool a block needs, if any. */
enum class Material(val isBlock: Boolean = true, val maxStackSize: Int = 64, val tool: String? = null) {
    AIR, STONE(tool = "PICKAXE"), DEEPSLATE(tool = "PICKAXE"), COBBLESTONE(tool = "PICKAXE"), DIRT, SAND, GRAVEL,
    OBSIDIAN(tool = "PICKAXE"), COAL_ORE(tool = "PICKAXE"), IRON_ORE(tool = "PICKAXE"), GOLD_ORE(tool = "PICKAXE"),
    DIAMOND_ORE(tool = "PICKAXE"), NOTE_BLOCK,
    COAL(false), RAW_IRON(false), RAW_GOLD(false), DIAMOND(false), EMERALD(false), PAPER(false), STICK(false),
    WOODEN_PICKAXE(false, 1), IRON_PICKAXE(false, 1), DIAMOND_PICKAXE(false, 1), IRON_SHOVEL(false, 1);

    val key get() = NamespacedKey(NamespacedKey.MINECRAFT, name.lowercase())
    val isAir get() = this == AIR
    val displayName get() = name.split('_').joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercase) }

    fun createBlockData() = BlockData(this)

    companion object {
        @JvmStatic fun matchMaterial(name: String): Material? =
            name.removePrefix("minecraft:").uppercase().replace(' ', '_').let { n -> entries.find { it.name == n } }
    }
}

data class NamespacedKey(val namespace: String, val key: String) {
    constructor(plugin: Plugin, key: String) : this(plugin.name.lowercase(), key)

    override fun toString() = "$namespace:$key"

    companion object {
        const val MINECRAFT = "minecraft"
        private val NAMESPACE = Regex("[a-z0-9._-]+")
        private val KEY = Regex("[a-z0-9/._-]+")

        /** `ns:key`, or a bare key in the `minecraft` namespace; null when either part is not valid. */
        @JvmStatic fun fromString(string: String): NamespacedKey? {
            val parts = string.split(":")
            val (namespace, key) = when (parts.size) {
                1 -> MINECRAFT to parts[0]
                2 -> parts[0].ifEmpty { MINECRAFT } to parts[1]
                else -> return null
            }
            return if (NAMESPACE.matches(namespace) && KEY.matches(key)) NamespacedKey(namespace, key) else null
        }
    }
}
