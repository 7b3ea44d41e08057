// Stand-in for the Paper server API (org.bukkit.command): who runs a command.
package org.bukkit.command

import net.kyori.adventure.text.Component

interface CommandSender {
    val name: String
    fun sendMessage(message: Component)
    fun hasPermission(name: String): Boolean
}
