// The stand-in server's console: plays the Paper server's part, acting as one player on the lines typed at it.
package console

import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlMap
import com.nexomc.nexo.api.NexoBlocks
import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.NexoItems
import com.selsanix.deeperworld.datastructures.Section
import com.selsanix.deeperworld.sections.SectionUtils
import com.selsanix.features.helpers.Layer
import com.selsanix.features.helpers.layers
import com.selsanix.idofront.services.SerializableItemStackService
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.block.BlockState
import org.bukkit.block.data.BlockData
import org.bukkit.entity.ExperienceOrb
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockExplodeEvent
import org.bukkit.event.block.BlockFormEvent
import org.bukkit.event.block.BlockMultiPlaceEvent
import org.bukkit.event.block.BlockPistonExtendEvent
import org.bukkit.event.block.BlockPistonRetractEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityChangeBlockEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.world.ChunkUnloadEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.java.JavaPlugin
import java.io.File

/** A fresh server over [folder] with the player Steve in the world `world`. */
class Console(folder: File) {
    val server = Server(folder).also(Bukkit::setServer)
    val player = Player("Steve", Location(server.getWorld("world"), 0.5, 64.0, 0.5))
    private var plugin: Plugin? = null

    init {
        HandlerList.unregisterAll()
    }

    /** Runs one line, then one server tick. */
    fun run(line: String) {
        val words = line.trim().split(Regex("\\s+"))
        try {
            if (words[0].startsWith("/")) {
                if (!server.dispatch(player, line.trim().drop(1))) server.log("Unknown command ${words[0]}")
            } else if (words[0].isNotEmpty()) verb(words)
        } catch (e: Exception) {
            server.log("Error: ${e.message ?: e}")
        }
        server.scheduler.tick()
    }

    private fun verb(w: List<String>) {
        val world = player.location.world
        fun at(i: Int) = world.getBlockAt(w[i].toInt(), w[i + 1].toInt(), w[i + 2].toInt())
        when (w[0]) {
            "plugin" -> {
                server.pluginManager.enabled += w[1]
                if (w[1] == "Nexo") server.pluginManager.registerEvents(NexoBlocks, null)
            }
            "nexo" -> {
                val material = w.getOrNull(3)?.let(::material) ?: if (w[1] == "block") Material.NOTE_BLOCK else Material.PAPER
                NexoItems.define(w[2], material)
                when (w[1]) {
                    "block" -> NexoBlocks.define(w[2], material)
                    "furniture" -> NexoFurniture.define(w[2])
                }
            }
            "section" -> {
                SectionUtils.define(Section(w[1]), w[2], w[3].toInt(), w[4].toInt(), w[5].toInt(), w[6].toInt())
                w.getOrNull(7)?.let { layers[w[1]] = Layer(it) }
            }
            "enable" -> enable()
            "disable" -> disable()
            "set" -> area(world, w.subList(1, w.size - 1).map(String::toInt)).forEach { it.setBlockData(blockData(w.last())) }
            "show" -> area(world, w.drop(1).map(String::toInt)).forEach { server.log("$it: ${describe(it.blockData)}") }
            "hold" -> player.inventory.itemInMainHand = item(w[1])
            "mode" -> player.gameMode = GameMode.valueOf(w[1].uppercase())
            "tp" -> player.location = w.takeLast(3).map(String::toDouble).let { (x, y, z) ->
                Location(if (w.size > 4) server.getWorld(w[1]) else world, x, y, z)
            }
            "look" -> player.target = at(1)
            "op", "deop" -> player.isOp = w[0] == "op"
            "break" -> breakBlock(at(1), w.getOrNull(4) == "cancelled")
            "place" -> place(at(1), blockData(w[4]), w.getOrNull(5)?.let { at(5) })
            "push", "pull" -> piston(at(1), BlockFace.valueOf(w[4].uppercase()), w[0] == "push")
            "form" -> at(1).let { block -> change(BlockFormEvent(block), block, blockData(w[4])) }
            "fall" -> at(1).let { block -> blockData(w[4]).let { change(EntityChangeBlockEvent(block, it.material), block, it) } }
            "explode" -> explode(at(1))
            "unload" -> world.getChunkAt(w[1].toInt(), w[2].toInt()).let {
                ChunkUnloadEvent(it).callEvent()
                world.unload(it)
                server.log("Unloaded chunk ${it.x} ${it.z}")
            }
            "quit" -> PlayerQuitEvent(player).callEvent()
            else -> server.log("Unknown verb ${w[0]}")
        }
    }

    /** Reads plugin.yml from the class path, creates its main class and enables it. */
    private fun enable() {
        if (plugin != null) return server.log("Already enabled")
        val loader = Thread.currentThread().contextClassLoader
        val description = Yaml.default.parseToYamlNode(loader.getResource("plugin.yml")!!.readText()) as YamlMap
        val name = description.getScalar("name")!!.content
        description.get<YamlMap>("permissions")?.entries?.forEach { (permission, node) ->
            server.permissionDefaults[permission.content] = (node as YamlMap).getScalar("default")?.content ?: "op"
        }
        val services = server.servicesManager
        if (services.load(SerializableItemStackService::class.java) == null) {
            services.register(SerializableItemStackService::class.java, SerializableItemStackService())
        }
        JavaPlugin.loading = name to File(server.folder, "plugins/$name")
        val plugin = Class.forName(description.getScalar("main")!!.content, true, loader).getDeclaredConstructor().newInstance() as Plugin
        server.pluginManager.enabled += name
        this.plugin = plugin
        try {
            plugin.onEnable()
            server.log("Enabled $name")
        } catch (e: Exception) {
            server.log("[ERROR] Could not enable $name: $e")
            disable()
        }
    }

