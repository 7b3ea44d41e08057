// Stand-in for the maker's idofront library (com.selsanix.idofront.messaging): a plug-in's logger and coloured replies.
package com.selsanix.idofront.messaging

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender

class ComponentLogger(private val name: String) {
    fun w(message: String) = Bukkit.getServer().log("[$name] WARN $message")
}

fun CommandSender.error(message: String) = sendMessage(Component.text(message, NamedTextColor.RED))
fun CommandSender.info(message: String) = sendMessage(Component.text(message, NamedTextColor.GRAY))
fun CommandSender.success(message: String) = sendMessage(Component.text(message, NamedTextColor.GREEN))
