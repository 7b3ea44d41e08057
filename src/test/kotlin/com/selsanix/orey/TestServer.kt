package com.selsanix.orey

import console.Console
import org.bukkit.plugin.Plugin
import java.io.File
import kotlin.io.path.createTempDirectory

/**
 * The console over a fresh server folder, with [config] as Orey's config.yml when given; runs
 * [before] (plugins, sections, Nexo definitions), then `enable` and `op`.
 */
class TestServer(config: String?, vararg before: String) {
    val folder: File = createTempDirectory("orey").toFile()
    val console = Console(folder)
    val configFile = File(folder, "plugins/Orey/config.yml")

    init {
        config?.let { configFile.parentFile.mkdirs(); configFile.writeText(it.trimIndent()) }
        run(*before, "enable", "op")
    }

    /** Runs the lines and gives what the console wrote meanwhile. */
    fun run(vararg lines: String): List<String> {
        val from = console.server.output.size
        lines.forEach(console::run)
        return console.server.output.drop(from)
    }
}

/** The plug-in that owns the placed-block keys, for tests that build a tracker themselves. */
val testPlugin = object : Plugin {
    override val name = "Orey"
    override val dataFolder = File("target")
    override fun onEnable() = Unit
    override fun onDisable() = Unit
}