    private fun disable() {
        val plugin = plugin ?: return server.log("Not enabled")
        plugin.onDisable()
        HandlerList.unregisterAll(plugin)
        server.pluginManager.enabled -= plugin.name
        this.plugin = null
        server.log("Disabled ${plugin.name}")
    }

    /** As a server: the vanilla drop unless suppressed, the block to air and an orb for the event's XP. */
    private fun breakBlock(block: Block, cancelled: Boolean) {
        val event = BlockBreakEvent(block, player)
        server.pluginManager.callEvent(event)
        if (cancelled) event.isCancelled = true
        if (event.isCancelled) return server.log("Break at $block cancelled")
        val center = block.location.toCenterLocation()
        // Drops the block's own material, unlike Paper, which drops what the block's loot table
        // gives for the tool, such as cobblestone for stone.
        if (event.isDropItems && !block.isEmpty && player.gameMode != GameMode.CREATIVE && block.isPreferredTool(player.inventory.itemInMainHand)) {
            block.world.dropItem(center, ItemStack(block.type))
        }
        block.setBlockData(Material.AIR.createBlockData())
        if (event.expToDrop > 0) block.world.spawn(center, ExperienceOrb::class.java) { it.experience = event.expToDrop }
    }

    /** Places [data] at [block], and at [second] too as one multi-place; a cancelled place is undone. */
    private fun place(block: Block, data: BlockData, second: Block?) {
        val states = listOfNotNull(block, second).map { BlockState(it, it.blockData) }
        states.forEach { it.block.setBlockData(data) }
        val event = if (second != null) BlockMultiPlaceEvent(states, player) else BlockPlaceEvent(block, player)
        if (!event.callEvent()) states.forEach { it.block.setBlockData(it.blockData) }
    }

    /** Push moves the row of blocks from [start] one step towards [face]; pull moves [start] alone. */
    private fun piston(start: Block, face: BlockFace, push: Boolean) {
        // Moves at most the first 12 non-empty blocks of the row, whereas Minecraft refuses a push
        // of more than 12 blocks.
        val blocks = if (push) generateSequence(start) { it.getRelative(face) }.takeWhile { !it.isEmpty }.take(12).toList()
        else listOf(start).filter { !it.isEmpty }
        val event = if (push) BlockPistonExtendEvent(start, blocks, face) else BlockPistonRetractEvent(start, blocks, face)
        if (!event.callEvent()) return
        val moved = blocks.map { it.getRelative(face) to it.blockData }
        blocks.forEach { it.setBlockData(Material.AIR.createBlockData()) }
        moved.forEach { (to, data) -> to.setBlockData(data) }
        server.log("Moved ${blocks.size} block(s) $face")
    }

    private fun change(event: Event, block: Block, data: BlockData) {
        if (event.callEvent()) block.setBlockData(data)
    }

    /** Blows up the solid blocks around [center]: a block explosion when [center] is solid, else an entity's. */
    private fun explode(center: Block) {
        // Removes every non-empty block of the 3 by 3 by 3 cube and drops nothing, unlike a
        // Minecraft explosion, whose reach depends on its power and on each block's blast
        // resistance, and which can drop items.
        val blocks = area(center.world, listOf(center.x - 1, center.y - 1, center.z - 1, center.x + 1, center.y + 1, center.z + 1))
            .filterTo(mutableListOf()) { !it.isEmpty }
        val event = if (center.isEmpty) EntityExplodeEvent(blocks) else BlockExplodeEvent(center, blocks)
        if (!event.callEvent()) return
        blocks.forEach { it.setBlockData(Material.AIR.createBlockData()) }
        server.log("Exploded ${blocks.size} block(s)")
    }

    /** The block at `x y z`, or every block from `x y z` to `x2 y2 z2`. */
    private fun area(world: World, c: List<Int>): List<Block> {
        val to = if (c.size >= 6) c.subList(3, 6) else c
        return (minOf(c[0], to[0])..maxOf(c[0], to[0])).flatMap { x ->
            (minOf(c[1], to[1])..maxOf(c[1], to[1])).flatMap { y ->
                (minOf(c[2], to[2])..maxOf(c[2], to[2])).map { z -> world.getBlockAt(x, y, z) }
            }
        }
    }

    private fun material(name: String) = Material.matchMaterial(name) ?: error("Unknown material '$name'")

    private fun blockData(name: String): BlockData =
        if (name.startsWith("nexo:")) NexoBlocks.blockData(name.drop(5)) ?: error("Unknown Nexo block '$name'")
        else material(name).takeIf { it.isBlock }?.createBlockData() ?: error("'$name' is not a block")

    private fun item(name: String): ItemStack =
        if (name.startsWith("nexo:")) NexoItems.itemFromId(name.drop(5))?.build() ?: error("Unknown Nexo item '$name'")
        else ItemStack(material(name))

    private fun describe(data: BlockData) = NexoBlocks.customBlockMechanic(data)?.let { "nexo:${it.itemID}" } ?: data.material.key.toString()
}

/** Reads lines from standard input; the server folder is `server` in the working directory. */
fun main() {
    val console = Console(File("server"))
    generateSequence(::readLine).forEach {
        if (System.console() == null) println("> $it")
        console.run(it)
    }
}
