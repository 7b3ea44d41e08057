// Stand-in for the Paper server API (org.bukkit.plugin.java): the base class of a plug-in's main class.
package org.bukkit.plugin.java

import org.bukkit.plugin.Plugin
import java.io.File

/** Name and data folder are known when the constructor runs, as the server sets them before it creates the plug-in. */
abstract class JavaPlugin : Plugin {
    final override val name: String = loading.first
    final override val dataFolder: File = loading.second

    /** Copies the bundled `config.yml` into the data folder when none is there. */
    fun saveDefaultConfig() {
        val file = File(dataFolder, "config.yml")
        if (file.exists()) return
        dataFolder.mkdirs()
        val resource = javaClass.getResourceAsStream("/config.yml") ?: error("$name bundles no config.yml")
        resource.use { input -> file.outputStream().use(input::copyTo) }
    }

    companion object {
        /** Name and data folder of the plug-in being created. */
        @JvmStatic var loading: Pair<String, File> = "" to File(".")
    }
}
