package com.selsanix.orey

import console.Console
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
