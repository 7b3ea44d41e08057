// Stand-in for the Paper server API (org.bukkit.plugin): plug-ins, the plug-in manager that dispatches events, and services.
package org.bukkit.plugin

import org.bukkit.Bukkit
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.RegisteredListener
import java.io.File
import java.lang.reflect.InvocationTargetException

interface Plugin {
    val name: String
    val dataFolder: File
    fun onEnable()
    fun onDisable()
}

class PluginManager {
    /** Names of the enabled plug-ins. */
    val enabled = HashSet<String>()

    fun isPluginEnabled(name: String) = name in enabled

    /** Registers each one-parameter `@EventHandler` method of [listener] with its event's handler list. */
    fun registerEvents(listener: Listener, plugin: Plugin?) {
        for (method in listener.javaClass.declaredMethods) {
            val handler = method.getAnnotation(EventHandler::class.java) ?: continue
            val type = method.parameterTypes.singleOrNull()?.takeIf(Event::class.java::isAssignableFrom) ?: continue
            method.isAccessible = true
            val handlers = type.getMethod("getHandlerList").invoke(null) as HandlerList
            handlers.register(RegisteredListener(listener, plugin, method, type, handler))
        }
    }

    /** Runs the handlers by priority, skipping `ignoreCancelled` ones once the event is cancelled. */
    fun callEvent(event: Event) {
        for (registered in event.getHandlers().registeredListeners) {
            if (!registered.type.isInstance(event)) continue
            if (registered.handler.ignoreCancelled && event is Cancellable && event.isCancelled) continue
            try {
                registered.method.invoke(registered.listener, event)
            } catch (e: InvocationTargetException) {
                Bukkit.getServer().log("[ERROR] Could not pass ${event.javaClass.simpleName} to ${registered.plugin?.name}: ${e.cause}")
            }
        }
    }
}

class ServicesManager {
    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> register(service: Class<T>, provider: T) {
        services[service] = provider
    }

    fun <T : Any> load(service: Class<T>): T? = services[service]?.let(service::cast)
}
