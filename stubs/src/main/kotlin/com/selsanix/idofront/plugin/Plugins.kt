// Stand-in for the maker's idofront library (com.selsanix.idofront.plugin): listeners of a plug-in and other plug-ins' presence.
package com.selsanix.idofront.plugin

import org.bukkit.Bukkit
import org.bukkit.event.Listener
import org.bukkit.plugin.Plugin

fun Plugin.listeners(vararg listeners: Listener) = listeners.forEach { Bukkit.getPluginManager().registerEvents(it, this) }

object Plugins {
    fun isEnabled(name: String) = Bukkit.getPluginManager().isPluginEnabled(name)
}
