// Stand-in for the maker's idofront library (com.selsanix.idofront.features): a plug-in's logger, config, listeners and main command, as DI features.
package com.selsanix.idofront.features

import com.selsanix.dependencies.DIContext
import com.selsanix.dependencies.Module
import com.selsanix.dependencies.get
import com.selsanix.dependencies.module
import com.selsanix.dependencies.single
import com.selsanix.idofront.commands.brigadier.IdoCommand
import com.selsanix.idofront.config.SingleConfig
import com.selsanix.idofront.messaging.ComponentLogger
import com.selsanix.idofront.messaging.error
import com.selsanix.idofront.messaging.success
import com.selsanix.idofront.plugin.listeners
import kotlinx.serialization.serializer
import org.bukkit.Bukkit
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.plugin.Plugin
import kotlin.reflect.typeOf

fun DIContext.singlePluginLogger(plugin: Plugin) = single { ComponentLogger(plugin.name) }

/** Registers a [SingleConfig] over the data folder's [path], and [T] as its cached value at each lookup. */
inline fun <reified T> DIContext.singleConfig(path: String, configure: SingleConfig.Options.() -> Unit) {
    val options = SingleConfig.Options().apply(configure)
    val config by single { SingleConfig(get<Plugin>().dataFolder.resolve(path), serializer<T>(), options.format) }
    provide(typeOf<T>()) { config.getOrLoad() }
}

/** Registers listeners that go when the module is unloaded. */
fun DIContext.listeners(vararg listeners: Listener) {
    get<Plugin>().listeners(*listeners)
    onClose { listeners.forEach(HandlerList::unregisterAll) }
}

/** Looks things up in a module's context for its commands. */
class DICommandContext(val context: DIContext) {
    inline fun <reified T> get(): T = context.get<T>()
}

class MainCommand(
    val names: List<String>,
    val description: String,
    val reloadSubcommand: String,
    val reloadPermission: String,
    val onReload: () -> Unit,
)

/** A module's subcommands, with the context they read. */
class MainCommandPart(val context: DIContext, val build: context(DICommandContext) IdoCommand.() -> Unit)

/** The module, giving [build]'s subcommands to the main command once its body loaded. */
fun Module.mainCommand(build: context(DICommandContext) IdoCommand.() -> Unit) = module(name) {
    this@mainCommand.load(this)
    single { MainCommandPart(this, build) }
}

/**
 * Registers the [MainCommand] with the subcommands of every loaded module, and its reload subcommand: that runs
 * `onReload`, and when it does not throw, unloads and loads every module of the scope again.
 */
val mainCommandFeature = module("main command") {
    val main = get<MainCommand>()
    val scope = root.moduleScope
    val command = IdoCommand(main.names.first())
    for (context in scope.contexts) {
        val part = context.find(typeOf<MainCommandPart>())?.invoke() as? MainCommandPart ?: continue
        part.build(DICommandContext(part.context), command)
    }
    with(command) {
        main.reloadSubcommand {
            permission = main.reloadPermission
            executes { sender ->
                try {
                    main.onReload()
                } catch (e: Exception) {
                    return@executes sender.error("Reload failed: ${e.message}")
                }
                scope.reload()
                sender.success("Reloaded ${main.names.first()}")
            }
        }
    }
    val commands = Bukkit.getServer().commands
    main.names.forEach { commands[it] = command::execute }
    onClose { main.names.forEach(commands::remove) }
}
