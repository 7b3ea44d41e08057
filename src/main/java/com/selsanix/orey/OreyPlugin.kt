/*
 * Wires the plugin's services into a dependency container and starts them. The container holds the
 * plugin, a logger, the YAML config, one OreyPlayers instance and an admin reload command, and the
 * logger and config are pulled from it lazily. On enable the default config file is written,
 * OreyPlayers is registered as an event listener, and the ore and command features are loaded in
 * that order. On disable the container is closed.
 */
package com.selsanix.orey

import com.charleskorn.kaml.AnchorsAndAliases
import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import com.selsanix.dependencies.DI
import com.selsanix.dependencies.DIContext
import com.selsanix.dependencies.get
import com.selsanix.dependencies.getLazy
import com.selsanix.dependencies.loadCatching
import com.selsanix.dependencies.scope
import com.selsanix.dependencies.single
import com.selsanix.idofront.config.SingleConfig
import com.selsanix.idofront.features.MainCommand
import com.selsanix.idofront.features.mainCommandFeature
import com.selsanix.idofront.features.singleConfig
import com.selsanix.idofront.features.singlePluginLogger
import com.selsanix.idofront.messaging.ComponentLogger
import com.selsanix.idofront.plugin.listeners
import com.selsanix.orey.config.OreyConfig
import com.selsanix.orey.region.RegionResolver
import com.selsanix.orey.rules.RuleRegistry
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.java.JavaPlugin

class OreyPlugin : JavaPlugin(), DI {
    override val di: DIContext = DI {
        single<Plugin> { this@OreyPlugin }
        singlePluginLogger(this@OreyPlugin)

        // Strict mode rejects unknown keys in config.yml, while anchors and aliases let sections
        // be reused.
        singleConfig<OreyConfig>("config.yml") {
            format = Yaml(
                configuration = YamlConfiguration(
                    strictMode = true,
                    anchorsAndAliases = AnchorsAndAliases.Permitted()
                )
            )
        }

        single<OreyPlayers> { OreyPlayers() }

        single {
            MainCommand(listOf("orey"), "Hidden ore commands", "reload", "orey.admin") {
                // Rebuild the rules from a fresh read of the config, then refresh the cached config
                val config = get<SingleConfig<OreyConfig>>().read()
                RuleRegistry.build(config, RegionResolver(), get())
                get<SingleConfig<OreyConfig>>().updateCached()
            }
        }
    }

    val logger: ComponentLogger by di.getLazy()
    val config: OreyConfig by di.getLazy()

    override fun onEnable() {
        // Copies the bundled config.yml into the data folder only when none exists yet, before any
        // feature reads it.
        saveDefaultConfig()

        // Registers the same single instance the container hands out to other code.
        listeners(di.get<OreyPlayers>())
        scope.loadCatching(oreyFeature)
        scope.loadCatching(mainCommandFeature)
    }

    override fun onDisable() {
        di.close()
    }
}
