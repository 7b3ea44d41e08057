// Stand-in for the Paper server API (org.bukkit): the server that holds worlds, plug-ins, commands and the console output.
package org.bukkit

import org.bukkit.command.CommandSender
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.ServicesManager
import org.bukkit.scheduler.BukkitScheduler
import java.io.File

object Bukkit {
    private var server: Server? = null

    @JvmStatic fun getServer(): Server = server ?: error("No server is running")
    @JvmStatic fun setServer(server: Server) {
        this.server = server
    }
    @JvmStatic fun getScheduler(): BukkitScheduler = getServer().scheduler
    @JvmStatic fun getPluginManager(): PluginManager = getServer().pluginManager

    /** Item tags from material names: `minecraft:pickaxes` holds every `*_PICKAXE`; unknown tags are null. */
    @JvmStatic fun getTag(registry: String, key: NamespacedKey, clazz: Class<Material>): Tag<Material>? {
        if (key.namespace != NamespacedKey.MINECRAFT || !key.key.endsWith("s")) return null
        val suffix = "_" + key.key.dropLast(1).uppercase()
        val tagged = Material.entries.filter { it.name.endsWith(suffix) }.toSet()
        return if (tagged.isEmpty()) null else Tag { it in tagged }
    }
}

fun interface Tag<T> {
    fun isTagged(item: T): Boolean
}

/** The server: its folder, worlds made on demand, plug-ins, scheduler, services and commands. */
class Server(val folder: File) {
    val scheduler = BukkitScheduler()
    val pluginManager = PluginManager()
    val servicesManager = ServicesManager()
    /** Permission defaults from the loaded plugin.yml: `true`, `false` or `op`. */
    val permissionDefaults = HashMap<String, String>()
    val commands = HashMap<String, (CommandSender, List<String>) -> Unit>()
    /** Every line written to the console, so tests can read it. */
    val output = mutableListOf<String>()
    private val worlds = HashMap<String, World>()

    fun getWorld(name: String): World = worlds.getOrPut(name) { World(name) }

    fun log(line: String) {
        output += line
        println(line)
    }

    /** Runs a command line such as `orey simulate 10`; false when no command has that name. */
    fun dispatch(sender: CommandSender, line: String): Boolean {
        val words = line.trim().split(Regex("\\s+"))
        val command = commands[words[0].lowercase()] ?: return false
        command(sender, words.drop(1))
        return true
    }
}
