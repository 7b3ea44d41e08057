// Stand-in for the Paper server API (org.bukkit.entity): entities, the player, dropped items and XP orbs.
package org.bukkit.entity

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory
import org.bukkit.util.Vector
import java.util.UUID

open class Entity(var location: Location)

class ExperienceOrb(location: Location) : Entity(location) {
    var experience = 0

    override fun toString() = "experience orb of $experience"
}

class Item(location: Location, val itemStack: ItemStack) : Entity(location) {
    var velocity = Vector(0.0, 0.0, 0.0)
}

class Player(override val name: String, location: Location) : Entity(location), CommandSender {
    val uniqueId: UUID = UUID.nameUUIDFromBytes(name.toByteArray())
    var gameMode = GameMode.SURVIVAL
    var isOp = false
    val inventory = PlayerInventory()
    /** The block the player looks at. */
    var target: Block? = null

    /** The looked-at block when it is solid and within [maxDistance]. */
    fun getTargetBlockExact(maxDistance: Int): Block? =
        target?.takeIf { !it.isEmpty && it.world == location.world && it.location.distance(location) <= maxDistance }

    override fun sendMessage(message: Component) =
        Bukkit.getServer().log(PlainTextComponentSerializer.plainText().serialize(message))

    /** Ops have every permission; others those whose plugin.yml default is `true`. */
    override fun hasPermission(name: String) = when (Bukkit.getServer().permissionDefaults[name]) {
        "true" -> true
        "false" -> false
        else -> isOp
    }
}
