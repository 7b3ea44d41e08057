// Stand-in for the Paper server API (org.bukkit.event): events, their handler lists and listener annotations.
package org.bukkit.event

import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin
import java.lang.reflect.Method

abstract class Event {
    abstract fun getHandlers(): HandlerList

    /** Calls the event; false when it is [Cancellable] and was cancelled. */
    fun callEvent(): Boolean {
        Bukkit.getPluginManager().callEvent(this)
        return !(this is Cancellable && isCancelled)
    }
}

interface Cancellable {
    var isCancelled: Boolean
}

interface Listener

enum class EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }

@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler(val priority: EventPriority = EventPriority.NORMAL, val ignoreCancelled: Boolean = false)

/** A listener's handler method for events of [type]. */
class RegisteredListener(val listener: Listener, val plugin: Plugin?, val method: Method, val type: Class<*>, val handler: EventHandler)

/** The handlers registered for one event class and its subclasses. */
class HandlerList {
    private val registered = mutableListOf<RegisteredListener>()

    init {
        all += this
    }

    fun register(listener: RegisteredListener) {
        registered += listener
    }

    /** In priority order, LOWEST first; registration order within one priority. */
    val registeredListeners get() = registered.sortedBy { it.handler.priority }

    companion object {
        private val all = mutableListOf<HandlerList>()

        @JvmStatic fun unregisterAll(listener: Listener) = all.forEach { list -> list.registered.removeIf { it.listener === listener } }
        @JvmStatic fun unregisterAll(plugin: Plugin) = all.forEach { list -> list.registered.removeIf { it.plugin === plugin } }
        @JvmStatic fun unregisterAll() = all.forEach { it.registered.clear() }
    }
}
